/*
 * Holds one regulator tree node's id, symbol identifier and format string, and fills these and its
 * position, identifier and display name from a JSON object. The constructor sets a provisional
 * name from type and id, which updateNodeWithJSONData replaces when a "Symbolname" key is present.
 * Drawing paints the node's own drawable objects first and then each child node, so children
 * appear on top.
 */
package se.ixtetia.wmultra.regulator.nodes;

import java.awt.Graphics;
import java.util.Enumeration;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Node for all regulator objects.
 */
public class RegulatorNode extends TreeObjectNode {
	/**
	 * Local assignments.
	 */
	private String itsId;
	/**
	 * Both stay null until set through their setters or by a JSON update carrying the matching
	 * key.
	 */
	private String itsSymbolIdentifier;
	private String itsFormatString;

	/**
	 * Node constructor.
	 * @param theType - Node type id
	 * @param theId - Node id
	 */
	public RegulatorNode(String theType, String theId) {
		// The type goes to the superclass, while the id is kept here and only read back through
		// getId.
		super(theType);
		itsId = theId;
		setName("Node:" + theType + ", " + theId);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see se.ixtetia.wmultra.nodes.TreeObjectNode#update()
	 */
	@Override
	public final void update() {
		super.update();
	}

	/**
	 * Get id.
	 * @return - Local id
	 */
	public final String getId() {
		return itsId;
	}

	/**
	 * Set symbol identifier.
	 * @param theSymbolIdentifier - Symbol
	 */
	public final void setSymbolIdentifier(final String theSymbolIdentifier) {
		itsSymbolIdentifier = theSymbolIdentifier;
	}

	/**
	 * Get symbol identifier.
	 * @return - Symbol
	 */
	public final String getSymbolIdentifier() {
		return itsSymbolIdentifier;
	}

	/**
	 * Set format string.
	 * @param theFormatString - Format
	 */
	public final void setFormatString(final String theFormatString) {
		itsFormatString = theFormatString;
	}

	/**
	 * Get format string.
	 * @return - Format
	 */
	public final String getFormatString() {
		return itsFormatString;
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see se.ixtetia.wmultra.nodes.TreeObjectNode#draw(java.awt.Graphics)
	 */
	@Override
	public void draw(final Graphics theGraphics) {
		// Own objects are painted before the children, so anything a child draws covers this
		// node's graphics.
		for (DrawableObject anObject : itsDrawableObjects) {
			anObject.draw(theGraphics);
		}
		// Every child must be a TreeObjectNode; any other child type fails the cast below with a
		// ClassCastException.
		Enumeration anEnum = getChildren();
		while (anEnum.hasMoreElements()) {
			TreeObjectNode anObject = ((TreeObjectNode) anEnum.nextElement());
			anObject.draw(theGraphics);
		}
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see se.ixtetia.wmultra.nodes.TreeObjectNode#updateNodeWithJSONData(org.json .simple.JSONObject)
	 */
	@Override
	public final void updateNodeWithJSONData(final JSONObject theJSONObject) {
		// Position changes only when both keys exist. Reading them as Number accepts integer or
		// decimal JSON values, and intValue truncates, so a Col of 3.9 gives x = 3.
		if ((theJSONObject.containsKey("Col")) && (theJSONObject.containsKey("Row"))) {
			Number anXPos = (Number)theJSONObject.get("Col");
			Number anYPos = (Number)theJSONObject.get("Row");
			setPos(anXPos.intValue(), anYPos.intValue());
		}
		// A key that is present but mapped to null is skipped here, unlike the containsKey checks
		// below.
		if (theJSONObject.get("IDENTIFIER") != null) {
			setIdentifier((String)theJSONObject.get("IDENTIFIER"));
		}
		if (theJSONObject.containsKey("Symbolname")) {
			String aName = WMultraBase.getResourceBundleString(	(String)theJSONObject.get("Symbolname"));
			// Double quotes are stripped from the looked-up text before it becomes the node name,
			// e.g. "\"Pump\"" becomes "Pump".
			setName(aName.replace("\"", ""));
		}
		if (theJSONObject.containsKey("symbol_ident")) {
			String aName = (String)theJSONObject.get("symbol_ident");
			setSymbolIdentifier(aName.replace("\"", ""));
		}
		// The format string is stored exactly as received, with no quote stripping.
		if (theJSONObject.containsKey("Format")) {
			String aFormatString = (String)theJSONObject.get("Format");
			setFormatString(aFormatString);
		}
	}

}
