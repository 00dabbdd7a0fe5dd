/*
 * Checks TextController's two panes through its single INSTANCE. Info text is put first, so the
 * newest line comes first whatever its StatusType. Error text goes to a separate pane. The info
 * panel's clear button and clearErrorText each empty only their own pane.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import static org.junit.Assert.assertEquals;

import javax.swing.JTextPane;

import org.junit.Test;

import se.ixtetia.wmultra.InfoTextPanel;

public class TextControllerTest {

    @Test
    public void newestTextComesFirstAndClearEmptiesTheInfoPane() throws Exception {
        InfoTextPanel aPanel = (InfoTextPanel) TextController.INSTANCE.getTextAreaScrollPane();
        JTextPane anInfo = aPanel.getInfoTextPane();
        // The error text pane is reached as the view of the scroll pane's viewport.
        JTextPane anError = (JTextPane) TextController.INSTANCE.getErrorAreaScrollPane().getViewport().getView();
        TextController.INSTANCE.addInfoText("Heating started!", TextController.StatusType.INFO);
        TextController.INSTANCE.addInfoText("Heating stopped!", TextController.StatusType.ERROR);
        TextController.INSTANCE.addErrorText("Error parsing Heating", TextController.StatusType.ERROR);
        // Text of type ERROR still goes to the info pane when it comes through addInfoText, and
        // each entry ends with a newline.
        assertEquals("Heating stopped!\nHeating started!\n", anInfo.getText());
        aPanel.getClearButton().doClick();
        assertEquals("", anInfo.getText());
        // The info panel's clear button leaves the error pane untouched.
        assertEquals("Error parsing Heating\n", anError.getText());
        TextController.INSTANCE.clearErrorText();
        assertEquals("", anError.getText());
    }
}
