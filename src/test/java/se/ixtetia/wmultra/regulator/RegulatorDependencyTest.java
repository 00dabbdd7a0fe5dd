/*
 * Covers the two enabling rules of the regulator screen. The first half writes a small definition
 * into a temporary code base, opens the SUBSTATION screen through RegulatorController and checks
 * which widgets are enabled after each click. The second half builds a RegulatorComponent tree in
 * memory and evaluates condition arrays with ConditionCheck. The code base is a static setting of
 * WMultraBase, so setUp swaps it and tearDown restores it and disposes any regulator windows
 * before other tests run.
 */
package se.ixtetia.wmultra.regulator;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.regulator.components.RegulatorComponent;
import se.ixtetia.wmultra.regulator.util.ConditionCheck;

/**
 * The rules the regulator screen rests on: "Enable" (a list of ID lists; enabled when every ID of
 * one list is selected) as RegulatorController applies it to the widgets, and the COND of the
 * definition files as ConditionCheck reads it (a component is on when selected and enabled).
 */
public class RegulatorDependencyTest {

    /** Read by the regulator screen as defaultFiles/undercentral.js below the code base. */
    private static final String DEFINITION = "{\"COMPONENTS\": [{\"Component\": \"TAB\", \"ID\": \"T\", \"Name\": \"T\", \"COMPONENTS\": ["
            + "{\"Component\": \"CHECKBOX\", \"ID\": \"A\", \"Name\": \"A\", \"Selected\": true},"
            + "{\"Component\": \"CHECKBOX\", \"ID\": \"B\", \"Name\": \"B\"},"
            + "{\"Component\": \"CHECKBOX\", \"ID\": \"A_AND_B\", \"Name\": \"A_AND_B\", \"Enable\": [[\"A\", \"B\"]]},"
            + "{\"Component\": \"CHECKBOX\", \"ID\": \"A_OR_B\", \"Name\": \"A_OR_B\", \"Enable\": [[\"A\"], [\"B\"]]},"
            + "{\"Component\": \"INPUT\", \"ID\": \"FREE\", \"Name\": \"FREE\", \"Channel\": \"X.Y\", \"Value\": 3}"
            + "]}]}";

    @Rule
    public TemporaryFolder itsFolder = new TemporaryFolder();

    /**
     * Saved in setUp so that tearDown can put it back.
     */
    private URL itsOldCodeBase;

    @Before
    public void setUp() throws Exception {
        // newFolder creates GP and GP/defaultFiles below the temporary root.
        File aDefaults = itsFolder.newFolder("GP", "defaultFiles");
        Files.write(new File(aDefaults, "undercentral.js").toPath(), DEFINITION.getBytes(UTF_8));
        // The symbol library goes beside GP, not inside it, and holds an empty SYMBOLLIB list.
        Files.write(new File(itsFolder.newFolder("symbollibs"), "symbollib.js").toPath(), "{\"SYMBOLLIB\": []}".getBytes(UTF_8));
        itsOldCodeBase = WMultraBase.itsCodeBase;
        // toURI gives an existing directory a trailing slash, so the code base URL ends in "GP/".
        WMultraBase.setCodeBase(new File(itsFolder.getRoot(), "GP").toURI().toURL());
    }

