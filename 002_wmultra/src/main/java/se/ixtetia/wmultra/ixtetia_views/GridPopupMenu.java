/*
 * Builds the grid's context popup once, in the constructor, and remembers where the mouse
 * triggered it. showPopup stores that position, and notifyObservers later passes it with the
 * chosen symbol to each registered observer, in registration order.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import se.ixtetia.wmultra.menu.IMenu;
import se.ixtetia.wmultra.menu.MenuSelectedObserver;

/**
 * Popup menu for the grid.
 */
public class GridPopupMenu implements IMenu {

	private final ArrayList<MenuSelectedObserver> itsObservers;
	private JPopupMenu itsPopup;

	/**
	 * Last popup-trigger position, which stays 0,0 until a popup is shown; notifyObservers reports
	 * these values.
	 */
	private int itsSymbolXPos = 0;
	private int itsSymbolYPos = 0;

	/** Creates a new instance of GridPopupMenu */
	public GridPopupMenu() {
		itsObservers = new ArrayList<>();
		createPopup();
	}

	@Override
	public void registerObserver(MenuSelectedObserver theObserver) {
		itsObservers.add(theObserver);
	}

	@Override
	public void removeObserver(MenuSelectedObserver theObserver) {
		// Only the first matching entry is removed; an unregistered observer gives -1 and is
		// ignored.
		int anIndex = itsObservers.indexOf(theObserver);

		if (anIndex >= 0) {
			itsObservers.remove(anIndex);
		}
	}

	@Override
	public void notifyObservers(String theSymbol) {
		for (int i = 0; i < itsObservers.size(); i++) {
			MenuSelectedObserver observer = itsObservers.get(i);

			observer.menuSelected(theSymbol, itsSymbolXPos, itsSymbolYPos);
		}
	}

	private void createPopup() {
		itsPopup = new JPopupMenu();

		JMenuItem menuItem = new JMenuItem("Applikation");

		itsPopup.add(menuItem);

		JMenu menu = new JMenu("Skript");
		itsPopup.add(menu);
	}

	public void showPopup(MouseEvent theEvent) {
		// Events that are not popup triggers are ignored and leave the stored position unchanged.
		if (theEvent.isPopupTrigger()) {
			itsSymbolXPos = theEvent.getX();
			itsSymbolYPos = theEvent.getY();

			itsPopup.show(theEvent.getComponent(), theEvent.getX(),
					theEvent.getY());
		}

	}

	@Override
	public void showMenu(MouseEvent theEvent) {
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
