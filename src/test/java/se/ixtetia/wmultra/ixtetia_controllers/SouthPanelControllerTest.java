/*
 * Drives the south panel of a logged-in main window through its buttons, and checks the results by
 * reading application records back from the parameter bank and by loading the graph and script
 * files the program writes. Each test logs in as admin in setUp, which also picks up the error
 * pane and Heating (application 2), and tearDown disposes the frame afterwards. Buttons are looked
 * up by their resource-bundle label and clicked on the event dispatch thread. The app helper
 * queries the bank afresh each time, so assertions see the bank's state rather than the models.
 * Save waits for the progress window to close before any saved file is read.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.find;
import static se.ixtetia.wmultra.StandIn.login;
import static se.ixtetia.wmultra.StandIn.onEdt;
import static se.ixtetia.wmultra.StandIn.shown;
import static se.ixtetia.wmultra.StandIn.waitFor;

import java.awt.Point;
import java.security.Permission;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextPane;
import javax.swing.SwingUtilities;

import org.fife.ui.rtextarea.RTextScrollPane;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.StandIn;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * The south panel's buttons, Save and closing in the whole window against the stand-in, whose bank
 * holds Heating (App_2, a graph application with an ADD block "19") and its script application
 * Calculation (App_3).
 */
public class SouthPanelControllerTest {

    private JFrame itsFrame;
    private JTextPane itsErrorPane;
    /**
     * Application 2, looked up by index after each login and opened by most tests.
     */
    private ApplicationNode itsHeating;

    @Before
    public void setUp() throws Exception {
        itsFrame = login("admin");
        // the error pane that the program writes to from here on
        itsErrorPane = (JTextPane) TextController.INSTANCE.getErrorAreaScrollPane().getViewport().getView();
        itsHeating = ObjectModel.INSTANCE.getApplication(2);
    }

    @After
    public void tearDown() throws Throwable {
        // Window changes are made on the event dispatch thread, where Swing expects them.
        onEdt(itsFrame::dispose);
    }

