package se.ixtetia.wmultra.menu;

import javax.swing.JPopupMenu;

/**
 * A menu element identified by a name.
 */
public interface INamedMenu {

    /**
     * Set the menu 
     * @param thePopupMenu JPopupMenu
     */
    public void setPopupMenu(JPopupMenu thePopupMenu);

    /**
     * Add a menu
     * @param theMenuPath Menu path
     * @param theMenu INamedMenu
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu);

    /**
     * Get name for this item
     * @return The name
     */
    public String getMenuName();

    /**
     * Hide this item
     * @param theBoolean
     */
    public void setMenuVisible(boolean theBoolean);

    /**
     * Disable this item
     * @param theBoolean
     */
    public void setMenuEnabled(boolean theBoolean);
}
