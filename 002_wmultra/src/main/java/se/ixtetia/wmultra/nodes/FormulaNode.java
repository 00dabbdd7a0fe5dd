/*
 * Holds a formula string for a graph node. The raw text is stored, shown in the dialog as "fx:"
 * plus the text, and emitted as a FORMULA JSON fragment; getFormula returns it with x substituted.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class FormulaNode extends TreeObjectNode {

	private String itsFormula = "";

	public FormulaNode(String theType) {
		super(theType);
	}

	public final void update() {
		super.update();
		setupDialogParams(getParent());
	}

	public void setupDialogParams(final TreeObjectNode theParent) {
		setDialogParams("fx:" + itsFormula);
	}

	public String getFormula() {
		// Every x is replaced, so "2*x+x" yields "2*(IN1)+(IN1)".
		return itsFormula.replace("x", "(IN1)");
	}

	public void setFormula(String theFormula) {
		itsFormula = theFormula;
	}

	public String getGraphData() {
		return ", \"FORMULA\" : \"" + itsFormula + "\"";
	}

	public final void updateNodeFromPB() {}

	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		if (theJSONObject.containsKey("FORMULA")) {
			setFormula((String) theJSONObject.get("FORMULA"));
		}
		// When both keys are present, fx is applied last and wins.
		if (theJSONObject.containsKey("fx")) {
			setFormula((String) theJSONObject.get("fx"));
		}
		update();
	}
}
