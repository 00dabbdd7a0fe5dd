/*
 * Keeps a time-schedule node in step with the parameter bank. updateNodeFromPB asks for the
 * TIMESCHEDULE record at this node's index with the fields Name, AppIndex, Identifier and
 * AllowModbus, then hands the first returned element to updateNodeWithJSONData. That method copies
 * each key that is present onto the node and then calls update, which runs the inherited update
 * before rebuilding the dialog parameters from the parent node.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.ParameterBankIO;

public class CalendarNode extends TreeObjectNode {

    /**
     * Stays 0 until an AllowModbus key is read; being public, it can also be written directly,
     * bypassing the setter.
     */
    public int itsAllowModbus = 0;

    public CalendarNode(String theType)
    {
        super(theType);
    }

    @Override
    public String getSortString()
    {
        // The fixed "50 - " prefix keeps schedules together; compared as text, they come before
        // channel nodes, whose prefix is "60 - ".
        return "50 - " + itsName;
    }

    public int getAllowModbus() {
        return itsAllowModbus;
    }

    public void setAllowModbus(int theAllowModbus) {
        itsAllowModbus = theAllowModbus;
    }

    @Override
    public final void update()
    {
        super.update();
        setupDialogParams(getParent());
    }

    @Override
    public final void updateNodeFromPB()
    {
        JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB("TIMESCHEDULE{i=" + getIndex() + ";Name;AppIndex;Identifier;AllowModbus;}");
        JSONArray anAppArray = (JSONArray)aJSONNodeResult.get("TIMESCHEDULE");
        // Only the first element is used, through the break; an empty array leaves the node
        // untouched and skips update.
        for (Object o : anAppArray) {
            JSONObject aJSONComponent = (JSONObject) o;
            updateNodeWithJSONData(aJSONComponent);
            break;
        }
    }

    @Override
    public final void updateNodeWithJSONData(JSONObject theJSONObject)
    {
        if (theJSONObject.containsKey("i")) {
            Number anIndex = (Number) theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }
        if (theJSONObject.containsKey("Name")) {
            String aName = (String) theJSONObject.get("Name");
            // Turns escaped quotes back into plain ones, so a stored name A\"B becomes A"B.
            setName(aName.replace("\\\"", "\""));
        }
        if (theJSONObject.containsKey("AppIndex")) {
            Number anAppIndex = (Number) theJSONObject.get("AppIndex");
            setAppIndex(anAppIndex.intValue());
        }
        if (theJSONObject.containsKey("Identifier")) {
            String aIdentifier = (String) theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        if (theJSONObject.containsKey("AllowModbus")) {
            Number aAllowModbus = (Number) theJSONObject.get("AllowModbus");
            setAllowModbus(aAllowModbus.intValue());
        }

        // Runs even when none of the keys were present, so the dialog parameters are rebuilt on
        // every call.
        update();
    }

}
