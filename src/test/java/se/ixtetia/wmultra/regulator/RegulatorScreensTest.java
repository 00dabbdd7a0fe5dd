/*
 * Drives the whole program against StandIn's parameter bank. login gives the main frame, menu
 * choices are sent through MenuController's observers, and screens are picked up with window.
 * Results are read back with query strings through pb, index and values. Records from earlier
 * steps stay in the bank, so index takes the last record with the name it is given. tearDown
 * disposes the regulator and PID windows and the frame on the event thread.
 */
package se.ixtetia.wmultra.regulator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.login;
import static se.ixtetia.wmultra.StandIn.onEdt;
import static se.ixtetia.wmultra.StandIn.progressGone;
import static se.ixtetia.wmultra.StandIn.waitFor;
import static se.ixtetia.wmultra.StandIn.window;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.border.MatteBorder;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.StandIn;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * The regulator screens (SUBSTATION, VENTILATION) and the PID application, from the menu choice to
 * what the stand-in's bank holds, with the definition files the program ships. The bank starts
 * with the root (1), Heating (2) and its script application Calculation (3).
 */
public class RegulatorScreensTest {

    private JFrame itsFrame;

    @Before
    public void setUp() throws Exception {
        // Logged in as admin; the frame is kept so that tearDown can dispose it.
        itsFrame = login("admin");
    }

    @After
    public void tearDown() throws Throwable {
        onEdt(() -> {
            for (Window aWindow : Window.getWindows()) {
                if (aWindow instanceof RegulatorGUI || aWindow instanceof PIDGUI) {
                    aWindow.dispose();
                }
            }
            itsFrame.dispose();
        });
    }

    @Test
    public void substationSaveCreatesWhatTheChoicesSelect() throws Throwable {
        RegulatorGUI aGUI = open("SUBSTATION");
        // heating is chosen and hot water is not, so the hot water sensor can't be chosen yet
        assertTrue(find(aGUI, text("REG_HEATING")).isSelected());
        assertFalse(find(aGUI, text("REG_HOT_WATER")).isSelected());
        assertFalse(find(aGUI, text("REG_HOT_WATER_TEMP")).isEnabled());
        // Selecting hot water enables its sensor, as the line after shows.
        click(find(aGUI, text("REG_HOT_WATER")));
        assertTrue(find(aGUI, text("REG_HOT_WATER_TEMP")).isEnabled());
        click(find(aGUI, text("REG_TEMP_ALARM")));
        save(aGUI, "UC1");

        // ParentApp=1 limits the search to children of the root.
        int aRegulator = index("APPLICATION{i>0;Name;ParentApp=1;}", "UC1");
        // The PID is created as a child application of the new regulator.
        int aPID = index("APPLICATION{i>0;Name;ParentApp=" + aRegulator + ";}", "PID");
        // Each channel has a Value, so the map goes from name to value.
        Map<String, Object> aChannels = values("CHANNEL{i>0;*AppIndex=" + aRegulator + ";Name;Value;}", "Name");
        assertEquals(texts("REG_HOT_WATER_SETPOINT", "REG_HOT_WATER_TEMP", "REG_SUPPLY_TEMP", "REG_VALVE"), aChannels.keySet());
        // The bank returns the setpoint with a decimal part, so it compares as a Double.
        assertEquals(55.0, aChannels.get(text("REG_HOT_WATER_SETPOINT")));
        // the PID's parameters come from the fields of the parameter tab
        Map<String, Object> aPIDValues = values("CHANNEL{i>0;*AppIndex=" + aPID + ";Identifier;Value;}", "Identifier");
        // List.of fixes the order Kp, Setpoint, Ti for the string comparison.
        assertEquals("[1.0, 55.0, 60.0]", List.of(aPIDValues.get("Kp"), aPIDValues.get("Setpoint"), aPIDValues.get("Ti")).toString());
        assertEquals(2, pb("ALARM{i>0;*AppIndex=" + aRegulator + ";}").size());
        JSONArray aSummaries = pb("SUMMARY{i>0;*AppIndex=" + aRegulator + ";Name;}");
        assertEquals(1, aSummaries.size());
        // The rows belong to the single summary, which is matched through its "i" as ParentSum.
        assertEquals(6, pb("SUMMARYROW{i>0;*ParentSum=" + ((JSONObject) aSummaries.get(0)).get("i") + ";}").size());
        // the overview: its image, the two sensors and the pump
        JSONArray anOverviews = pb("OVERVIEW{i>0;*AppIndex=" + aRegulator + ";}");
        assertEquals(1, anOverviews.size());
        // These records have no Value, so values counts them by ResType: two with ResType 1 and
        // one each with 102 and 109. The keys sort as strings.
        assertEquals("{1=2, 102=1, 109=1}", "" + values("OVERVIEWOBJECT{i>0;*ParentOverview=" + ((JSONObject) anOverviews.get(0)).get("i") + ";ResType;}", "ResType"));

        // the graph joins the supply temperature to the PID and the PID to the valve
        JSONObject aGraph = graph(aRegulator);
        assertEquals(2, ((JSONArray) aGraph.get("CONNECTIONS")).size());
        // The PID's input Actual, at index 0, appears as a connection end in the graph.
        assertTrue(aGraph.toString(), aGraph.toString().contains("App_" + aPID + ":0:Actual"));
        // The new application is also in the program's model, not only in the bank.
        assertNotNull(ObjectModel.INSTANCE.getApplication(aRegulator));
    }

