package se.ixtetia.wmultra.menu;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Main menu
 */
public class MainMenu extends JPopupMenu implements IMenu {

    /**
     * All menu items
     */
    private final List<INamedMenu> itsMenuItems = new ArrayList<INamedMenu>();
    /**
     * The menu name
     */
    private String itsMenuName = "";
    /**
     * Observers
     */
    private final ArrayList<MenuSelectedObserver> itsObservers;
    /**
     * The position of the menu
     */
    private int itsObjectXPos = 0;
    /**
     * The position of the menu
     */
    private int itsObjectYPos = 0;

    /**
     * Creates a new menu.
     *
     * @param theName The menu name
     */
    public MainMenu(String theName) {
        super();
        itsMenuName = theName;
        itsObservers = new ArrayList<MenuSelectedObserver>();
    }

    /**
     * The menu name
     *
     * @return The menu name
     */
    public final String getMenuName() {
        return itsMenuName;
    }

    /**
     * Add menu
     *
     * @param theMenuItem JMenuItem
     * @return JMenuItem
     */
    @Override
    public final JMenuItem add(JMenuItem theMenuItem) {
        super.add(theMenuItem);
        // Items must implement INamedMenu. The cast comes after super.add, so a failing cast
        // throws with the item already in the popup.
        itsMenuItems.add((INamedMenu) theMenuItem);
        return theMenuItem;
    }

    /**
     * List of all menu items
     * @return The list
     */
    public final List<INamedMenu> getMenuItems() {
        // This is the internal list itself, so changes made by the caller change what this menu
        // searches.
        return itsMenuItems;
    }

    /**
     * Get a specific menu based on the menu name
     *
     * @param theMenuName
     * @return the menu, or null if none has that name
     */
    public final INamedMenu getItemMenu(String theMenuName) {
        // Only top-level items are searched, and the first name match wins.
        for (INamedMenu anItemMenu : this.itsMenuItems) {
            if (anItemMenu.getMenuName().equals(theMenuName)) {
                return anItemMenu;
            }
        }

        return null;
    }

    /**
     * Set visible a specific menu, or submenu
     *
     * @param theMenuName
     * @param theBoolean
     */
    public final void setItemMenuVisible(String theMenuName, boolean theBoolean) {
        // Every top-level item with that name is changed. Menu and SubMenu throw
        // UnsupportedOperationException here.
        for (INamedMenu anItemMenu : this.itsMenuItems) {
            if (anItemMenu.getMenuName().equals(theMenuName)) {
                anItemMenu.setMenuVisible(theBoolean);
            }
        }
    }

    /**
     * Set enable a specific menu item, or submenu
     *
     * @param theMenuName
     * @param theBoolean
     */
    public final void setItemMenuEnable(String theMenuName, boolean theBoolean) {
        // Same matching as setItemMenuVisible. Menu and SubMenu throw
        // UnsupportedOperationException here.
        for (INamedMenu anItemMenu : this.itsMenuItems) {
            if (anItemMenu.getMenuName().equals(theMenuName)) {
                anItemMenu.setMenuEnabled(theBoolean);
            }
        }
    }

    /**
     * Add a menu
     *
     * @param theMenuPath
     * @param theMenu INamedMenu
     * @see se.ixtetia.wmultra.menu.INamedMenu#addMenu(java.lang.String[], se.ixtetia.wmultra.menu.INamedMenu)
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu) {
        // Every menu, at any depth, is given this main menu, so an ItemMenu anywhere in the tree
        // notifies these observers.
        theMenu.setPopupMenu(this);
        // Index 1 names a top-level menu; Menu reads index 2 and SubMenu index 3. For {"x",
        // "Tools", "Export"} the item goes to Menu "Tools", then to its submenu "Export". If no
        // name matches, nothing is added.
        if (theMenuPath.length > 1 && !theMenuPath[1].equals("")) {
            for (INamedMenu aMenu : this.itsMenuItems) {
                if (aMenu.getMenuName().equals(theMenuPath[1])) {
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        } else {
            // When index 1 is absent or empty, theMenu is added at top level and must be a
            // JMenuItem.
            add((JMenuItem) theMenu);
        }
    }

    /**
     * Register an observer
     * 
     * @param o MenuSelectedObserver
     */
    public final void registerObserver(MenuSelectedObserver o) {
        // Duplicates are kept, so an observer added twice is notified twice.
        itsObservers.add(o);
    }

    /**
     * Remove an observer
     * 
     * @param o MenuSelectedObserver
     */
    public final void removeObserver(MenuSelectedObserver o) {
        // Removes one registration only.
        int i = itsObservers.indexOf(o);
        if (i >= 0) {
            itsObservers.remove(i);
        }
    }

    /**
     * Update all observers
     * 
     * @param theClickedObjectSymbol
     */
    public final void notifyObservers(final String theClickedObjectSymbol) {
        for (int i = 0; i < itsObservers.size(); i++) {
            MenuSelectedObserver observer = itsObservers.get(i);
            // The position comes from the last popup trigger and is relative to that event's
            // component.
            observer.menuSelected(theClickedObjectSymbol, this.itsObjectXPos, this.itsObjectYPos);
        }

    }

    /**
     * Show the menu
     *
     * @param e The mouse event
     */
    public void showMenu(final MouseEvent e) {
        // Only popup-trigger events open the menu and update the stored position.
        if (e.isPopupTrigger()) {
            this.itsObjectXPos = e.getX();
            this.itsObjectYPos = e.getY();
            super.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
