/*
 * Mirrors a parameter map in node fields. setParameter passes itsParameter to
 * updateNodeWithJSONData, which stores PARAMETER as the buffer variable and DEFAULT as the value.
 * update then puts the value back under DEFAULT.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class ShiftRegNode extends TreeObjectNode {

	public ShiftRegNode(String theType) {
		super(theType);
	}

	public final void update() {
		super.update();
		setupDialogParams(getParent());
	}

	public void setupDialogParams(final TreeObjectNode theParent) {
		// The double value is truncated, so 2.9 is stored as 2; updateNodeWithJSONData below
		// always passes setValue an int.
		itsParameter.put("DEFAULT", (int)itsValue);
	}

	public String getGraphData() {
		return ", \"PARAMETER\" : \"" + itsBufferVar + "\", \"DEFAULT\" : " + (int)itsValue;
	}

	public void setParameter(JSONObject theParameter) {
		super.setParameter(theParameter);
		updateNodeWithJSONData(itsParameter);
	}

	public final void updateNodeFromPB() {}

	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		if (theJSONObject.containsKey("PARAMETER")) {
			itsBufferVar = (String) theJSONObject.get("PARAMETER");
		}
		if (theJSONObject.containsKey("DEFAULT")) {
			Number aValue = (Number) theJSONObject.get("DEFAULT");
			setValue(aValue.intValue());
		}
		update();
	}
}