    @Test
    public void runButtonsSendTheirCommandsAndFollowTheRunStatus() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        // Right after opening, exactly these three are enabled; PAUSE, STOP and SAVE are not.
        assertEnabled("RUN_TO_BREAK", "RUN_ONCE", "RUN");
        // a stored script must be parsed again: the controller refuses RUN until PARSE has run
        ParameterBankIO.INSTANCE.putData("{EDIT APPLICATION(2) {ScriptFileRes=1;}}");
        click("RUN");
        // RUN sets RunStatus 2, and while running only PAUSE and STOP are offered.
        assertEquals(2L, app(2).get("RunStatus"));
        assertEnabled("PAUSE", "STOP");
        click("PAUSE");
        // PAUSE sets 1, and all run buttons come back alongside STOP.
        assertEquals(1L, app(2).get("RunStatus"));
        assertEnabled("RUN_TO_BREAK", "RUN_ONCE", "RUN", "STOP");
        click("STOP");
        assertEquals(0L, app(2).get("RunStatus"));
        // From stopped (0), RUN_ONCE ends at 1, the same status as paused; RUN_TO_BREAK does too
        // after another STOP.
        click("RUN_ONCE");
        assertEquals(1L, app(2).get("RunStatus"));
        click("STOP");
        click("RUN_TO_BREAK");
        assertEquals(1L, app(2).get("RunStatus"));
    }

    @Test
    public void aFailedParseStopsTheRunAndItsMessageReachesTheErrorPane() throws Throwable {
        ParameterBankIO.INSTANCE.updateScript("APPLICATION App_2\n\tBEGIN\n\t\tChn_3 := (Chn_2;\nEND APPLICATION;\n", itsHeating);
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        click("RUN");
        // The failed parse leaves RunStatus at 0, and the message names the application by its
        // Name and gives the script path.
        assertEquals(0L, app(2).get("RunStatus"));
        assertTrue(itsErrorPane.getText(), itsErrorPane.getText().contains("Error parsing Heating: /data/files/App_2/app.ups, line 3: unbalanced parentheses"));
    }

    @Test
    public void saveUploadsBindsAndParsesTheModifiedApplicationsAndReopens() throws Throwable {
        // a new sub application placed on Heating's grid, still without files
        ParameterBankIO.INSTANCE.putData("{NEW APPLICATION{ParentApp=2;Name=\"Boiler\";ScriptType=0;}}");
        // Reloading makes the model see the new application, which gets index 4.
        WMultraBase.reloadWMultra();
        ApplicationNode aBoiler = ObjectModel.INSTANCE.getApplication(4);
        onEdt(() -> {
            ObjectModel.INSTANCE.openApplication(itsHeating);
            TypeFactory.getObjectFactory(aBoiler.getType()).addDrawableObject(aBoiler, false);
            aBoiler.setPosForObject(0, 560, 300);
            // Both the new node and the open application are flagged modified, so Save picks them
            // up.
            aBoiler.setModified(true);
            ObjectModel.INSTANCE.getNodeByIdentifier(itsHeating, "19", "ADD").setPosForObject(0, 400, 480);
            ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
        });
        assertEnabled("SAVE");
        save();

        // The saved graph is read back and compared with the node tree held in memory.
        JSONObject aGraph = FileLoader.INSTANCE.loadGraphFile(FileLoader.INSTANCE.fetchPath(itsHeating.getGraphFileRes()));
        Set<String> aBlocks = new TreeSet<>();
        Set<String> aConnections = new TreeSet<>();
        // Connection lines are reduced to "from>to"; other visible nodes, and their ALARM
        // children, to their identifiers.
        for (Object aChild : Collections.list(itsHeating.getChildren())) {
            TreeObjectNode aNode = (TreeObjectNode) aChild;
            if (aNode instanceof ConnectionLineNode) {
                ConnectionLineNode aLine = (ConnectionLineNode) aNode;
                aConnections.add(aLine.getFromNode().getIdentifier() + ">" + aLine.getToNode().getIdentifier());
            } else if (aNode.isVisibleInGraph()) {
                aBlocks.add(aNode.getIdentifier());
                for (Object anAlarm : aNode.getTreeObjectNodes("ALARM")) {
                    aBlocks.add(((TreeObjectNode) anAlarm).getIdentifier());
                }
            }
        }
        // The tree holds Calculation, the new Boiler, input Chn_2 with its alarm, and block 19.
        assertTrue(aBlocks.toString(), aBlocks.containsAll(Set.of("App_3", "App_4", "Chn_2", "Alm_1", "19")));
        assertTrue(aConnections.toString(), aConnections.contains("App_3>Chn_3"));
        Set<String> aSavedBlocks = new TreeSet<>();
        // Saved blocks are spread over three arrays, while place searches only RESOURCES and
        // COMPONENTS.
        for (String aKey : new String[] {"APPLICATIONS", "RESOURCES", "COMPONENTS"}) {
            for (Object anObject : (JSONArray) aGraph.get(aKey)) {
                aSavedBlocks.add((String) ((JSONObject) anObject).get("IDENTIFIER"));
            }
        }
        // X and Y are stored as arrays, so 400 and 480 print as "[400] [480]".
        assertEquals("[400] [480]", place(aGraph, "19"));
        Set<String> aSavedConnections = new TreeSet<>();
        for (Object anObject : (JSONArray) aGraph.get("CONNECTIONS")) {
            JSONObject aLine = (JSONObject) anObject;
            // Endpoints carry a suffix after ':', which is cut off so they compare with the tree's
            // identifiers.
            aSavedConnections.add(aLine.get("FROM").toString().split(":")[0] + ">" + aLine.get("TO").toString().split(":")[0]);
        }
        assertEquals(aBlocks, aSavedBlocks);
        assertEquals(aConnections, aSavedConnections);

        String aScript = FileLoader.INSTANCE.loadScriptFile(itsHeating).toString();
        // The regenerated script declares Chn_2 with alarm Alm_1 as input and Chn_3 as output.
        assertTrue(aScript, aScript.startsWith("APPLICATION App_2\n\tINPUTS\n\t\tChn_2 ALARMS Alm_1;\n\tOUTPUTS\n\t\tChn_3;\n"));
        // The new sub application is declared and called, and Calculation is wired from Chn_2 and
        // back into Chn_3.
        assertTrue(aScript, aScript.contains("\tSUBAPPLICATIONS\n") && aScript.contains("\t\tApp_4;\n")
                && aScript.contains("App_3.Temp<-Chn_2;CALL(App_3);") && aScript.contains("Chn_3 <- App_3.Out;") && aScript.contains("\t\tCALL(App_4);\n"));
        // ScriptStatus 0 after the parse done by Save.
        assertEquals(0L, app(2).get("ScriptStatus"));
        // the new application's files were uploaded, bound to it and parsed
        JSONObject aNewApp = app(4);
        // The new application's files sit in a folder named after it, inside its parent's folder.
        assertEquals("../files/App_2/App_4/app.ugp", FileLoader.INSTANCE.fetchPath(((Long) aNewApp.get("GraphFileRes")).intValue()));
        assertEquals("../files/App_2/App_4/app.ups", FileLoader.INSTANCE.fetchPath(((Long) aNewApp.get("ScriptFileRes")).intValue()));
        assertEquals(0L, aNewApp.get("ScriptStatus"));
        // After the reload, Heating is open again.
        assertEquals(2, ObjectModel.INSTANCE.getCurrentApplication().getIndex());
    }

    @Test
    public void aParseErrorOnSaveMarksItsLineInTheScript() throws Throwable {
        ApplicationNode aCalculation = ObjectModel.INSTANCE.getApplication(3);
        // The frame's only script editor; null means no label is matched.
        RTextScrollPane anEditor = find(itsFrame, RTextScrollPane.class, null);
        onEdt(() -> {
            ObjectModel.INSTANCE.openApplication(aCalculation);
            // A line "\t\tOut := (Out;" is inserted before END.
            anEditor.getTextArea().setText(aCalculation.getScript().replace("\tEND;", "\t\tOut := (Out;\n\tEND;"));
            // what the editor does when the user types
            ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
            ObjectModel.INSTANCE.updateScriptForCurrentApplication(anEditor.getTextArea().getText());
        });
        save();
        String aMsg = "/data/files/App_2/App_3/app.ups, line 12: unbalanced parentheses";
        assertTrue(itsErrorPane.getText(), itsErrorPane.getText().contains("Error parsing script Calculation: " + aMsg));
        onEdt(() -> {
            try {
                Point aLine12 = new Point(0, anEditor.getTextArea().modelToView(anEditor.getTextArea().getLineStartOffset(11)).y + 1);
                // The first tracking icon on that row carries the parse message as its tooltip.
                assertEquals(aMsg, anEditor.getGutter().getTrackingIcons(aLine12)[0].getToolTip());
            } catch (javax.swing.text.BadLocationException e) {
                throw new AssertionError(e);
            }
        });
    }

    @Test
    public void theRootSavesItselfWhenItChanges() throws Throwable {
        ApplicationNode aRoot = ObjectModel.INSTANCE.getRoot();
        onEdt(() -> {
            ObjectModel.INSTANCE.openApplication(aRoot);
            ObjectModel.INSTANCE.getNodeByIdentifier(aRoot, "Chn_1", "CHANNEL").setPosForObject(0, 160, 240);
            ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
        });
        // No button is pressed; the test polls until the root's graph file shows Chn_1 at 160,
        // 240.
        waitFor(() -> "[160] [240]".equals(place(FileLoader.INSTANCE.loadGraphFile(FileLoader.INSTANCE.fetchPath(aRoot.getGraphFileRes())), "Chn_1")));
    }

    @Test
    public void closingWithUnsavedChangesAsksSavesAndLogsOut() throws Throwable {
        onEdt(() -> {
            ObjectModel.INSTANCE.openApplication(itsHeating);
            ObjectModel.INSTANCE.getNodeByIdentifier(itsHeating, "19", "ADD").setPosForObject(0, 400, 480);
            ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
        });
        // A one-element array so the security manager can record the exit from inside an anonymous
        // class.
        boolean[] isExited = {false};
        // Every permission passes except exit, which is recorded and then refused, so closing
        // cannot end the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission thePermission) {
            }

            @Override
            public void checkExit(int theStatus) {
                isExited[0] = true;
                throw new SecurityException("exit");
            }
        });
        try {
            // closeGP is queued on the event dispatch thread because it waits on a dialog; this
            // thread polls until the dialog shows.
            SwingUtilities.invokeLater(WMultraBase::closeGP);
            JOptionPane[] aQuestion = new JOptionPane[1];
            waitFor(() -> (aQuestion[0] = shown(JOptionPane.class)) != null);
            // Answering YES asks for a save before exiting.
            onEdt(() -> find(aQuestion[0], AbstractButton.class, WMultraBase.getResourceBundleString("YES")).doClick());
            waitFor(() -> isExited[0]);
        } finally {
            // Removed even on failure, so later tests run without it.
            System.setSecurityManager(null);
        }
        // The position saved on close is the moved one.
        assertEquals("[400] [480]", place(FileLoader.INSTANCE.loadGraphFile("/files/App_2/app.ugp"), "19"));
        // After logging out, the SYSTEM query gets an empty reply.
        assertEquals("", ParameterBankIO.INSTANCE.getDataFromPB("SYSTEM{i=1;}"));
    }

    /** Presses Save and waits until the progress window is gone, as it goes after the reload. */
    private void save() throws Throwable {
        click("SAVE");
        waitFor(StandIn::progressGone);
    }

    /** "[x] [y]" of the block theIdentifier in a saved graph, or null. */
    private static String place(JSONObject theGraph, String theIdentifier) {
        // Application blocks are not searched, so only resources and components are found.
        for (String aKey : new String[] {"RESOURCES", "COMPONENTS"}) {
            for (Object anObject : (JSONArray) theGraph.get(aKey)) {
                if (theIdentifier.equals(((JSONObject) anObject).get("IDENTIFIER"))) {
                    return ((JSONObject) anObject).get("X") + " " + ((JSONObject) anObject).get("Y");
                }
            }
        }
        return null;
    }

    private JSONObject app(int theIndex) {
        String aReply = ParameterBankIO.INSTANCE.getDataFromPB("APPLICATION{i=" + theIndex + ";RunStatus;ScriptStatus;GraphFileRes;ScriptFileRes;}");
        // The reply holds an APPLICATION array, whose first entry is the requested application.
        return (JSONObject) ((JSONArray) JSONObjectParser.INSTANCE.parseJSONString(aReply).get("APPLICATION")).get(0);
    }

    private void click(String theKey) throws Throwable {
        // The button is found by its translated label, so keys must exist in the resource bundle.
        onEdt(() -> find(itsFrame, AbstractButton.class, WMultraBase.getResourceBundleString(theKey)).doClick());
    }

    /** The south panel's buttons theKeys are enabled, the others not. */
    private void assertEnabled(String... theKeys) {
        Set<String> anEnabled = new TreeSet<>();
        // All six south panel buttons are checked; any not passed in must be disabled.
        for (String aKey : new String[] {"RUN_TO_BREAK", "PAUSE", "RUN_ONCE", "RUN", "STOP", "SAVE"}) {
            if (find(itsFrame, AbstractButton.class, WMultraBase.getResourceBundleString(aKey)).isEnabled()) {
                anEnabled.add(aKey);
            }
        }
        assertEquals(new TreeSet<>(Set.of(theKeys)), anEnabled);
    }

}
