/*
 * A cloned component with no update work whose menu adds only Delete to what the superclass sets
 * up.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

/**
 * Median parent class
 */
public class Median extends ClonedComponent {

    @Override
    public final void update() {
        //not active
    }

    @Override
    public final void setupMenu(MouseEvent theEvent) {
        super.setupMenu(theEvent);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

}
