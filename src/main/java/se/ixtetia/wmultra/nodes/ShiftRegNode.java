/*
 * Represents a shift-register node whose state is a PARAMETER name plus an integer DEFAULT, both
 * taken from its JSON parameter object. Reading the object triggers update(), which stores the
 * value back as DEFAULT, and getGraphData renders the pair for the graph.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class ShiftRegNode extends TreeObjectNode {

	public ShiftRegNode(String theType) {
		super(theType);
	}

	@Override
	public final void update() {
		super.update();
		setupDialogParams((TreeObjectNode) getParent());
	}

	@Override
	public void setupDialogParams(TreeObjectNode theParent) {
		
		// Truncates toward zero, e.g. -2.9 becomes -2.
		itsParameter.put("DEFAULT",(int) itsValue);
	}
	
	@Override
	public String getGraphData() {
	    // The fragment starts with a comma so it can be appended after other fields.
	    return ", \"PARAMETER\" : \""+itsBufferVar+"\", \"DEFAULT\" : "+(int)itsValue;
	}
	
	@Override
	public void setParameter(JSONObject theParameter) {
		super.setParameter(theParameter);
		// Copies PARAMETER and DEFAULT out of the object the base class now holds.
		updateNodeWithJSONData(itsParameter);
	}
	
	@Override
	public final void updateNodeFromPB() {
	}

	@Override
	public final void updateNodeWithJSONData(JSONObject theJSONObject) {

		if (theJSONObject.containsKey("PARAMETER")) {
			itsBufferVar = (String) theJSONObject.get("PARAMETER");
		}
		if (theJSONObject.containsKey("DEFAULT")) {
			Number aValue = (Number) theJSONObject.get("DEFAULT");
			// A fractional DEFAULT is cut to its integer part before being stored.
			setValue(aValue.intValue());
		}
		update();
	}

}
