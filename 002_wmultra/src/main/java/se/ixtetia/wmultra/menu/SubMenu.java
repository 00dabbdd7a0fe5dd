package se.ixtetia.wmultra.menu;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import se.ixtetia.wmultra.util.Constants;

/**
 * A Submenu.
 */
public class SubMenu extends BaseMenu {

    /**
     * Menu items
     */
    private final List<INamedMenu> itsJMenuItem = new ArrayList<INamedMenu>();

    /**
     * Creates a new menu.
     *
     * @param theMenuName
     * @param theBoxLayout
     * @param label
     * @param theDimension
     * @param theColor
     */
    public SubMenu(String theMenuName, int theBoxLayout, String label, Dimension theDimension, Constants.WMultraColor theColor) {
        super(theBoxLayout, label, theDimension);
        itsMenuName = theMenuName;
        // A fixed background: menuSelectionChanged here never switches colours.
        itsBackgroundColor = theColor;
    }

    /**
     * Menu
     * @param theMenuPath
     * @param theMenu INamedMenu
     */
    @Override
    public void addMenu(String[] theMenuPath, INamedMenu theMenu) {
        // Index 3 names an item in this submenu. ItemMenu.addMenu does nothing, so a path that
        // reaches an item adds nothing.
        if (theMenuPath.length > 3 && !theMenuPath[3].equals("")) {
            for (INamedMenu aMenu : this.itsJMenuItem) {
                if (aMenu.getMenuName().equals(theMenuPath[3])) {
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        } else {
            // theMenu must be a JMenuItem.
            add((JMenuItem) theMenu);
        }
    }

    /**
     * Add a JMenuItem
     * @param menuItem JMenuItem
     * @return JMenuItem
     */
    @Override
    public JMenuItem add(JMenuItem menuItem) {
        JMenuItem aJMenuItem = super.add(menuItem);
        // Tracked so that addMenu can find items by name.
        this.itsJMenuItem.add((INamedMenu) menuItem);
        return aJMenuItem;
    }

    /**
     * Not supported
     */
    public void setMenuVisible(boolean theD) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Not supported
     */
    public void setMenuEnabled(boolean theD) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Repaints the submenu.
     * @param me
     */
    @Override
    public void menuSelectionChanged(boolean me) {
        // Only repaints; unlike Menu and ItemMenu, no colours change.
        this.repaint();
    }


    /**
     * Ignored; the parent menu controls visibility through setPopupMenuVisible2.
     * @param b
     */
    @Override
    public void setPopupMenuVisible(boolean b) {
    }

    /**
     * Set the popup menu visible
     * @param b
     */
    public void setPopupMenuVisible2(boolean b) {
        // Called by the parent Menu, since setPopupMenuVisible is ignored here.
        if (b != isPopupMenuVisible()) {
            if (b == true && isShowing()) {
                JPopupMenu aPM = getPopupMenu();
                // Opens below the submenu, at x = 0 and y = submenu height.
                aPM.show(this, 0, this.getHeight());
            } else {
                getPopupMenu().setVisible(false);
            }
        }
    }
}