    @Test
    public void ventilationOnATimeScheduleAddsTheScheduleAndAnAnd() throws Throwable {
        RegulatorGUI aGUI = open("VENTILATION");
        assertTrue(find(aGUI, text("REG_CONTINUOUS")).isSelected());
        click(find(aGUI, text("REG_TIME_SCHEDULE")));
        // Choosing the schedule clears the continuous choice.
        assertFalse(find(aGUI, text("REG_CONTINUOUS")).isSelected());
        save(aGUI, "AHU1");

        int aRegulator = index("APPLICATION{i>0;Name;ParentApp=1;}", "AHU1");
        assertEquals(1, pb("TIMESCHEDULE{i>0;*AppIndex=" + aRegulator + ";}").size());
        assertEquals(texts("REG_FAN", "REG_FAN_ENABLE", "REG_SUPPLY_AIR_TEMP", "REG_VALVE"),
                values("CHANNEL{i>0;*AppIndex=" + aRegulator + ";Name;Value;}", "Name").keySet());
        JSONObject aGraph = graph(aRegulator);
        // The AND is the graph's first component.
        assertEquals("AND", ((JSONObject) ((JSONArray) aGraph.get("COMPONENTS")).get(0)).get("TYPE"));
        assertEquals(5, ((JSONArray) aGraph.get("CONNECTIONS")).size());
        // json-simple reads whole numbers as Long, hence 0L.
        assertEquals(0L, ((JSONObject) pb("APPLICATION{i=" + aRegulator + ";ScriptStatus;}").get(0)).get("ScriptStatus"));
    }

    @Test
    public void cancelAndClosingCreateNothing() throws Throwable {
        // Counted before opening, in the bank and in the model tree, so any leftover from Cancel
        // or Close would show.
        int anApplications = pb("APPLICATION{i>0;}").size();
        long aNodes = applicationNodes();
        RegulatorGUI aGUI = open("VENTILATION");
        click(find(aGUI, WMultraBase.getResourceBundleString("CANCEL")));
        assertFalse(aGUI.isShowing());

        RegulatorGUI aSecondGUI = open("SUBSTATION");
        // Sends the same event as closing the window from its title bar.
        onEdt(() -> aSecondGUI.dispatchEvent(new WindowEvent(aSecondGUI, WindowEvent.WINDOW_CLOSING)));
        assertFalse(aSecondGUI.isShowing());
        assertEquals(anApplications, pb("APPLICATION{i>0;}").size());
        assertEquals(aNodes, applicationNodes());
    }

