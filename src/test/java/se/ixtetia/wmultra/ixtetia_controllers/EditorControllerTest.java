package se.ixtetia.wmultra.ixtetia_controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.onEdt;

import java.awt.Point;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;

import org.fife.rsta.ui.search.ReplaceDialog;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextArea;
import org.fife.ui.rtextarea.RTextScrollPane;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.StandIn;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/** The script editor against the controller stand-in: its bank holds script application 3 (App_3, file res 2). */
public class EditorControllerTest {

    private static final String STORED_SCRIPT = "APPLICATION App_3\n\tINPUTS\n\t\tTemp;\n\tOUTPUTS\n\t\tOut;\n\tPARAMETERS\n\t\tGain;\n"
            + "\tROUTINE Main\n\tBEGIN\n\t\t% scaled input\n\t\tOut := (Temp * Gain) / 100;\n\tEND;\nEND APPLICATION;\n";

    private ApplicationNode itsApp;
    private EditorController itsController;
    private RTextScrollPane itsScrollPane;
    private RTextArea itsArea;
    private JFrame itsFrame;

    @Before
    public void setUp() throws Throwable {
        StandIn.start("admin");
        // Only the side effect of these calls is wanted: the two scroll panes they return are not
        // kept.
        TextController.INSTANCE.getTextAreaScrollPane();
        TextController.INSTANCE.getErrorAreaScrollPane();
        // A bare root of index 1 takes the place of the tree a whole login would load.
        ApplicationNode aRoot = new ApplicationNode("ROOTAPPLICATION");
        aRoot.setIndex(1);
        ObjectModel.INSTANCE.setRoot(aRoot);
        itsApp = new ApplicationNode("SCRIPTAPPLICATION");
        itsApp.setIndex(3);
        itsApp.updateNodeFromPB();
        // Swing parts are built and shown on the event thread; the frame is made visible so the
        // text area can take focus for the key events in openAndType.
        onEdt(() -> {
            itsController = new EditorController();
            ObjectModel.INSTANCE.registerNodeSelectedObserver(itsController);
            itsScrollPane = (RTextScrollPane) itsController.getEditorScrollPane();
            itsArea = itsScrollPane.getTextArea();
            itsFrame = new JFrame();
            itsFrame.add(itsScrollPane);
            itsFrame.setSize(500, 400);
            itsFrame.setVisible(true);
        });
    }

    @After
    public void tearDown() throws Throwable {
        // ObjectModel is a singleton shared by all tests, so the observer must go or later
        // selections would still reach this controller.
        ObjectModel.INSTANCE.removeNodeSelectedObserver(itsController);
        onEdt(itsFrame::dispose);
    }

    /** Opens the application as a double click in the tree does, then types theText in front of the line's text. */
    private void openAndType(int theLine, String theText) throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsApp));
        onEdt(() -> itsArea.requestFocusInWindow());
        // At most 50 waits of 100 ms; if focus never comes the loop just ends and the typing goes
        // on.
        for (int aWait = 0; aWait < 50 && !itsArea.hasFocus(); aWait++) {
            Thread.sleep(100);
        }
        onEdt(() -> {
            try {
                itsArea.setCaretPosition(itsArea.getLineStartOffset(theLine - 1));
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
            // Each character goes in as a KEY_TYPED event, so the edit takes the area's own key
            // handling rather than a direct text change.
            for (char aChar : theText.toCharArray()) {
                itsArea.dispatchEvent(new KeyEvent(itsArea, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0, KeyEvent.VK_UNDEFINED, aChar));
            }
        });
    }

    @Test
    public void scriptLoadsFromTheControllerAndTypingFeedsTheSave() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsApp));
        assertEquals(STORED_SCRIPT, itsArea.getText());
        assertFalse(itsApp.isModified());

        openAndType(12, "Out := 1; ");
        // Typing alone, with no save, marks the node modified and puts the area's whole text in it
        // as its script.
        assertTrue(itsApp.isModified());
        assertEquals(itsArea.getText(), itsApp.getScript());

        IOController.INSTANCE.saveScript(itsApp);
        assertEquals(STORED_SCRIPT.replace("\tEND;", "Out := 1; \tEND;"), FileLoader.INSTANCE.loadScriptFile(itsApp).toString());
    }

    /** Puts theText in the field that the label of theLabel names. */
    private static void type(ReplaceDialog theDialog, String theLabel, String theText) {
        // The field a label names is its combo box; its editor component takes the text directly,
        // with no key events.
        JComboBox<?> aField = (JComboBox<?>) StandIn.find(theDialog, JLabel.class, theLabel).getLabelFor();
        ((JTextComponent) aField.getEditor().getEditorComponent()).setText(theText);
    }

    @Test
    public void aReplaceMadeInTheReplaceDialogIsSaved() throws Throwable {
        onEdt(() -> {
            ObjectModel.INSTANCE.openApplication(itsApp);
            itsArea.setCaretPosition(0);
            // Runs whatever action the area binds to Ctrl+D, with a null event, and the test then
            // waits for the ReplaceDialog it shows.
            itsArea.getActionMap().get(itsArea.getInputMap().get(KeyStroke.getKeyStroke("control D"))).actionPerformed(null);
        });
        // window polls up to 300 times 200 ms for a shown window of exactly this class.
        ReplaceDialog aDialog = StandIn.window(ReplaceDialog.class);
        onEdt(() -> {
            type(aDialog, aDialog.getFindWhatLabelText(), "Temp");
            type(aDialog, aDialog.getReplaceWithLabelText(), "Tin");
            StandIn.find(aDialog, AbstractButton.class, aDialog.getFindButtonText()).doClick();
            StandIn.find(aDialog, AbstractButton.class, aDialog.getReplaceButtonText()).doClick();
            aDialog.dispose();
        });
        assertTrue(itsApp.isModified());
        IOController.INSTANCE.saveScript(itsApp);
        assertEquals(STORED_SCRIPT.replaceFirst("Temp", "Tin"), FileLoader.INSTANCE.loadScriptFile(itsApp).toString());
    }

    @Test
    public void aParseErrorMarksItsLine() throws Throwable {
        openAndType(12, "Out := (Out; ");
        IOController.INSTANCE.saveScript(itsApp);
        // what IOController.parseScript does for the current script application
        ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(3){Cmd=\"PARSE_AUTO\";}}");
        String aMsg = ParameterBankIO.INSTANCE.getErrorMsg(3);
        assertEquals("/data/files/App_2/App_3/app.ups, line 12: unbalanced parentheses", aMsg);
        // Given the message with its line number, the controller marks that line in the gutter.
        onEdt(() -> itsController.setErrorMsg(aMsg));
        onEdt(() -> {
            try {
                Point aLine12 = new Point(0, itsArea.modelToView(itsArea.getLineStartOffset(11)).y + 1);
                Point aLine11 = new Point(0, itsArea.modelToView(itsArea.getLineStartOffset(10)).y + 1);
                GutterIconInfo[] anIcons = itsScrollPane.getGutter().getTrackingIcons(aLine12);
                assertEquals(1, anIcons.length);
                assertEquals(aMsg, anIcons[0].getToolTip());
                assertEquals(0, itsScrollPane.getGutter().getTrackingIcons(aLine11).length);
                // Clearing the error takes the mark away again.
                itsController.clearScriptError();
                assertEquals(0, itsScrollPane.getGutter().getTrackingIcons(aLine12).length);
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
        });
    }
}
