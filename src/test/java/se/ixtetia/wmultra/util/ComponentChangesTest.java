/*
 * Checks that a changed-component note appears once in the dialog for an application drawn with an
 * older web version, and that a change no newer than that version is left out. The test builds a
 * temporary code base folder, points WMultraBase at its GP subfolder and loads the notes. It then
 * records which web version drew the application and checks one component twice. Finally it opens
 * the dialog on the Swing event thread and reads the text of its text pane.
 */
package se.ixtetia.wmultra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.window;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

import se.ixtetia.wmultra.ChangedComponentsDialog;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConstantNode;

/** The changed-components notes, read from a code base folder holding version.json and GP/defaultFiles. */
public class ComponentChangesTest {

    /**
     * ComponentChanges.INSTANCE is a single object shared by every test in the JVM, so its flag is
     * reset after each test.
     */
    @After
    public void tearDown() {
        // told: a later start in this process has nothing to say
        ComponentChanges.INSTANCE.hasChangedComponents = false;
    }

    @Test
    public void aComponentChangedAfterItsApplicationWasDrawnIsToldOnce() throws Exception {
        Path aRoot = Files.createTempDirectory("changes");
        Files.createDirectories(aRoot.resolve("GP/defaultFiles"));
        Files.writeString(aRoot.resolve("version.json"), "{\"VERSION_NUMBER\":\"1.2\"}");
        // The 1.1 change is newer than the application's 1.0 and the 0.9 change is not, so only
        // the first message should be shown.
        Files.writeString(aRoot.resolve("GP/defaultFiles/component_changes.js"), "{\"TITLE\":[{\"en\":\"<h2>Changed</h2>\"}],\"CHANGES\":["
                + "{\"COMPONENT_KEY\":[\"ADD\"],\"CHANGED_IN_WEB_VERSION\":\"1.1\",\"MESSAGE\":[{\"en\":\"ADD in %APPLICATION% works anew.\"}]},"
                + "{\"COMPONENT_KEY\":[\"ADD\"],\"CHANGED_IN_WEB_VERSION\":\"0.9\",\"MESSAGE\":[{\"en\":\"An older change.\"}]}]}", StandardCharsets.UTF_8);
        WMultraBase.setLanguageCode("en");
        // version.json lies one level above this URL, and the next assertion shows that it is
        // still read from there.
        WMultraBase.setCodeBase(aRoot.resolve("GP").toUri().toURL());
        ComponentChanges.INSTANCE.loadComponentChanges();
        assertEquals("1.2", Settings.INSTANCE.getWebVersion());
        ApplicationNode aHeating = new ApplicationNode("MAINAPPLICATION");
        aHeating.setIdentifier("App_2");
        aHeating.setName("Heating");
        // as the graph of Heating, drawn with web version 1.0, is read
        ComponentChanges.INSTANCE.addApplicationWebVersion("App_2", "1.0");
        // The same component is checked twice, and the count below requires its note to appear
        // only once.
        ComponentChanges.INSTANCE.checkComponent(aHeating, new ConstantNode("ADD"));
        ComponentChanges.INSTANCE.checkComponent(aHeating, new ConstantNode("ADD"));

        // invokeLater returns at once, so this thread can go on to look the dialog up while it is
        // shown.
        SwingUtilities.invokeLater(ComponentChanges.INSTANCE::showInfoDialog);
        ChangedComponentsDialog aDialog = window(ChangedComponentsDialog.class);
        // Component 0 of the content pane is a container, and its component 1 is the scroll pane
        // that wraps the text pane.
        String aText = ((JTextPane) ((JScrollPane) ((java.awt.Container) aDialog.getContentPane().getComponent(0)).getComponent(1)).getViewport().getView()).getText();
        SwingUtilities.invokeAndWait(() -> aDialog.setVisible(false));
        // With limit -1, split keeps trailing empty strings, so pieces minus one counts the
        // occurrences even at the end: "xMy" split on "M" gives 2 pieces, which is 1 occurrence.
        assertEquals(aText, 1, aText.split("ADD in Heating works anew.", -1).length - 1);
        assertTrue(aText, !aText.contains("An older change."));
    }
}
