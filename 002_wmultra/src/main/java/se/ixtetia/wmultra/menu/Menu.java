package se.ixtetia.wmultra.menu;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import se.ixtetia.wmultra.util.Constants;

/**
 * A menu.
 */
public class Menu extends BaseMenu {
    /**
     * Color toggle
     */
    private boolean itsColorToggle = false;
    /**
     * Color used when mouse hover
     */
    private Constants.WMultraColor itsHoverColor = Constants.WMultraColor.WHITE;
    /**
     * Text color used when mouse hover
     */
    private Constants.WMultraColor itsTextHoverColor = Constants.WMultraColor.WHITE;
    /**
     * All submenus
     */
    private final List<INamedMenu> itsPopupMenus = new ArrayList<INamedMenu>();

    /**
     * Creates a new menu.
     *
     * @param theMenuName
     * @param theBoxLayout
     * @param label
     * @param theDimension
     * @param theHoverColor
     * @param theIcon
     * @param theTextHoverColor
     */
    public Menu(String theMenuName, int theBoxLayout, String label, Dimension theDimension, Constants.WMultraColor theHoverColor, ImageIcon theIcon, Constants.WMultraColor theTextHoverColor) {
        super(theBoxLayout, label, theDimension);
        itsMenuName = theMenuName;
        super.setIcon(theIcon);
        itsHoverColor = theHoverColor;
        itsTextHoverColor = theTextHoverColor;
    }

    /**
     * Menu
     * @param theMenuPath
     * @param theMenu INamedMenu
     */
    @Override
    public void addMenu(String[] theMenuPath, INamedMenu theMenu) {
        // Index 2 names a submenu of this menu. Otherwise theMenu becomes a direct submenu.
        if (theMenuPath.length > 2 && !theMenuPath[2].equals("")) {
            for (INamedMenu aMenu : this.itsPopupMenus) {
                if (aMenu.getMenuName().equals(theMenuPath[2])) {
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        } else {
            // theMenu must be a JMenu. An ItemMenu at this depth throws ClassCastException.
            this.addSubmenu((JMenu) theMenu);
        }
    }


    /**
     * Add a JMenu
     * @param menuItem JMenu
     * @return JMenuItem
     */
    public JMenuItem addSubmenu(JMenu menuItem) {
        JMenuItem aJMenuItem = super.add(menuItem);
        // setPopupMenuVisible casts every tracked entry to SubMenu, so only SubMenu instances may
        // be added here.
        itsPopupMenus.add((INamedMenu) menuItem);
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
     * Toggles between the normal and the hover colors.
     * @param me
     */
    @Override
    public void menuSelectionChanged(boolean me) {
        // The argument is ignored and each call flips the state. The background returns to white,
        // not to a colour given at construction.
        if (this.itsColorToggle) {
            this.itsBackgroundColor = Constants.WMultraColor.WHITE;
            this.itsTextColor = Constants.WMultraColor.BLACK;
            itsColorToggle = false;
        } else {
            this.itsBackgroundColor = itsHoverColor;
            this.itsTextColor = itsTextHoverColor;
            itsColorToggle = true;
        }
        this.repaint();
    }


    /**
     * Set the popup menu visible
     * @param b
     */
    @Override
    public void setPopupMenuVisible(boolean b) {
        // Acts only when the visibility actually changes.
        if (b != isPopupMenuVisible()) {
            if (b == true && isShowing()) {
                // The popup opens to the right of this menu, at x = menu width and y = 0. Every
                // submenu's popup opens with it.
                getPopupMenu().show(this, this.getWidth(), 0);
                for (INamedMenu jMenu : itsPopupMenus) {
                    ((SubMenu) jMenu).setPopupMenuVisible2(b);
                }
            } else
            {
                // Closing this popup also closes every submenu's popup.
                getPopupMenu().setVisible(false);
                for (INamedMenu jMenu : itsPopupMenus) {
                    ((SubMenu) jMenu).setPopupMenuVisible2(false);
                }

            }
        }
    }

}