    @Test
    public void pidOkSendsTheFieldsAndCancelDeletesThePid() throws Throwable {
        // Opening Heating (2) makes the application menu act on it.
        onEdt(() -> ObjectModel.INSTANCE.openApplication(ObjectModel.INSTANCE.getApplication(2)));
        PIDGUI aGUI = openPID();
        // The PID is in the bank as soon as its dialog opens, before OK.
        int aPID = index("APPLICATION{i>0;Name;ParentApp=2;}", "PID");
        // the defaults of the script's DEFAULT VALUES block are in the bank, and in the fields
        assertEquals("{Actual=0, Integral=0, Kp=1, LastError=0, Output=0, Setpoint=20, Td=0, Ti=60}", "" + values("CHANNEL{i>0;*AppIndex=" + aPID + ";Identifier;Value;}", "Identifier"));
        List<JTextField> aFields = fields(aGUI);
        assertEquals(5, aFields.size());
        // Field 0 holds the name and starts empty.
        assertEquals("", aFields.get(0).getText());

        // an empty field is outlined in red and nothing is sent
        onEdt(() -> {
            aFields.get(0).setText("Pump PID");
            aFields.get(2).setText("");
        });
        click(find(aGUI, "OK"));
        assertTrue(aGUI.isShowing());
        assertEquals(Color.red, ((MatteBorder) aFields.get(2).getBorder()).getMatteColor());
        // The name is still PID, so nothing was sent.
        assertEquals(1, pb("APPLICATION{i=" + aPID + ";Name=\"PID\";}").size());

        onEdt(() -> aFields.get(2).setText("2.5"));
        click(find(aGUI, "OK"));
        // The dialog closes only after sending, so this polls for it.
        waitFor(() -> !aGUI.isShowing());
        assertEquals(1, pb("APPLICATION{i=" + aPID + ";Name=\"Pump PID\";}").size());
        Map<String, Object> aValues = values("CHANNEL{i>0;*AppIndex=" + aPID + ";Identifier;Value;}", "Identifier");
        // Field 2 holds Kp, so it now reads 2.5. Ti was not edited but comes back as 60.0.
        assertEquals("[2.5, 60.0]", List.of(aValues.get("Kp"), aValues.get("Ti")).toString());

        PIDGUI aSecondGUI = openPID();
        int aSecondPID = index("APPLICATION{i>0;Name;ParentApp=2;}", "PID");
        click(find(aSecondGUI, "CANCEL"));
        // The delete ends after the click returns, so this waits until the record is gone before
        // checking its channels and the model.
        waitFor(() -> pb("APPLICATION{i=" + aSecondPID + ";}").isEmpty());
        assertTrue(pb("CHANNEL{i>0;AppIndex=" + aSecondPID + ";}").isEmpty());
        assertNull(ObjectModel.INSTANCE.getApplication(aSecondPID));
    }

    /** Chooses theType in the root's menu and returns the regulator screen it opens. */
    private RegulatorGUI open(String theType) throws Throwable {
        onEdt(() -> {
            // The root is opened first so that ROOTMENU acts on it.
            ObjectModel.INSTANCE.openApplication(ObjectModel.INSTANCE.getRoot());
            MenuController.INSTANCE.getMenu("ROOTMENU").notifyObservers(theType);
        });
        // Waits until a RegulatorGUI shows and returns it.
        return window(RegulatorGUI.class);
    }

