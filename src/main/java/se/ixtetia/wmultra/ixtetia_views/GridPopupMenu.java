/*
 * Holds a context popup for the grid with an "Applikation" item and an empty "Skript" submenu, and
 * a list of menu observers. showPopup shows the popup only for popup-trigger events and records
 * where it was opened; notifyObservers passes each observer the given symbol together with that
 * last recorded position, which stays 0,0 until a popup has been shown.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import se.ixtetia.wmultra.menu.IMenu;
import se.ixtetia.wmultra.menu.MenuSelectedObserver;

public class GridPopupMenu implements IMenu {

    private final ArrayList itsObservers;
    private JPopupMenu itsPopup;
    private int itsSymbolXPos=0;
    private int itsSymbolYPos=0;
    
    
    public GridPopupMenu() {
        itsObservers = new ArrayList();
        createPopup();
    }

    @Override
    public void registerObserver( MenuSelectedObserver theObserver) {
        itsObservers.add(theObserver);
    }

    @Override
    public void removeObserver(MenuSelectedObserver theObserver) {
        // Only the first occurrence is removed, so an observer registered twice stays registered
        // once; an unknown observer is ignored.
        int anIndex = itsObservers.indexOf(theObserver);
        if (anIndex >= 0) {
            itsObservers.remove(anIndex);
        }
    }

    @Override
    public void notifyObservers(String theSymbol) {
        for (int i = 0; i < itsObservers.size(); i++) {
            MenuSelectedObserver observer = (MenuSelectedObserver)itsObservers.get(i);
            observer.menuSelected(theSymbol, itsSymbolXPos, itsSymbolYPos);
        }
    }

    private void createPopup(){
        itsPopup = new JPopupMenu();
        
        JMenuItem anItem = new JMenuItem("Applikation");
        itsPopup.add(anItem);
        
        JMenu aMenu = new JMenu("Skript");
        itsPopup.add(aMenu);
        
    }

    @Override
    public void showMenu(MouseEvent theEvent) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void showPopup( MouseEvent theEvent ){
        // The trigger gesture comes on press on some platforms and on release on others, so only
        // the event flagged as the trigger opens the popup and updates the stored position.
        if (theEvent.isPopupTrigger()) {
            itsSymbolXPos = theEvent.getX();
            itsSymbolYPos = theEvent.getY();
            itsPopup.show(theEvent.getComponent(), theEvent.getX(), theEvent.getY() );
        }
    }
    
}
