package se.ixtetia.wmultra.menu;

/**
 * Observer notified when a menu item is selected.
 */
public interface MenuSelectedObserver {

    /**
     * Update the symbol
     * @param theSymbol
     * @param theXPos
     * @param theYPos
     */
    public void menuSelected(final String theSymbol, int theXPos, int theYPos);
}
