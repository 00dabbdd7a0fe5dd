/*
 * Represents a channel in an application's node tree, keeping its value, channel type, alarm ids
 * and log flag in step with the parameter bank. updateNodeFromPB fetches the CHANNEL record for
 * this node's index together with its ALARM and LOGVALUE children. updateNodeWithJSONData copies
 * the fields over and ends in update, which rebuilds the dialog parameters from the parent. For
 * INCHANNEL and OUTCHANNEL nodes, okToRemoveSelectedDOs and removeSelectedDOs look up the parent
 * ApplicationNode's connection point with the same index and refuse removal while a resource
 * object is connected to it; otherwise removeSelectedDOs detaches the line and the IO channel.
 * Connection events are forwarded to Channel drawables only for the CHANNEL type.
 */
package se.ixtetia.wmultra.nodes;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.drawableobjects.Channel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class ChannelNode extends TreeObjectNode {
    
    /**
     * Ids of the ALARM entries reported for this channel; cleared and refilled on each JSON update
     * and handed out directly by getAlarmIds.
     */
    private ArrayList itsAlarmIds = new ArrayList();
    private boolean hasAlarm = false;
    private boolean hasLog = false;
    /**
     * Set from the numeric Type field during JSON updates; getSortString reads its type label.
     */
    private ParameterBankIO.ChannelType itsChannelType;
    
    public ChannelNode(String theType) {
        super(theType);
        setName("New Channel");
    }
    
    /******* Object Methods ***************************************/
    @Override
    public String getHint() {
        return itsName + " " + itsValue;
    }
    
    /******* Tree Object Node Methods ***************************************/
    @Override
    public String getSortString() {
        // After the channel group prefix, channels sort by type label and then by name, so
        // channels of the same type list together.
        return NodeSortOrder.ChannelGroupSortOrder + itsChannelType.getType() + " - " + itsName;
    }

    /* Override the default remove behaviour for input and output channels */
    @Override
    public final boolean removeSelectedDOs() {
        ApplicationNode aParentApplicationNode = (ApplicationNode) getParentApplication();
        // The extra cleanup runs only when the last drawable of an input or output channel is
        // being removed; other channel types and nodes with several drawables go straight to the
        // default removal.
        if (itsDrawableObjects.size() == 1
                && ("INCHANNEL".equals(itsType) || "OUTCHANNEL".equals(itsType))) {
            int aNodeIndex = getIndex();
            // The parent application holds the connection points for input and output channels,
            // looked up by this node's index.
            ConnectionPoint aCP = aParentApplicationNode.getConnectionPoint(aNodeIndex);
            if (aCP != null) {
                ConnectionLine aCL = aCP.getConnectionLine();
                if (aCL != null) {
                    DrawableObject aDO;
                    // The object at the far end is taken from the end that is not this channel's
                    // point: the from side for an input point, the to side for an output point.
                    if (aCP.isInput()) {
                        aDO = aCL.getFromConnectionPoint().getConnectionParent();
                    } else {
                        aDO = aCL.getToConnectionPoint().getConnectionParent();
                    }
                    if (aDO instanceof IOObject) {
                        // Removal is refused only while that IO object still has a resource
                        // attached; an unattached IO object lets removal continue.
                        if (aDO.isAttached()) {
                            TextController.INSTANCE.addInfoText("First remove attached resource!",
                                    TextController.StatusType.INFO);
                            return false;
                        }
                    }
                }
                // Reached once no attached resource blocks removal; the line on this connection
                // point is dropped before the IO channel itself.
                removeLine(aCP);
            }
            // After the application removes the IO channel, it reattaches its resource objects.
            aParentApplicationNode.removeIOChannel(aNodeIndex, getType());
            aParentApplicationNode.reAttachAllResourceObjects();
        }
        // Default removal runs once the checks pass, including for channels that skipped the
        // cleanup above.
        return super.removeSelectedDOs();
    }
    
    /**
     * Unlike removeSelectedDOs, this check refuses whenever the far end of the line is an IO
     * object, attached or not, and does not depend on how many drawables remain.
     */
    @Override
    public boolean okToRemoveSelectedDOs() {
        ApplicationNode aParentApplicationNode = (ApplicationNode) getParentApplication();
        if ("INCHANNEL".equals(itsType) || "OUTCHANNEL".equals(itsType)) {
            int aNodeIndex = getIndex();
            ConnectionPoint aCP = aParentApplicationNode.getConnectionPoint(aNodeIndex);
            if (aCP != null) {
                ConnectionLine aCL = aCP.getConnectionLine();
                if (aCL != null) {
                    DrawableObject aDO;
                    if (aCP.isInput()) {
                        aDO = aCL.getFromConnectionPoint().getConnectionParent();
                    } else {
                        aDO = aCL.getToConnectionPoint().getConnectionParent();
                    }
                    if (aDO instanceof IOObject) {
                        TextController.INSTANCE.addInfoText("First remove attached resource!",
                                TextController.StatusType.INFO);
                        return false;
                    }
                }
            }
        }
        // Channels of other types, and IO channels without a connection point or line, are
        // removable.
        return true;
    }

    /******* Node Specific Methods ******************************************/
    public void hasAlarm(boolean hasAlarm) {
        this.hasAlarm = hasAlarm;
    }

    public boolean hasAlarm() {
        return this.hasAlarm;
    }

    public ArrayList getAlarmIds() {
        return itsAlarmIds;
    }

    public void addAlarmId(int theAlarmId) {
        this.itsAlarmIds.add(theAlarmId);
    }

    public void hasLog(boolean hasLog) {
        this.hasLog = hasLog;
    }

    public boolean hasLog() {
        return hasLog;
    }

    public void setChannelType(ParameterBankIO.ChannelType theChannelType) {
        itsChannelType = theChannelType;
    }
    
    public ParameterBankIO.ChannelType getChannelType() {
        return itsChannelType;
    }

    /* Send message to drawableobjects of connection */
    @Override
    public final void connectionMade() {
        // Only drawables of a CHANNEL node are told about the connection; the cast expects each of
        // them to be a Channel.
        for (DrawableObject anObject : itsDrawableObjects) {
            switch (itsType) {
                case "CHANNEL":
                    ((Channel) anObject).connectionMade();
                    break;
            }
        }
    }
    
    /* Send message to drawableobjects of connection */
    @Override
    public void connectionRemoved() {
        // Mirrors connectionMade: only CHANNEL nodes forward the removal to their Channel
        // drawables.
        switch (itsType) {
            case "CHANNEL":
                for (DrawableObject anObject : itsDrawableObjects) {
                    ((Channel) anObject).connectionRemoved();
                }
                break;
        }
    }
    
    /******* Node Specific Methods ******************************************/
    @Override
    public final void update() {
        super.update();
        setupDialogParams((TreeObjectNode) getParent());
    }
    
    @Override
    public final void updateNodeFromPB() {
        // Besides the channel fields, the query asks for ALARM and LOGVALUE children with i above
        // zero, which drive the alarm ids and the log flag below.
        String aResult = ParameterBankIO.INSTANCE.getDataFromPB("CHANNEL{i=" + getIndex() + ";Name;AppIndex;Value;Type;ShowResValue;Identifier;ALARM{i>0;}LOGVALUE{i>0;}}");
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("CHANNEL");
        Iterator<JSONObject> iterator = anAppArray.iterator();
        // Only the first returned channel is applied; an empty result leaves the node unchanged
        // and skips update.
        if(iterator.hasNext()) {
            JSONObject anApp = iterator.next();
            updateNodeWithJSONData(anApp);
        }   
    }

    
    @Override
    public final void updateNodeWithJSONData(JSONObject theJSONObject) {
        if(theJSONObject.containsKey("i")) {
            Number anIndex = (Number) theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }
        if(theJSONObject.containsKey("Name")) {
            String aName = (String) theJSONObject.get("Name");
            // Every double quote is stripped from the name, so a name stored with surrounding
            // quotes loses them.
            setName(aName.replace("\"", ""));
        }
        if(theJSONObject.containsKey("AppIndex")) {
            Number anAppIndex = (Number) theJSONObject.get("AppIndex");
            setParentIndex(anAppIndex.intValue());
        }
        if(theJSONObject.containsKey("Value")) {
            Number aValue = (Number) theJSONObject.get("Value");
            setValue(aValue.doubleValue());
        }
        if(theJSONObject.containsKey("Type")) {
            Number aType = (Number) theJSONObject.get("Type");
            // Type codes 0 to 4 map to normal, persistent, parameter, input and output in that
            // order; any other code leaves the previous channel type in place.
            switch(aType.intValue()) {
                case 0:
                    setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_NORMAL);
                    break;
                case 1:
                    setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_PERSISTENT);
                    break;
                case 2:
                    setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_PARAMETER);
                    break;
                case 3:
                    setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_INPUT);
                    break;
                case 4:
                    setChannelType(ParameterBankIO.ChannelType.CHANNEL_TYPE_OUTPUT);
                    break;
            }
        }
        if(theJSONObject.containsKey("ShowResValue")) {
            String aShowResValue = (String) theJSONObject.get("ShowResValue");
            setShowResValue(aShowResValue);
        }
        if(theJSONObject.containsKey("Identifier")) {
            String aIdentifier = (String) theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        
        // A missing or empty ALARM array clears the flag and the alarm ids. Otherwise the alarm ids
        // are rebuilt from each entry's i.
        itsAlarmIds.clear();
        JSONArray aJSONArray = (JSONArray) theJSONObject.get("ALARM");
        if (aJSONArray != null && !aJSONArray.isEmpty()) {
            hasAlarm(true);

            Iterator<JSONObject> iterator = aJSONArray.iterator();
            while(iterator.hasNext()) {
                JSONObject aJSONComponent = iterator.next();
                addAlarmId(((Number) aJSONComponent.get("i")).intValue());
            }            
        } else {
            hasAlarm(false);
        }
        
        // Logging is kept only as a presence flag: a non-empty LOGVALUE array sets it, a missing
        // or empty one clears it.
        aJSONArray = (JSONArray) theJSONObject.get("LOGVALUE");
        if (aJSONArray != null && !aJSONArray.isEmpty()) {
            hasLog(true);
        } else {
            hasLog(false);
        }
        
        // update runs after all fields are copied, so the dialog parameters reflect the new name,
        // value and type.
        update();
    }
}
