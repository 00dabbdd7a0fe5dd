/*
 * A cloned component that adds only Delete to its menu, does nothing on update, and fixes its
 * height at 80 whenever a symbol is set.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

/**
 * LimitAverage parent class
 */
public class LimitAverage extends ClonedComponent {

    @Override
    public final void update() {
    }

    @Override
    public void setSymbol(Symbol theSymbol) {
        super.setSymbol(theSymbol);
        // These run after the superclass call, so both the minimum and current height are 80 when
        // this returns.
        this.setMinHeight(80);
        this.setHeight(80);
    }

    @Override
    public final void setupMenu(MouseEvent theEvent) {
        super.setupMenu(theEvent);
        itsMenu.setItemMenuVisible("DELETE", true);
    }
}
