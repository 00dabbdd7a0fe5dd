/*
 * Info node named NEW_INFO whose update does nothing.
 */
package se.ixtetia.wmultra.nodes;

public class InfoNode extends TreeObjectNode {

	public InfoNode(String theType) {
		super(theType);
		setName("NEW_INFO");
	}

	public final void update() {}
}
