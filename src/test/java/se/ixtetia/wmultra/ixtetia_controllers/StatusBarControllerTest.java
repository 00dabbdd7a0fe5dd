/*
 * Checks that the status bar built by StatusBarController shows the bank's alarm, event and module
 * data, and that its update button reads the upgrade descriptor. setUp starts StandIn as admin,
 * fixes the language and points Settings at StandIn's upgrade.json. The test then writes records
 * through ParameterBankIO before building the bar, walks the bar's component tree with collect,
 * and reads the buttons' private state with field. The update check is queued on the event thread
 * so that the test thread is free to wait for the UpdateDialog.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.window;

import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.StandIn;
import se.ixtetia.wmultra.UpdateDialog;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.customcomponents.StatusButton;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.Settings;

/** The status bar against the stand-in, whose RELEASES hold version 3 and whose alarm Alm_1 is class A. */
public class StatusBarControllerTest {

    /**
     * Base address returned by StandIn.start, used to build the upgrade URL.
     */
    private String itsAddress;

    @Before
    public void setUp() throws Exception {
        itsAddress = StandIn.start("admin");
        WMultraBase.setLanguageCode("en");
        // The returned pane is dropped; the call is kept only for its effect on TextController
        // before the bar is created.
        TextController.INSTANCE.getErrorAreaScrollPane();
        // this program one version behind the stand-in's latest release
        Settings.INSTANCE.setVersion("2");
        // updateButtonPressed fetches its release list from this URL, so it reaches StandIn rather
        // than a real server.
        Settings.INSTANCE.setUpgradeUrl(itsAddress + "/upgrade.json");
    }

    @Test
    public void theBarShowsAlarmsMessagesModuleAndUpdatesFromTheController() throws Exception {
        // The data must be in the bank before getStatusBar, which reads it while building the
        // buttons.
        ParameterBankIO.INSTANCE.putData("{EDIT ALARM(1){Value=1;} EDIT SYSTEM(1){EventCnt=1;AlarmCntAck=1;NoteChange=2;}}");
        JPanel aBar = StatusBarController.INSTANCE.getStatusBar();
        List<StatusButton> aButtons = new ArrayList<>();
        // collect walks the tree depth first in container order, so indexes 0, 1 and 2 depend on
        // the order in which the bar adds its buttons.
        collect(aBar, StatusButton.class, aButtons);
        // alarms and events counted together, the unacknowledged class A alarm blinking
        assertEquals(2L, field(aButtons.get(0), "itsStatusNumber"));
        // The state is compared through toString, so this test does not depend on the state's
        // type.
        assertEquals("BLINKING", field(aButtons.get(0), "itsCurrentState").toString());
        assertEquals(2L, field(aButtons.get(1), "itsStatusNumber"));
        assertEquals("ON", field(aButtons.get(1), "itsCurrentState").toString());
        List<JLabel> aLabels = new ArrayList<>();
        collect(aBar, JLabel.class, aLabels);
        // The module label joins two lines as HTML with a break, so it must match this exact
        // markup.
        assertTrue(aLabels.stream().anyMatch(l -> "<html>Stand-in controller<br/>Test street 1</html>".equals(l.getText())));

        // the update button checks upgrade_url again before it tells
        SwingUtilities.invokeLater(StatusBarController.INSTANCE::updateButtonPressed);
        // window waits until an UpdateDialog shows; the invokeLater above lets this thread reach
        // here while the event thread opens it.
        UpdateDialog aDialog = window(UpdateDialog.class);
        List<JTextPane> aText = new ArrayList<>();
        collect(aDialog, JTextPane.class, aText);
        List<AbstractButton> aDialogButtons = new ArrayList<>();
        collect(aDialog, AbstractButton.class, aDialogButtons);
        // The text is read before the dialog is hidden.
        String aHtml = aText.get(0).getText();
        // invokeAndWait returns only after the dialog is hidden, so the button state below is read
        // afterwards.
        SwingUtilities.invokeAndWait(() -> aDialog.setVisible(false));
        // After the check, the third button counts one: the single newer release, 3 against the
        // set version 2.
        assertEquals(1L, field(aButtons.get(2), "itsStatusNumber"));
        // aHtml is the failure message, so a mismatch prints the whole dialog text.
        assertTrue(aHtml, aHtml.contains("A new version is available") && aHtml.contains("Version 3."));
        assertTrue(aDialogButtons.stream().anyMatch(b -> "Download".equals(b.getText()) && b.isEnabled()));
    }

    /**
     * Depth-first preorder: theParent is tested before its children, and the starting component
     * itself is included when it matches.
     */
    private static <T> void collect(Component theParent, Class<T> theType, List<T> theFound) {
        if (theType.isInstance(theParent)) {
            theFound.add(theType.cast(theParent));
        }
        if (theParent instanceof Container) {
            for (Component aChild : ((Container) theParent).getComponents()) {
                collect(aChild, theType, theFound);
            }
        }
    }

    /** The status buttons show their state only in paint. */
    private static Object field(Object theObject, String theName) throws ReflectiveOperationException {
        // getDeclaredField looks only at the object's own runtime class, not its superclasses, so
        // a subclass instance would throw NoSuchFieldException.
        Field aField = theObject.getClass().getDeclaredField(theName);
        // Needed because the fields are private.
        aField.setAccessible(true);
        return aField.get(theObject);
    }
}
