/*
 * Wraps one curve entry in the node tree. updateNodeFromPB asks ParameterBankIO for the curve at
 * this node's index and passes the first returned record to updateNodeWithJSONData. That method
 * copies whichever keys are present onto the node, then calls update to rebuild the dialog
 * parameters from the parent.
 */
package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.ParameterBankIO;

public class CurveNode extends TreeObjectNode {

	public CurveNode(String theType) {
		super(theType);
	}

	public String getSortString() {
		// A curve named Flow gives "70 - Flow".
		return NodeSortOrder.CurveGroupSortOrder + itsName;
	}

	public final void update() {
		super.update();
		setupDialogParams(getParent());
	}

	public final void updateNodeFromPB() {
		JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB("CURVE{i=" + getIndex() + ";Name;AppIndex;Identifier;}");
		JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("CURVE");
		Iterator<?> iterator = anAppArray.iterator();
		// An empty CURVE array leaves the node untouched, and any records after the first are not
		// read.
		if (iterator.hasNext()) {
			JSONObject aAppObj = (JSONObject) iterator.next();
			updateNodeWithJSONData(aAppObj);
		}
	}

	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		if (theJSONObject.containsKey("i")) {
			Number anIndex = (Number) theJSONObject.get("i");
			setIndex(anIndex.intValue());
		}
		if (theJSONObject.containsKey("Name")) {
			String aName = (String) theJSONObject.get("Name");
			// Quotes are stripped, so a name sent as "Pump" with its quote marks is stored as
			// Pump.
			setName(aName.replace("\"", ""));
		}
		if (theJSONObject.containsKey("AppIndex")) {
			Number anAppIndex = (Number) theJSONObject.get("AppIndex");
			setAppIndex(anAppIndex.intValue());
		}
		if (theJSONObject.containsKey("Value")) {
			setValue(checkDoubleValue(theJSONObject.get("Value")));
		}
		if (theJSONObject.containsKey("Identifier")) {
			String aIdentifier = (String) theJSONObject.get("Identifier");
			setIdentifier(aIdentifier);
		}
		update();
	}

}
