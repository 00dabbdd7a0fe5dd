/*
 * Holds, as public fields, a dropped node with its channel type data, grid coordinates and two
 * parent nodes; only the two parent fields can be reassigned after construction.
 */
package se.ixtetia.wmultra.ui.grid;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

class ChainObject {
	public final String[] channelTypes;
	public final int pbChannelType;
	public final TreeObjectNode droppedNode;
	public TreeObjectNode prevParent;
	public TreeObjectNode currentParent;
	public final int x;
	public final int y;

	/**
	 * Parameter order puts currentParent before prevParent, the reverse of the field order.
	 */
	public ChainObject(String[] channelTypes, int pbChannelType, TreeObjectNode droppedNode, TreeObjectNode currentParent, TreeObjectNode prevParent, int x, int y) {
		this.channelTypes = channelTypes;
		this.pbChannelType = pbChannelType;
		this.droppedNode = droppedNode;
		this.prevParent = prevParent;
		this.currentParent = currentParent;
		this.x = x;
		this.y = y;
	}

}
