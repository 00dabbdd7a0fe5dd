package se.ixtetia.wmultra.menu;

import java.awt.event.MouseEvent;

/**
 * A menu that notifies observers when an item is selected.
 */
public interface IMenu {

    /**
     * Add observer
     * @param theObserver MenuSelectedObserver
     */
    public void registerObserver(MenuSelectedObserver theObserver);

    /**
     * Remove observer
     * @param theObserver
     */
    public void removeObserver(MenuSelectedObserver theObserver);

    /**
     * Notify observers
     * @param theSymbol
     */
    public void notifyObservers(final String theSymbol);

    /**
     * Show the menu
     */
    public void showMenu(MouseEvent theEvent);
}
