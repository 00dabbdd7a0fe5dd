/*
 * Exercises the RSyntaxTextArea inside EditorPanel: colouring in style "text/ups", completion,
 * code templates, find and replace through searchEvent, go to line, printing and gutter bookmarks.
 * setUp builds a fresh panel on the event thread, and each test runs its steps inside onEdt. press
 * looks up the action bound to a key stroke in the area's input and action maps and calls it
 * directly, skipping real key events. Dialogs that block their opening call are answered by
 * whenDialogShows, which must be armed before the step that opens the dialog.
 */
package se.ixtetia.wmultra.ixtetia_views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.find;
import static se.ixtetia.wmultra.StandIn.onEdt;

import java.awt.Color;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.HashSet;
import java.util.Set;
import java.util.function.Consumer;

import javax.print.DocFlavor;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.StreamPrintServiceFactory;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.Timer;

import org.fife.rsta.ui.search.SearchEvent;
import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rsyntaxtextarea.Token;
import org.fife.ui.rtextarea.SearchContext;
import org.junit.Before;
import org.junit.Test;

/** The script editor's jobs, run on the event thread as a user would trigger them. */
public class EditorPanelTest {

    /**
     * New for each test, so no text, caret or bookmark carries over.
     */
    private EditorPanel itsPanel;
    private RSyntaxTextArea itsArea;

    @Before
    public void setUp() throws Throwable {
        // Swing components are created on the event thread, as all later steps use them.
        onEdt(() -> {
            itsPanel = new EditorPanel();
            itsArea = itsPanel.getEditorPane();
        });
    }

    /**
     * The caret is set after the text, because setting the text can move it.
     */
    private void setText(String theText, int theCaret) {
        itsPanel.setText(theText);
        itsArea.setCaretPosition(theCaret);
    }

    /** Runs the action bound to the key stroke, as pressing it in the editor does. */
    private void press(String theKeyStroke) {
        // A key stroke with no binding yields null here, and the lookup on the next line then
        // fails with a NullPointerException.
        Object aKey = itsArea.getInputMap().get(KeyStroke.getKeyStroke(theKeyStroke));
        itsArea.getActionMap().get(aKey).actionPerformed(new ActionEvent(itsArea, ActionEvent.ACTION_PERFORMED, null));
    }

    /** Hands the next dialog that shows to theUser (a modal dialog blocks the call that opens it). */
    private static void whenDialogShows(Consumer<JDialog> theUser) {
        // The Timer polls every 200 ms. Its events run on the event thread, which a modal dialog's
        // own event loop keeps serving, so the callback runs while the opening call is still
        // blocked.
        Timer aTimer = new Timer(200, null);
        aTimer.addActionListener(e -> {
            for (Window aWindow : Window.getWindows()) {
                // Takes the first showing JDialog and stops the timer before handing it over, so
                // the callback runs once.
                if (aWindow instanceof JDialog && aWindow.isShowing()) {
                    aTimer.stop();
                    theUser.accept((JDialog) aWindow);
                    return;
                }
            }
        });
        aTimer.start();
    }

    @Test
    public void scriptTokensShowInTheirOwnColours() throws Throwable {
        onEdt(() -> {
            // Two lines: a line comment, then a statement with a keyword, a function, a string, a
            // number and the identifier x.
            setText("% note\nIF (x > 3) THEN PRINT(\"hot\");", 0);
            assertEquals("text/ups", itsArea.getSyntaxEditingStyle());
            Set<Color> aColours = new HashSet<>();
            Color anIdentifier = null;
            for (int aLine = 0; aLine < 2; aLine++) {
                // The loop ends at null or at the first token that is not paintable, which ends
                // the line's list.
                for (Token aToken = itsArea.getTokenListForLine(aLine); aToken != null && aToken.isPaintable(); aToken = aToken.getNextToken()) {
                    switch (aToken.getType()) {
                        case Token.COMMENT_EOL:
                        case Token.RESERVED_WORD:
                        case Token.FUNCTION:
                        case Token.LITERAL_STRING_DOUBLE_QUOTE:
                        case Token.LITERAL_NUMBER_DECIMAL_INT:
                            // The set keeps only distinct colours, so five entries need five token
                            // types with different colours.
                            aColours.add(itsArea.getForegroundForToken(aToken));
                            break;
                        case Token.IDENTIFIER:
                            anIdentifier = itsArea.getForegroundForToken(aToken);
                            break;
                        default:
                    }
                }
            }
            // comment, keyword, function, string and number: five colours, none of them plain text's
            assertEquals(5, aColours.size());
            // The identifier x must share no colour with the five types.
            assertTrue(!aColours.contains(anIdentifier));
        });
    }

    @Test
    public void ctrlSpaceCompletesAKeyword() throws Throwable {
        onEdt(() -> {
            // Caret 8 is the end of "x = BEGI", which is 8 characters long, so the prefix BEGI is
            // completed.
            setText("x = BEGI", 8);
            press("control SPACE");
        });
        // a single choice is put in by a later event
        onEdt(() -> assertEquals("x = BEGIN", itsArea.getText()));
    }

