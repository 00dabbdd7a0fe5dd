package se.ixtetia.wmultra.menu;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Popup menu that keeps track of its named items.
 */
public class PopupMenu extends JPopupMenu {
    /**
     * All menu items
     */
    private final List<INamedMenu> itsMenuItems = new ArrayList<INamedMenu>();


    /**
     * Add menu
     *
     * @param theMenuItem JMenuItem
     * @return JMenuItem
     */
    @Override
    public JMenuItem add(JMenuItem theMenuItem) {
        super.add(theMenuItem);
        // Items must implement INamedMenu, or the cast throws after the item has already been
        // added.
        this.itsMenuItems.add((INamedMenu) theMenuItem);
        return theMenuItem;
    }


    /**
     * Add a menu
     *
     * @param theMenuPath
     * @param theMenu INamedMenu
     * @see se.ixtetia.wmultra.menu.INamedMenu#addMenu(java.lang.String[], se.ixtetia.wmultra.menu.INamedMenu)
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu) {
        // Same routing by index 1 as MainMenu, but setPopupMenu is not called on theMenu here, so
        // it is given no IMenu.
        if (theMenuPath.length > 1 && !theMenuPath[1].equals("")) {
            for (INamedMenu aMenu : this.itsMenuItems) {
                if (aMenu.getMenuName().equals(theMenuPath[1])) {
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        } else {
            add((JMenuItem) theMenu);
        }
    }
}
