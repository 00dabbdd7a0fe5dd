/*
 * Creates and edits PID applications built from the script template defaultFiles/script/pid.ups.
 * The constructor copies the lines between the DEFAULT VALUES markers into itsInputDefs, a mutable
 * list that all later steps share. setupNewPID creates and saves the application node, swaps the
 * placeholder identifiers for the real application and channel indexes, and sends the joined lines
 * through ParameterBankIO. openDialog shows a PIDGUI for the channels whose indexes were collected
 * during that swap. updatePIDParameters then rewrites names and values in the same lines and sends
 * them again.
 */
package se.ixtetia.wmultra.regulator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.IOController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class PIDController {

    private static final Logger LOGGER = Logger.getLogger("global");
    private PIDGUI itsPIDGUI;
    /**
     * Accumulates the same stripped default-value lines as itsInputDefs, joined without
     * separators.
     */
    private StringBuffer itsQuery;
    private List<String> itsInputDefs;
    /**
     * Comma-separated channel indexes collected by updatePIDApplication; the field is null until
     * that method has run on this instance, and setupDialog reads it to choose which channels to
     * show.
     */
    private String itsParameterIndexString;

    public PIDController() {
        itsInputDefs = new ArrayList<String>();
        parseScriptFile();
    }

    public TreeObjectNode setupNewPID(final TreeObjectNode theParent, final int theXPos, final int theYPos) {

        final TreeObjectNode aPIDNode = createPIDApplication(theParent, theXPos, theYPos);
        // createPIDApplication has already given the node its parameter-bank index, which
        // updatePIDApplication writes into the template lines.
        IOController.INSTANCE.saveApplication((ApplicationNode)aPIDNode, true);
        updatePIDApplication((ApplicationNode)aPIDNode);
        
        return aPIDNode;
    }

    public void openDialog(final TreeObjectNode thePIDNode) {
        itsPIDGUI = new PIDGUI(WMultraBase.itsFrame, this, thePIDNode);
        setupDialog(thePIDNode);
        itsPIDGUI.setLocationRelativeTo(WMultraBase.itsFrame);
        // When showDialog returns true, the node is removed from the object model and its resource
        // is deleted from the parameter bank.
        boolean disposePID = itsPIDGUI.showDialog();

        if (disposePID) {
            // Destroy node and pid
            ObjectModel.INSTANCE.removeNode(thePIDNode);            
            ParameterBankIO.INSTANCE.deleteResource(thePIDNode);
        }
    }

    /**
     * Copies each line between a DEFAULT VALUES line and the next END DEFAULT VALUES line,
     * removing leading whitespace and every '%'. The END line also matches the start test, but the
     * inner loop leaves i on it and the for loop steps past it. An opening marker without a
     * closing one makes get run past the end of the list and throw IndexOutOfBoundsException.
     */
    private void parseScriptFile() {
        itsQuery = new StringBuffer();
        final List<String> aScriptFile = FileLoader.INSTANCE.loadFileList("defaultFiles/"
                + "script/pid.ups");
        for (int i = 0; i < aScriptFile.size(); i++) {
            String aRow = aScriptFile.get(i);
            if (Pattern.compile(".*?DEFAULT\\s{1,}VALUES.*?").matcher(aRow).matches()) {
                i++;
                aRow = aScriptFile.get(i);
                while (!Pattern.compile(".*?END\\s{1,}DEFAULT\\s{1,}VALUES.*?").matcher(aRow).matches()) {
                    aRow = aRow.replaceAll("^\\s+", "");
                    aRow = aRow.replaceAll("%", "");
                    itsQuery.append(aRow);
                    itsInputDefs.add(aRow);
                    i++;
                    aRow = aScriptFile.get(i);
                }
            }
        }
    }

    /**
     * Returns a copy, so callers can edit it with setIndex or setValue without changing the shared
     * definitions.
     */
    public List<String> getInputDefs() {
        List<String> aTmpInputDefs = new ArrayList<String>();
        for (int i = 0; i < itsInputDefs.size(); i++) {
            aTmpInputDefs.add(itsInputDefs.get(i));
        }
        return aTmpInputDefs;
    }

    /**
     * Adds the PID node itself first, then each channel that getChannelsByIndex returns for the
     * index string built by the last updatePIDApplication call.
     */
    private void setupDialog(TreeObjectNode thePIDNode) {
        itsPIDGUI.addInput(thePIDNode);

        final List<TreeObjectNode> aParameterList = ParameterBankIO.INSTANCE.getChannelsByIndex(thePIDNode, itsParameterIndexString);
        for (TreeObjectNode aParameter : aParameterList) {
            itsPIDGUI.addInput(aParameter);
        }
    }

    /**
     * Creates the node locally, then asks the parameter bank to create a PID script application
     * under the parent's index. The new index comes from the "i" field of the JSON reply and is
     * read through Number, since json-simple gives integers as Long. Only after the index is set
     * is the node refreshed from the parameter bank and given the full template text as its
     * script.
     */
    public TreeObjectNode createPIDApplication(final TreeObjectNode theParent, final int theXPos, final int theYPos) {
        final AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("SUBSCRIPTAPPLICATION");
        TreeObjectNode aPIDNode = aFactory.createNodeByIdentifier("SUBSCRIPTAPPLICATION");
        // addNodeByIdentifier returns the node to keep using, so the local variable is reassigned.
        aPIDNode = ObjectModel.INSTANCE.addNodeByIdentifier(theParent, aPIDNode);
        aFactory.addDrawableObject(aPIDNode, true);
        aPIDNode.setPosForSelected(theXPos, theYPos);

        String aResult = ParameterBankIO.INSTANCE.createNewApplication("PID", theParent.getIndex(), ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT);
        final JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);

        final JSONObject aJSONObject = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJSONResult);
        final int anAppIndex = ((Number) aJSONObject.get("i")).intValue();

        aPIDNode.setIndex(anAppIndex);
        aPIDNode.updateNodeFromPB();
        final String aScript = FileLoader.INSTANCE.loadFile("defaultFiles/"
                + "script/pid.ups");
        ((ApplicationNode) aPIDNode).setScript(aScript);
        return aPIDNode;
    }

    public void updatePIDApplication(final int thePIDId) {
        ParameterBankIO.INSTANCE.getApplication(thePIDId);
    }

    private void updatePIDApplication(final ApplicationNode thePID) {
        // The application placeholder is swapped before the index string is reset, so its index is
        // dropped and only channel indexes remain in the string.
        setIndex(itsInputDefs, "AppIndex", thePID.getIndex(), "APPLICATION");

        itsParameterIndexString = "";
        final List<TreeObjectNode> aChannelList = ParameterBankIO.INSTANCE.getChannels(thePID);
        for (TreeObjectNode aChannel : aChannelList) {
            if (aChannel.getType().equals("PARAMETER")) {
                setIndex(itsInputDefs, aChannel.getIdentifier(), aChannel.getIndex(), "CHANNEL");
            }
        }

        // Drops the trailing comma; for example, "12,15," becomes "12,15". If no channel line
        // matched, the string is empty and substring throws StringIndexOutOfBoundsException.
        itsParameterIndexString = itsParameterIndexString.substring(0, itsParameterIndexString.length() - 1);
        sendParameters(itsInputDefs, thePID);
    }

    public String getParameterIndexes() {
        return itsParameterIndexString;
    }

    /**
     * Rewrites every EDIT line that refers to TYPE(identifier) so it refers to TYPE(index), and
     * appends the index and a comma to itsParameterIndexString for each rewritten line. For
     * example, EDIT CHANNEL(Kp) with index 12 becomes EDIT CHANNEL(12). Because itsInputDefs
     * changes in place, the placeholder is gone afterwards, and a second call with the same
     * identifier finds nothing.
     */
    public void setIndex(final List<String> theInputDefs, final String theIdentifier, final int theIndex, final String theType) {
        for (int i = 0; i < theInputDefs.size(); i++) {
            final String aDef = theInputDefs.get(i);
            if (Pattern.compile(".*?EDIT.*?" + theType + "\\(" + theIdentifier + "\\).*?").matcher(aDef).matches()) {
                theInputDefs.set(i, aDef.replace("(" + theIdentifier + ")", "(" + theIndex + ")"));
                itsParameterIndexString += theIndex + ",";
            }
        }
    }

    public void updatePIDParameters(TreeObjectNode thePIDNode, final Map<TreeObjectNode, String> theData) {

        // Requires openDialog to have created itsPIDGUI first; otherwise this throws
        // NullPointerException.
        itsPIDGUI.setVisible(false);

        for (Map.Entry<TreeObjectNode, String> entry : theData.entrySet()) {
            TreeObjectNode aNode = entry.getKey();
            String aValue = entry.getValue();

            // Entries whose type ends with APPLICATION carry a new name; all other entries carry
            // channel values.
            if (aNode.getType().endsWith("APPLICATION")) {
                setName(itsInputDefs, aNode.getIndex(), aValue, aNode.getType());
            } else {
                setValue(itsInputDefs, aNode.getIndex(), aValue, "CHANNEL");
            }
        }

        sendParameters(itsInputDefs, thePIDNode);
    }

    /**
     * Matches the EDIT line for APPLICATION(index), which exists only after setIndex has replaced
     * the placeholder, and replaces each NAME{...;} block with Name="name";. quoteReplacement
     * keeps any $ or backslash in the name literal.
     */
    public void setName(final List<String> theInputDefs, final int theIndex, final String theName, final String theType) {
        for (int i = 0; i < theInputDefs.size(); i++) {
            final String aDef = theInputDefs.get(i);
            if (Pattern.compile(".*?EDIT.*?APPLICATION\\(" + theIndex + "\\).*?").matcher(aDef).matches()) {
                theInputDefs.set(i, aDef.replaceAll("NAME\\{.*?;\\}", Matcher.quoteReplacement("Name=\"" + theName + "\";")));
            }
        }
    }

    /**
     * In each EDIT line for TYPE(index), every Value=...; is replaced up to its first semicolon;
     * for example, Value=3.5; with value 4 becomes Value=4;.
     */
    public void setValue(final List<String> theInputDefs, final int theIndex, final String theValue, final String theType) {
        for (int i = 0; i < theInputDefs.size(); i++) {
            final String aDef = theInputDefs.get(i);
            if (Pattern.compile(".*?EDIT.*?" + theType + "\\(" + theIndex + "\\).*?").matcher(aDef).matches()) {
                theInputDefs.set(i, aDef.replaceAll("Value=.*?;", Matcher.quoteReplacement("Value=" + theValue + ";")));
            }
        }
    }

    /**
     * Joins the lines with no separator into one query and skips sending when the result is
     * exactly {}. Otherwise an error in the reply is only logged. The node, when given, is
     * refreshed from the parameter bank whether or not the put succeeded.
     */
    public void sendParameters(final List<String> theInputDefs, TreeObjectNode thePIDNode) {
        StringBuilder anUpdateQuery = new StringBuilder();
        for (String aDef : theInputDefs) {
            anUpdateQuery.append(aDef);
        }

        final String aQueryString = anUpdateQuery.toString();
        if (aQueryString.equals("{}")) {
            return;
        }

        final String aResult = ParameterBankIO.INSTANCE.putData(anUpdateQuery.toString());
        if (!JSONObjectParser.INSTANCE.isNoError(aResult)) {
            LOGGER.log(Level.SEVERE, "Error updating PID: {0}", JSONObjectParser.INSTANCE.getLatestError());
        }
        if (thePIDNode != null) {
            thePIDNode.updateNodeFromPB();
        }
    }
}