    /** Chooses PIDAPPLICATION in the application menu; its dialog is modal. */
    @Test
    public void aPidNameWithADollarSignIsSaved() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(ObjectModel.INSTANCE.getApplication(2)));
        PIDGUI aGUI = openPID();
        int aPID = index("APPLICATION{i>0;Name;ParentApp=2;}", "PID");
        // The dollar sign must reach the bank as typed.
        onEdt(() -> fields(aGUI).get(0).setText("Pump $1"));
        click(find(aGUI, "OK"));
        waitFor(() -> !aGUI.isShowing());
        assertEquals(1, pb("APPLICATION{i=" + aPID + ";Name=\"Pump $1\";}").size());
    }

    private PIDGUI openPID() throws Throwable {
        // invokeLater returns without waiting for the menu action, so this thread reaches window
        // even if opening the dialog blocks the event thread's call.
        SwingUtilities.invokeLater(() -> MenuController.INSTANCE.getMenu("APPLICATIONMENU").notifyObservers("PIDAPPLICATION"));
        return window(PIDGUI.class);
    }

    /** Names the regulator, presses Save and waits for the save to end. */
    private void save(RegulatorGUI theGUI, String theName) throws Throwable {
        onEdt(() -> {
            for (Component aField : all(theGUI)) {
                // The name field is told apart by its 20 columns, and every such field gets the
                // name.
                if (aField instanceof JTextField && ((JTextField) aField).getColumns() == 20) {
                    ((JTextField) aField).setText(theName);
                }
            }
        });
        click(find(theGUI, WMultraBase.getResourceBundleString("SAVE")));
        // The save ends when the progress display is gone and the screen is closed.
        waitFor(() -> progressGone() && !theGUI.isShowing());
    }

    private static long applicationNodes() {
        // Counts ApplicationNode entries in the whole model tree, breadth first, the root included
        // if it is one.
        return Collections.list(ObjectModel.INSTANCE.getRoot().breadthFirstEnumeration()).stream().filter(n -> n instanceof ApplicationNode).count();
    }

    private static JSONArray pb(String theQuery) {
        // The query goes to the bank as written, and the reply is an object keyed by table name.
        JSONObject aReply = JSONObjectParser.INSTANCE.parseJSONString(ParameterBankIO.INSTANCE.getDataFromPB(theQuery));
        // The table name is the text before the first '{', so "CHANNEL{i>0;...}" gives "CHANNEL".
        // A query without '{' makes substring throw.
        return (JSONArray) aReply.get(theQuery.substring(0, theQuery.indexOf('{')));
    }

    /** The index of the newest record named theName. */
    private static int index(String theQuery, String theName) {
        int anIndex = -1;
        for (Object aRecord : pb(theQuery)) {
            // Every record is visited and a later match replaces an earlier one, so the last match
            // in reply order wins.
            anIndex = theName.equals(((JSONObject) aRecord).get("Name")) ? ((Number) ((JSONObject) aRecord).get("i")).intValue() : anIndex;
        }
        // With no match the index stays -1 and the assertion fails with theName as its message.
        assertTrue(theName, anIndex > 0);
        return anIndex;
    }

    /** theKey to Value of each record, or theKey to the number of records where there is no Value. */
    private static Map<String, Object> values(String theQuery, String theKey) {
        Map<String, Object> aValues = new TreeMap<>();
        for (Object aRecord : pb(theQuery)) {
            JSONObject aJSONRecord = (JSONObject) aRecord;
            // A record without Value counts up instead: two records with ResType 1 give 1, then 2.
            // Keys are turned into strings first, so the Long 1 becomes "1".
            Object aValue = aJSONRecord.containsKey("Value") ? aJSONRecord.get("Value") : ((Number) aValues.getOrDefault("" + aJSONRecord.get(theKey), 0)).intValue() + 1;
            aValues.put("" + aJSONRecord.get(theKey), aValue);
        }
        return aValues;
    }

    private static String text(String theKey) {
        // Localized texts are used both to find widgets and to match names in the bank.
        return WMultraBase.getResourceBundleString(theKey);
    }

    private static Set<String> texts(String... theKeys) {
        // A sorted set, compared by content with the keySet of values.
        Set<String> aTexts = new TreeSet<>();
        for (String aKey : theKeys) {
            aTexts.add(text(aKey));
        }
        return aTexts;
    }

    private static JSONObject graph(int theApplication) {
        // GraphFileRes is a resource number; fetchPath turns it into a path, and loadGraphFile
        // reads the graph from it.
        Number aFile = (Number) ((JSONObject) pb("APPLICATION{i=" + theApplication + ";GraphFileRes;}").get(0)).get("GraphFileRes");
        return FileLoader.INSTANCE.loadGraphFile(FileLoader.INSTANCE.fetchPath(aFile.intValue()));
    }

    private static List<JTextField> fields(Container theContainer) {
        List<JTextField> aFields = new ArrayList<>();
        for (Component aComponent : all(theContainer)) {
            if (aComponent instanceof JTextField) {
                aFields.add((JTextField) aComponent);
            }
        }
        return aFields;
    }

    private static AbstractButton find(Container theContainer, String theText) {
        return StandIn.find(theContainer, AbstractButton.class, theText);
    }

    private static List<Component> all(Container theContainer) {
        // Depth-first preorder of every descendant; theContainer itself is not included.
        List<Component> aComponents = new ArrayList<>();
        for (Component aComponent : theContainer.getComponents()) {
            aComponents.add(aComponent);
            if (aComponent instanceof Container) {
                aComponents.addAll(all((Container) aComponent));
            }
        }
        return aComponents;
    }

    private static void click(AbstractButton theButton) throws Throwable {
        // The click runs on the event thread, where Swing expects it.
        onEdt(theButton::doClick);
    }
}
