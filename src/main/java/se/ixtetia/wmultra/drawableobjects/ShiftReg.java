/*
 * A cloned component with no update work and a menu showing Settings and Delete. addInput and
 * addOutput only delegate to the superclass and, not being final, can still be overridden.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

/**
 * ShiftReg parent class
 */
public class ShiftReg extends ClonedComponent {

    @Override
    public final void update() {
        //not active
    }

    @Override
    public final void setupMenu(MouseEvent theEvent) {
        super.setupMenu(theEvent);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void addInput() {
        super.addInput();
    }

    @Override
    public void addOutput() {
        super.addOutput();
    }
}
