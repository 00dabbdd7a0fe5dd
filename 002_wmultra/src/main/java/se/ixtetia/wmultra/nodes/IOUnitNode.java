/*
 * Holds an I/O unit read from JSON. The index, name and unit type are stored, and the type decides
 * which of two sort groups the unit falls into.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class IOUnitNode extends TreeObjectNode {

	private int itsUnitType = -1;

	public IOUnitNode(String theType) {
		super(theType);
	}

	public void updateNodeFromPB() {}

	public String getSortString() {
		// Type 0 gives "90 - 0 - Name"; any other type, including the unset -1, gives "90 - 1 -
		// Name".
		return NodeSortOrder.IOUnitSortOrder + (itsUnitType == 0 ? "0 - " : "1 - ") + itsName;
	}

	/**
	 * No update call follows the copied fields.
	 */
	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		if (theJSONObject.containsKey("i")) {
			Number anIndex = (Number) theJSONObject.get("i");
			setIndex(anIndex.intValue());
		}
		if (theJSONObject.containsKey("Name")) {
			String aName = (String) theJSONObject.get("Name");
			setName(aName.replace("\"", ""));
		}
		if (theJSONObject.containsKey("Active")) {
			Number anActive = (Number) theJSONObject.get("Active");
		}
		if (theJSONObject.containsKey("Type")) {
			Number aType = (Number) theJSONObject.get("Type");
			itsUnitType = aType.intValue();
		}
		if (theJSONObject.containsKey("DefIndex")) {
			Number aDefIndex = (Number) theJSONObject.get("DefIndex");
		}
	}
}
