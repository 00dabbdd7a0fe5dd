/*
 * Tree node labelled "Info" whose update() skips the base update entirely.
 */
package se.ixtetia.wmultra.nodes;

public class InfoNode extends TreeObjectNode {

	public InfoNode(String theType) {
		super(theType);
		setName("Info");
	}
	
	@Override
	public final void update() {

	}
}
