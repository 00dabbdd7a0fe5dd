package se.ixtetia.wmultra.regulator.nodes;

import java.awt.Graphics;
import java.util.Enumeration;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Common superclass for regulator nodes.
 * 
 */
public class RegulatorNode extends TreeObjectNode {

	private final String itsId;
	private String itsSymbolIdentifier;
	private String itsFormatString;

	public RegulatorNode(final String theType, final String theId) {
		
		super(theType);
		
		itsId = theId;
		
		// Default name, e.g. type "PID" and id "3" give "Node:PID, 3"; a "Symbolname" entry in the
		// JSON data replaces it.
		setName("Node:" + theType + ", " + theId);
	
	}
	
	@Override
	public final void update() {

		// Update the current object.
		super.update();

	}
	
	public final String getId() {

		return itsId;

	}

	public final void setSymbolIdentifier(String theSymbolIdentifier) {
		itsSymbolIdentifier = theSymbolIdentifier;
	}

	public final String getSymbolIdentifier() {
		return itsSymbolIdentifier;
	}
	
	public final void setFormatString(String theFormatString) {
		itsFormatString = theFormatString;
	}

	public final String getFormatString() {
		return itsFormatString;
	}

	@Override
	public String getName() {
		return itsName;
	}

	/**
	 * This node's drawables are painted before its children, so children appear on top.
	 */
	@Override
	public void draw(final Graphics theGraphics) {

		// Draw all the *drawables* of this node.
		for (final DrawableObject anObject : itsDrawableObjects) {

			anObject.draw(theGraphics);

		}

		// Draw all the objects that constitute the children of this node.
		final Enumeration<? extends TreeObjectNode> anEnum = getChildren();

		while (anEnum.hasMoreElements()) {

			final TreeObjectNode anObject = anEnum.nextElement();

			anObject.draw(theGraphics);

		}

	}
	
	@Override
	public final void updateNodeWithJSONData(final JSONObject theJSONObject) {

		// The node moves only when both coordinates are present; intValue() truncates fractional
		// values, so 2.7 becomes 2.
		if ((theJSONObject.containsKey("Col")) && (theJSONObject.containsKey("Row"))) {
		
			final Number anXPos = (Number) theJSONObject.get("Col");
			final Number anYPos = (Number) theJSONObject.get("Row");
			
			move(anXPos.intValue(), anYPos.intValue());
			
		}
	
		// Unlike the other keys, a key that is present but maps to null is skipped here.
		if (theJSONObject.get("IDENTIFIER") != null) {
			
			setIdentifier((String) theJSONObject.get("IDENTIFIER"));
		}
		
		// Set the localized name of this node if it exists.
		if (theJSONObject.containsKey("Symbolname")) {
			// The key is looked up in the resource bundle, and all double quotes are removed from
			// the result.
			final String aName = WMultraBase.getResourceBundleString((String) theJSONObject.get("Symbolname"));
			setName(aName.replace("\"", ""));
		}
		
		// Set the symbol identifier of this node if it exists.
		if (theJSONObject.containsKey("symbol_ident")) {
			final String aName = (String) theJSONObject.get("symbol_ident");
			setSymbolIdentifier(aName.replace("\"", ""));
		}

		// Set the format string of this node if it exists.
		if (theJSONObject.containsKey("Format")) {
			// The format string is stored unchanged, with any quotes kept.
			final String aFormatString = (String) theJSONObject.get("Format");
			setFormatString(aFormatString);
		}
		
	}

}
