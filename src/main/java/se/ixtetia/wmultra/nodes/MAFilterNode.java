/*
 * Represents a node configured by a JSON parameter object that holds a PARAMETER name and an
 * integer DEFAULT. setParameter passes that object to updateNodeWithJSONData, whose update()
 * writes the value back as DEFAULT. getGraphData renders both fields as a JSON fragment.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class MAFilterNode extends TreeObjectNode {

	public MAFilterNode(String theType) {
		super(theType);
	}

	@Override
	public final void update() {
		super.update();
		setupDialogParams((TreeObjectNode) getParent());
	}
	
	@Override
	public void setupDialogParams(TreeObjectNode theParent) {
		
		// The int cast truncates, so a value of 4.7 is stored as 4.
		itsParameter.put("DEFAULT",(int) itsValue);
	
	}
	
	@Override
	public String getGraphData() {
	    // For example, itsBufferVar x and value 4 give , "PARAMETER" : "x", "DEFAULT" : 4.
	    return ", \"PARAMETER\" : \""+itsBufferVar+"\", \"DEFAULT\" : "+(int)itsValue;
	}
	
	@Override
	public void setParameter(JSONObject theParameter) {
		super.setParameter(theParameter);
        // Re-reads the stored parameter object so that itsBufferVar and the value follow it.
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
			setValue(aValue.intValue());
		}
		update();
	}

}