    @After
    public void tearDown() throws Exception {
        WMultraBase.setCodeBase(itsOldCodeBase);
        // Disposing on the event thread and waiting for it, so no regulator window outlives the
        // test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window aWindow : Window.getWindows()) {
                if (aWindow instanceof RegulatorGUI) {
                    aWindow.dispose();
                }
            }
        });
    }

    @Test
    public void enableNeedsEveryIdOfOneList() throws Exception {
        SwingUtilities.invokeAndWait(() -> new RegulatorController(new ApplicationNode("SUBAPPLICATION"))
                .openDialog(RegulatorController.REGULATOR_TYPES.SUBSTATION));
        // Takes the last showing RegulatorGUI. If none shows, aGUI stays null and the first find
        // fails.
        RegulatorGUI aGUI = null;
        for (Window aWindow : Window.getWindows()) {
            if (aWindow instanceof RegulatorGUI && aWindow.isShowing()) {
                aGUI = (RegulatorGUI) aWindow;
            }
        }

        // A selected, B not
        assertFalse(find(aGUI, "A_AND_B").isEnabled());
        assertTrue(find(aGUI, "A_OR_B").isEnabled());
        // no Enable: always enabled
        assertTrue(find(aGUI, "FREE").isEnabled());

        // Both A and B are now selected, so the list [A, B] holds.
        click(find(aGUI, "B"));
        assertTrue(find(aGUI, "A_AND_B").isEnabled());
        assertTrue(find(aGUI, "A_OR_B").isEnabled());

        // Clicking A deselects it, so A_AND_B loses its one list while A_OR_B still has [B].
        click(find(aGUI, "A"));
        assertFalse(find(aGUI, "A_AND_B").isEnabled());
        assertTrue(find(aGUI, "A_OR_B").isEnabled());

        // With neither A nor B selected, no list of A_OR_B holds.
        click(find(aGUI, "B"));
        assertFalse(find(aGUI, "A_OR_B").isEnabled());
        assertTrue(find(aGUI, "FREE").isEnabled());
    }

    @Test
    public void conditionsAreAnOrOfAndGroups() throws Exception {
        // Conditions are resolved by ID within this tree. The C checks below show that a
        // grandchild under P is found.
        RegulatorComponent aRoot = new RegulatorComponent("ROOT", "ROOT", "ROOT");
        add(aRoot, "A", true, true);
        add(aRoot, "B", false, true);
        // selected but disabled counts as off
        add(add(aRoot, "P", true, true), "C", true, false);

        // One group with one map, and A is selected and enabled.
        assertTrue(met(aRoot, "[[{\"A\": true}]]"));
        // Both entries in one map must hold, and B is not selected.
        assertFalse(met(aRoot, "[[{\"A\": true, \"B\": true}]]"));
        // Both maps in one group must hold, so the group fails on B.
        assertFalse(met(aRoot, "[[{\"A\": true}, {\"B\": true}]]"));
        // The groups are ORed, so the second group is enough.
        assertTrue(met(aRoot, "[[{\"B\": true}], [{\"A\": true}]]"));
        // A value of false requires the component to be off, which B is.
        assertTrue(met(aRoot, "[[{\"A\": true, \"B\": false}]]"));
        // C is selected but disabled, so it counts as off.
        assertFalse(met(aRoot, "[[{\"C\": true}]]"));
        assertTrue(met(aRoot, "[[{\"C\": false}]]"));
        // an empty group always holds, no group never; an unknown ID never holds
        assertTrue(met(aRoot, "[[]]"));
        assertFalse(met(aRoot, "[]"));
        assertFalse(met(aRoot, "[[{\"X\": false}]]"));
    }

    private static RegulatorComponent add(RegulatorComponent theParent, String theId, boolean isSelected, boolean isEnabled) {
        // Type CHECKBOX and a null middle argument, with theId as the ID the conditions refer to.
        RegulatorComponent aComponent = new RegulatorComponent("CHECKBOX", null, theId);
        aComponent.setJComponent(new JCheckBox(theId));
        aComponent.setSelected(isSelected);
        aComponent.setEnabled(isEnabled);
        // The parent link and the child list are both set, so the tree can be walked both ways.
        aComponent.setParentComponent(theParent);
        theParent.addChildrenComponent(aComponent);
        return aComponent;
    }

    private static boolean met(RegulatorComponent theRoot, String theConditions) throws Exception {
        // The cast fails unless the text's top level is a JSON array.
        return ConditionCheck.INSTANCE.checkConditions(theRoot, (JSONArray) new JSONParser().parse(theConditions));
    }

    /** The check box with theText, or the text field in the row labelled theText. */
    private static Component find(Container theContainer, String theText) {
        // Depth first over each container's direct children, returning the first match.
        for (Component aComponent : theContainer.getComponents()) {
            if (aComponent instanceof AbstractButton && theText.equals(((AbstractButton) aComponent).getText())) {
                return aComponent;
            }
            // A matching label returns the first JTextField anywhere among its siblings in the
            // same container, not necessarily the one next to it. With none, the search goes on.
            if (aComponent instanceof javax.swing.JLabel && theText.equals(((javax.swing.JLabel) aComponent).getText())) {
                for (Component aSibling : theContainer.getComponents()) {
                    if (aSibling instanceof JTextField) {
                        return aSibling;
                    }
                }
            }
            if (aComponent instanceof Container) {
                Component aFound = find((Container) aComponent, theText);
                if (aFound != null) {
                    return aFound;
                }
            }
        }
        // null when nothing below theContainer matches.
        return null;
    }

    private static void click(Component theButton) throws Exception {
        // invokeAndWait returns after doClick and the listeners it runs, so the next isEnabled
        // check sees their effect.
        SwingUtilities.invokeAndWait(() -> ((AbstractButton) theButton).doClick());
    }
}
