/*
 * Represents a time schedule entry in the node tree and refreshes it from the parameter bank.
 * updateNodeFromPB queries the TIMESCHEDULE record matching this node's own index, parses the
 * reply and passes the first result to updateNodeWithJSONData. That method copies whichever of i,
 * Name, AppIndex and Identifier are present, then calls update so the dialog parameters are
 * rebuilt from the parent node.
 */
package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class CalendarNode extends TreeObjectNode {
    
    public CalendarNode(String theType) {
        super(theType);
        setName("New Calendar");
    }
    
    /******* Tree Object Node Methods ***************************************/
    @Override
    public String getSortString() {
        // Prefixing the calendar group order keeps calendars grouped when nodes are sorted by this
        // string, ordered by name within the group.
        return NodeSortOrder.CalendarGroupSortOrder + itsName;
    }
    
    /******* Node Specific Methods ******************************************/
    @Override
    public final void update() {
        super.update();
        setupDialogParams((TreeObjectNode) getParent());
    }
    
    @Override
    public final void updateNodeFromPB() {
        // The query selects only the entry whose i equals this node's index, so the index must
        // already be set for the right schedule to be read.
        String aResult = ParameterBankIO.INSTANCE.getDataFromPB("TIMESCHEDULE{i=" + getIndex() + ";Name;AppIndex;Identifier;}");
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("TIMESCHEDULE");
        Iterator<JSONObject> iterator = anAppArray.iterator();
        // Only the first match is applied; an empty reply leaves the node unchanged and skips
        // update.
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
            // Escaped quotes in the stored name are turned back into plain quotes, whereas
            // ChannelNode strips quotes entirely.
            setName(aName.replace("\\\"", "\""));
        }
        if(theJSONObject.containsKey("AppIndex")) {
            Number anAppIndex = (Number) theJSONObject.get("AppIndex");
            setParentIndex(anAppIndex.intValue());
        }
        if(theJSONObject.containsKey("Identifier")) {
            String aIdentifier = (String) theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        update();
    }
}
