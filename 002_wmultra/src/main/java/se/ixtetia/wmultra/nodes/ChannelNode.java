/*
 * Models a channel of an application, including input and output channels that are wired to
 * resources through the parent ApplicationNode's connection points. Data flows from the parameter
 * bank through updateNodeFromPB into updateNodeWithJSONData, which sets the fields, the alarm ids
 * and the alarm and log flags, and then calls update. Deletion works in two steps:
 * okToRemoveSelectedDOs decides whether removal may go ahead, and removeSelectedDOs detaches the
 * IO wiring before delegating to the parent class. Connection events reach the drawn Channel
 * objects only when the node type is CHANNEL.
 */
package se.ixtetia.wmultra.nodes;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.drawableobjects.Channel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class ChannelNode extends TreeObjectNode {

    /**
     * getAlarmIds returns this list itself, so callers see every later clear and add.
     */
    private final ArrayList<Integer> itsAlarmIds = new ArrayList<>();
    /**
     * Stays null until a Type value from 0 to 4 is read; getSortString needs it set.
     */
    private ParameterBankIO.ChannelType itsChannelType;

    private int itsMOAllowed = 0;
    private int itsMODuration = 0;
    /**
     * Defaults to 1, while the other display-format fields start at 0 or empty;
     * updateNodeWithJSONData fills none of these format fields, so they change only through their
     * setters.
     */
    private int itsShowResType = 1;
    private int itsDecimals = 0;
    private int itsScientific = 0;
    private int itsBase = 0;
    private int itsDigits = 0;
    private String itsList = "";

    public ChannelNode(String theType)
    {
        super(theType);
    }

    @Override
    public String getHint()
    {
        // Joins the name, the shown value and the unit with spaces, for example "Temp 21.5 C".
        return itsName + " " + getShowResValue() + " " + itsUnit;
    }

    @Override
    public String getSortString()
    {
        // Channels sort by the channel type's text first and then by name, all after the "60 - "
        // prefix.
        return "60 - " + itsChannelType.getType() + " - " + itsName;
    }

    @Override
    final public boolean removeSelectedDOs()
    {
        ApplicationNode aParentApplicationNode = getParentApplication();
        // IO wiring is torn down only when this node's last drawable object is deleted and the
        // node is an input or output channel; every other case goes straight to the parent class.
        if (itsDrawableObjects.size() == 1 && ("INCHANNEL".equals(itsType) || "OUTCHANNEL".equals(itsType))) { // only allow remove of input if no more DO in DL
            // Check connection of IO channel before deleting
            int aNodeIndex = getIndex();
            // The application keeps the channel's connection point under the same index as this
            // node.
            ConnectionPoint aCP = aParentApplicationNode.getConnectionPoint(aNodeIndex);
            if (aCP != null) {
                ConnectionLine aCL = aCP.getConnectionLine();
                if (aCL != null) {

                    // Get resource DO
                    DrawableObject aDO;
                    // The resource sits at the far end of the line: for an input point the line
                    // comes from it, otherwise the line goes to it.
                    if (aCP.isInput()) {
                        aDO = aCL.getFromConnectionPoint().getConnectionParent();
                    } else {
                        aDO = aCL.getToConnectionPoint().getConnectionParent();
                    }

                    // Unlike okToRemoveSelectedDOs, removal is refused here only when the IOObject
                    // is also attached.
                    if (aDO instanceof IOObject && aDO.isAttached()) {
                            // Not allowed to remove IO channel when connected to an attached resource
                        TextController.INSTANCE.addInfoText("First remove attached resource!", TextController.StatusType.WARNING);
                        return false;
                    }
                }
                // Runs whenever a connection point exists, even if it has no line.
                removeLine(aCP);
            }
            // The channel is removed by index and type before the application reattaches its
            // resource objects, so the reattachment runs without it.
            aParentApplicationNode.removeIOChannel(aNodeIndex, getType());
            aParentApplicationNode.reAttachAllResourceObjects();
        }
        return super.removeSelectedDOs();
    }

    @Override
    public boolean okToRemoveSelectedDOs()
    {
        // Stays true for every type other than input and output channels; it turns false only when
        // the channel is wired to an IOObject.
        boolean aOK = true;

        ApplicationNode aParentApplicationNode = getParentApplication();
        if ("INCHANNEL".equals(itsType) || "OUTCHANNEL".equals(itsType)) {
            // Other drawable objects still show this channel, so its wiring stays and removal is
            // allowed.
            if (itsDrawableObjects.size() > 1) { // only allow remove of input if no more DO in DL
                return true;
            }

            // Check connection of IO channel before deleting
            int aNodeIndex = getIndex();
            ConnectionPoint aCP = aParentApplicationNode.getConnectionPoint(aNodeIndex);
            if (aCP != null) {
                ConnectionLine aCL = aCP.getConnectionLine();
                if (aCL != null) {

                    // Get resource DO
                    DrawableObject aDO;
                    if (aCP.isInput()) {
                        aDO = aCL.getFromConnectionPoint().getConnectionParent();
                    } else {
                        aDO = aCL.getToConnectionPoint().getConnectionParent();
                    }

                    // Any IOObject blocks removal here, attached or not.
                    if (aDO instanceof IOObject) {
                            // Not allowed to remove IO channel when connected to a resource
                        TextController.INSTANCE.addInfoText("First remove attached resource!", TextController.StatusType.WARNING);
                        aOK = false;
                    }
                }
            }
        }
        return aOK;
    }

    public ArrayList<Integer> getAlarmIds()
    {
        return itsAlarmIds;
    }

    public void addAlarmId(int theAlarmId)
    {
        // Appends without checking for duplicates; the list is cleared on each JSON update.
        itsAlarmIds.add(theAlarmId);
    }

    public void setChannelType(ParameterBankIO.ChannelType theChannelType)
    {
        this.itsChannelType = theChannelType;
    }

    public ParameterBankIO.ChannelType getitsChannelType()
    {
        return itsChannelType;
    }

    @Override
    final public void connectionMade()
    {
        // Only CHANNEL nodes cast their objects to Channel; the other listed types skip them.
        for (DrawableObject anObject : itsDrawableObjects) {
            switch (itsType) {
                case "CHANNEL":
                    ((Channel) anObject).connectionMade();
                    break;
            case "PERSISTENT", "PARAMETER", "INCHANNEL", "OUTCHANNEL":
                break;
            }
        }
    }

    @Override
    public void connectionRemoved()
    {
        // Types other than CHANNEL ignore the event.
        switch (itsType) {
            case "CHANNEL":
                for (DrawableObject anObject : itsDrawableObjects) {
                    ((Channel) anObject).connectionRemoved();
                }
                break;
        }
    }

    @Override
    final public void update()
    {
        super.update();
        setupDialogParams(getParent());
    }

    @Override
    final public  void updateNodeFromPB()
    {
        // Along with the plain fields, the query asks for the nested ALARM and LOGVALUE lists that
        // updateNodeWithJSONData turns into flags; only the first returned element is applied.
        JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB("CHANNEL{i=" + getIndex() + ";Name;AppIndex;Unit;Value;Type;ShowResValue;Identifier;MOAllowed;MODuration;MOActive;ALARM{i>0;}LOGVALUE{i>0;}}");
        JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("CHANNEL");
        for (Object o : anAppArray) {
            JSONObject aJSONComponent = (JSONObject) o;
            updateNodeWithJSONData(aJSONComponent);
            break;
        }
    }

    @Override
    final public void updateNodeWithJSONData(JSONObject theJSONObject)
    {

        if (theJSONObject.containsKey("i")) {
            Number anIndex = (Number) theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }
        if (theJSONObject.containsKey("Name")) {
            String aName = (String) theJSONObject.get("Name");
            // All double quotes are stripped, so "Temp" becomes Temp; the calendar node instead
            // unescapes them.
            setName(aName.replace("\"", ""));
        }
        if (theJSONObject.containsKey("AppIndex")) {
            Number anAppIndex = (Number) theJSONObject.get("AppIndex");
            setAppIndex(anAppIndex.intValue());
        }
        if (theJSONObject.containsKey("Value")) {
            setValue(checkDoubleValue(theJSONObject.get("Value")));
        }

        if (theJSONObject.containsKey("Unit")) {
            String aUnit = (String) theJSONObject.get("Unit");
            setUnit(aUnit);
        }
        if (theJSONObject.containsKey("Type")) {
            Number aValue = (Number) theJSONObject.get("Type");
            // Codes 0 to 4 pick a channel type; any other code leaves the current type as it was.
            switch (aValue.intValue()) {
                case 0 -> setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_NORMAL);
                case 1 -> setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_PERSISTENT);
                case 2 -> setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_PARAMETER);
                case 3 -> setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_INPUT);
                case 4 -> setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_OUTPUT);
            }
        }
        if (theJSONObject.containsKey("ShowResValue")) {
            String aShowResValue = (String) theJSONObject.get("ShowResValue");
            setShowResValue(aShowResValue);
        }
        if (theJSONObject.containsKey("Identifier")) {
            String aIdentifier = (String) theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        if (theJSONObject.containsKey("MOAllowed")) {
            Number aNumber = (Number) theJSONObject.get("MOAllowed");
            setMOAllowed(aNumber.intValue());
        }
        if (theJSONObject.containsKey("MODuration")) {
            Number aNumber = (Number) theJSONObject.get("MODuration");
            setMODuration(aNumber.intValue());
        }
        if (theJSONObject.containsKey("MOActive")) {
            Number aNumber = (Number) theJSONObject.get("MOActive");
            // Only exactly 1 counts as active; 0 or 2 both give false.
            setMOActive(aNumber.intValue() == 1);
        }

        JSONArray aJSONArray = (JSONArray) theJSONObject.get("ALARM");
        // A missing or empty ALARM array clears the flag and the ids added earlier. Each entry
        // must carry a numeric "i".
        itsAlarmIds.clear();
        if (aJSONArray != null && !aJSONArray.isEmpty()) {
            hasAlarm(true);
            for (Object o : aJSONArray) {
                JSONObject aJSONComponent = (JSONObject) o;
                addAlarmId(((Number) aJSONComponent.get("i")).intValue());
            }
        } else {
            hasAlarm(false);
        }

        // Only the presence of log entries is kept, as a flag; their ids are not stored.
        aJSONArray = (JSONArray) theJSONObject.get("LOGVALUE");
        if (aJSONArray != null && !aJSONArray.isEmpty()) {
            hasLog(true);
        } else {
            hasLog(false);
        }

        // update runs last, so the dialog parameters reflect every value set above.
        update();
    }

    public int getMOAllowed() {
        return itsMOAllowed;
    }

    public void setMOAllowed(int theMOAllowed) {
        itsMOAllowed = theMOAllowed;
    }

    public int getMODuration() {
        return itsMODuration;
    }

    public void setMODuration(int theMODuration) {
        itsMODuration = theMODuration;
    }

    public int getShowResType() {
        return itsShowResType;
    }

    public void setShowResType(int theShowResType) {
        itsShowResType = theShowResType;
    }

    public int getDecimals() {
        return itsDecimals;
    }

    public void setDecimals(int theDecimals) {
        itsDecimals = theDecimals;
    }

    public int getScientific() {
        return itsScientific;
    }

    public void setScientific(int theScientific) {
        itsScientific = theScientific;
    }

    public int getBase() {
        return itsBase;
    }

    public void setBase(int theBase) {
        itsBase = theBase;
    }

    public int getDigits() {
        return itsDigits;
    }

    public void setDigits(int theDigits) {
        itsDigits = theDigits;
    }

    public String getList() {
        return itsList;
    }

    public void setList(String theList) {
        itsList = theList;
    }
}
