/*
 * Represents an IO unit that is filled only from JSON passed to updateNodeWithJSONData, since
 * updateNodeFromPB does nothing here. The unit type read from that JSON decides where the unit
 * sorts.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class IOUnitNode extends TreeObjectNode {

	/**
	 * Stays -1 until a Type key arrives.
	 */
	private int itsUnitType;

	public IOUnitNode(String theType) {
		super(theType);
		itsUnitType=-1;
		setName("New IOUnit");
	}

	@Override
	public void updateNodeFromPB() {
	}
	
	@Override
    public String getSortString() {
		// After the shared IOUnit prefix, type 0 sorts under "0 - " and any other type, including
		// the initial -1, under "1 - ".
		return NodeSortOrder.IOUnitSortOrder+(itsUnitType==0 ? "0 - ":"1 - ")+itsName;
    }
	
	@Override
	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		// Keys are optional; Name has its double quotes stripped.
		if (theJSONObject.containsKey("i")) {
			Number anIndex = (Number) theJSONObject.get("i");
	        setIndex(anIndex.intValue());
		}
		if (theJSONObject.containsKey("Name")) {
			String aName = (String) theJSONObject.get("Name");
	        setName(aName.replace("\"", ""));
		}
		if (theJSONObject.containsKey("Active")) {
			Number aActive = (Number) theJSONObject.get("Active");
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
