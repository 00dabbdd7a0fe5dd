/*
 * Keeps a RegulatorComponent's numeric value in step with a text field. Every insert, removal or
 * attribute change re-reads the document's whole text and hands it to setValue, which parses it.
 * Because the whole text is read each time, a half-typed entry such as a lone minus sign fails to
 * parse and leaves the last valid value in place.
 */
package se.ixtetia.wmultra.regulator.components;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import se.ixtetia.wmultra.regulator.RegulatorController;

public class RegulatorDocumentListener implements DocumentListener {
    private static final Logger LOGGER = Logger.getLogger("global");
    private final RegulatorComponent itsRegulatorComponent;
    private final RegulatorController itsController;

    public RegulatorDocumentListener(RegulatorController theController,
                                     RegulatorComponent theRegulatorComponent) {
        this.itsController = theController;
        this.itsRegulatorComponent = theRegulatorComponent;
    }

    @Override
    public final void insertUpdate(DocumentEvent theEvent) {
        try {
            // Reading from offset 0 to getLength covers the whole document, wherever the edit
            // happened.
            itsRegulatorComponent.setValue(
                    theEvent.getDocument().getText(0, theEvent.getDocument().getLength()));
        } catch (BadLocationException ex) {
            // A failed read is only logged, and the component keeps its previous value.
            LOGGER.log(Level.SEVERE, "Error in text field!");
        }
    }

    @Override
    public final void removeUpdate(DocumentEvent theEvent) {
        try {
            itsRegulatorComponent.setValue(
                    theEvent.getDocument().getText(0, theEvent.getDocument().getLength()));
        } catch (BadLocationException ex) {
            LOGGER.log(Level.SEVERE, "Error in text field!");
        }
    }

    @Override
    public final void changedUpdate(DocumentEvent theEvent) {
        try {
            itsRegulatorComponent.setValue(
                    theEvent.getDocument().getText(0, theEvent.getDocument().getLength()));

        } catch (BadLocationException ex) {
            LOGGER.log(Level.SEVERE, "Error in text field!");
        }
    }
}
