/*
 * A second-level menu whose popup opens downward, under the control of its parent Menu, and which
 * routes additions on path index 3 to its own items. Swing's selection handling can't open or
 * close its popup; setPopupMenuVisible2 does that.
 */
package se.ixtetia.wmultra.menu;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;

import se.ixtetia.wmultra.util.Constants;

public class SubMenu extends BaseMenu {

	private List<INamedMenu> itsJMenuItem = new ArrayList<INamedMenu>();

	public SubMenu(String theMenuName, int theBoxLayout, String label,
			Dimension theDimension, Constants.WMultraColor theColor) {
		super(theBoxLayout, label, theDimension);
		itsMenuName = theMenuName;
		// theColor is the resting background; there are no hover colors, so menuSelectionChanged
		// only repaints.
		itsBackgroundColor = theColor;
	}

	public void addMenu(String[] theMenuPath, INamedMenu theMenu) {
		// For example, {"Main","File","Recent","Docs"} forwards to the item named "Docs";
		// otherwise theMenu is added here.
		if ((theMenuPath.length > 3) && (!theMenuPath[3].equals(""))) {
			for (INamedMenu aMenu : itsJMenuItem) {
				if (aMenu.getMenuName().equals(theMenuPath[3])) {
					aMenu.addMenu(theMenuPath, theMenu);
				}
			}
		} else {
			this.add((JMenuItem) theMenu);
		}
	}

	@Override
	public JMenuItem add(JMenuItem menuItem) {
		JMenuItem aJMenuItem = super.add(menuItem);
		// Items must implement INamedMenu, or this cast throws after Swing has already added them.
		itsJMenuItem.add((INamedMenu) menuItem);
		return aJMenuItem;
	}

	public void setMenuVisible(boolean theD) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setMenuEnabled(boolean theD) {
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void menuSelectionChanged(boolean me) {
		this.repaint();
	}

	// The popup is shown only by the parent Menu through setPopupMenuVisible2.
	@Override
	public void setPopupMenuVisible(boolean b) {

	}

	public void setPopupMenuVisible2(boolean b) {
		// The method acts only on a change, and it opens the popup only while this submenu is on
		// screen.
		if ((b != isPopupMenuVisible())) {
			if ((b) && (isShowing())) {
				// Using x = 0 and y = height puts the popup just below the submenu, left-aligned.
				getPopupMenu().show(this, 0, getHeight());
			} else {
				getPopupMenu().setVisible(false);
			}
		}
	}
}
