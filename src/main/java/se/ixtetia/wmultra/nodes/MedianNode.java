/*
 * Reads a buffer variable and an integer default from its parameter map whenever setParameter is
 * called. Unlike the filter node, update does not write DEFAULT back into itsParameter.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class MedianNode extends TreeObjectNode {

	public MedianNode(String theType) {
		super(theType);
	}

	public final void update() {
		super.update();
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
			// DEFAULT is truncated to an int before setValue, so 4.8 becomes 4.
			setValue(aValue.intValue());
		}
		update();
	}
}
