/*
 * A cloned component with no update work and a menu showing Settings and Delete. Input and output
 * creation is the superclass's, declared final here so subclasses keep it.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

/**
 * MAFilter parent clones
 */
public class MAFilter extends ClonedComponent {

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
    public final void addInput() {
        super.addInput();
    }

    @Override
    public final void addOutput() {
        super.addOutput();
    }
}