    @Test
    public void ctrlShiftSpaceExpandsACodeTemplate() throws Throwable {
        onEdt(() -> {
            setText("ife", 3);
            press("control shift SPACE");
            assertEquals("IF () THEN\n\t\nELSE\n\t\nENDIF;", itsArea.getText());
            // Caret 4 is just after "IF (", which places the cursor between the parentheses.
            assertEquals(4, itsArea.getCaretPosition());
            // Caret 5 is the end of "srout".
            setText("srout", 5);
            press("control shift SPACE");
            assertEquals("SUBROUTINE \nVAR\n\t\nBUFFER\n\t\nBEGIN\n\t\nEND;", itsArea.getText());
        });
    }

    @Test
    public void findSelectsTheNextMatch() throws Throwable {
        onEdt(() -> {
            // "IF a THEN\n" takes indexes 0 to 9 and the first a sits at 3. Searching forward from
            // 4 skips it and finds the a of "b := a;" at 10 + 5 = 15.
            setText("IF a THEN\nb := a;\nENDIF;", 4);
            itsPanel.searchEvent(new SearchEvent(itsPanel, SearchEvent.Type.FIND, new SearchContext("a", true)));
            assertEquals("a", itsArea.getSelectedText());
            assertEquals(15, itsArea.getSelectionStart());
        });
    }

    @Test
    public void replaceChangesTheNextMatch() throws Throwable {
        onEdt(() -> {
            // From caret 0 the next match is the a at index 3, so only that one is replaced.
            setText("IF a THEN\nb := a;\nENDIF;", 0);
            SearchContext aContext = new SearchContext("a", true);
            aContext.setReplaceWith("temp");
            itsPanel.searchEvent(new SearchEvent(itsPanel, SearchEvent.Type.REPLACE, aContext));
            assertEquals("IF temp THEN\nb := a;\nENDIF;", itsArea.getText());
        });
    }

    @Test
    public void replaceAllChangesEveryMatchAndTellsHowMany() throws Throwable {
        // An array, because the dialog callback is a lambda and cannot assign a local variable.
        String[] aMessage = new String[1];
        onEdt(() -> {
            setText("IF a THEN\nb := a;\nENDIF;", 0);
            SearchContext aContext = new SearchContext("a", true);
            aContext.setReplaceWith("temp");
            whenDialogShows(aDialog -> {
                // The concatenation with "" turns the option pane's message into a String.
                // Disposing the dialog then unblocks searchEvent.
                aMessage[0] = "" + find(aDialog, JOptionPane.class, null).getMessage();
                aDialog.dispose();
            });
            itsPanel.searchEvent(new SearchEvent(itsPanel, SearchEvent.Type.REPLACE_ALL, aContext));
            assertEquals("IF temp THEN\nb := temp;\nENDIF;", itsArea.getText());
        });
        // Checked after onEdt returns, once the dialog has been answered.
        assertEquals("2 occurrences replaced.", aMessage[0]);
    }

    @Test
    public void ctrlGMovesTheCaretToTheChosenLine() throws Throwable {
        onEdt(() -> {
            setText("IF a THEN\nb := a;\nENDIF;", 0);
            whenDialogShows(aDialog -> {
                // The go-to-line dialog takes a line number that starts at 1.
                find(aDialog, JTextField.class, null).setText("3");
                find(aDialog, AbstractButton.class, "OK").doClick();
            });
            press("control G");
            assertEquals(2, itsArea.getCaretLineNumber());
            assertEquals(18, itsArea.getCaretPosition());
        });
    }

    @Test
    public void ctrlPPrintsTheScript() throws Throwable {
        // Collects whatever the print job writes.
        ByteArrayOutputStream anOut = new ByteArrayOutputStream();
        // A printer: the PostScript stream service, wrapped so that it can be registered.
        PrintService aStream = StreamPrintServiceFactory.lookupStreamPrintServiceFactories(
                DocFlavor.SERVICE_FORMATTED.PRINTABLE, "application/postscript")[0].getPrintService(anOut);
        // Each method called on the proxy is passed unchanged to aStream, so the lookup offers the
        // stream service as a printer.
        PrintServiceLookup.registerService((PrintService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {PrintService.class}, (aProxy, aMethod, theArguments) -> aMethod.invoke(aStream, theArguments)));
        onEdt(() -> {
            setText("APPLICATION Printed\nEND APPLICATION;", 0);
            // Clicks Print in the print dialog that the key opens.
            whenDialogShows(aDialog -> find(aDialog, AbstractButton.class, "Print").doClick());
            press("control P");
        });
        // "%!PS" begins every PostScript file, so the job wrote its output to the stream.
        assertTrue(anOut.toString().startsWith("%!PS"));
    }

    @Test
    public void bookmarksToggleInTheGutter() throws Throwable {
        onEdt(() -> {
            // The gutter, and with it the bookmarks, comes from EditorScrollPanel wrapping the
            // panel.
            EditorScrollPanel aScrollPanel = new EditorScrollPanel(itsPanel);
            setText("BEGIN\nEND;", 0);
            try {
                assertTrue(aScrollPanel.getGutter().toggleBookmark(1));
                assertEquals(1, aScrollPanel.getGutter().getBookmarks().length);
                assertNotEquals(null, aScrollPanel.getGutter().getBookmarks()[0].getIcon());
                // The second toggle removes it and returns false.
                assertTrue(!aScrollPanel.getGutter().toggleBookmark(1));
            } catch (javax.swing.text.BadLocationException e) {
                // The checked exception is rethrown as an AssertionError so the test fails with
                // it.
                throw new AssertionError(e);
            }
            assertEquals(0, aScrollPanel.getGutter().getBookmarks().length);
        });
    }
}
