/*
 * Placeholder of type EMPTY, named from the DIALOG_NOT_FOUND resource string; update and both data
 * hooks do nothing.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;

public class EmptyNode extends TreeObjectNode {

	public EmptyNode() {
		super("EMPTY");
		setName(WMultraBase.getResourceBundleString("DIALOG_NOT_FOUND"));
	}

	public final void update() {}

	public void updateNodeFromPB() {}

	public void updateNodeWithJSONData(JSONObject theJSONObject) {}
}
