/*
 * Static helpers for wiring two tree nodes together: they build a connection line from the nodes'
 * index and identifier, test whether both selected connection points are inputs or both are
 * outputs, detect loops through a point's parent IO object, and remove the line already attached
 * to an input point.
 */
package se.ixtetia.wmultra.ui.grid;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class ConnectionHelper {

	static ConnectionLineNode createConnectionLine(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {

			// create line
			AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("CONNECTION_LINE");
			// The cast requires the factory to return a ConnectionLineNode for this identifier;
			// any other type throws ClassCastException.
			ConnectionLineNode aConnectionLine = (ConnectionLineNode) aFactory.createNodeByIdentifier("CONNECTION_LINE");

			// add link to this line
			aConnectionLine.setTargetIndex(theSecondConnectionNode.getIndex());
			aConnectionLine.setTargetIdentifier(theSecondConnectionNode.getIdentifier());
			aConnectionLine.setSourceIndex(theFirstConnectionNode.getIndex());
			aConnectionLine.setSourceIdentifier(theFirstConnectionNode.getIdentifier());

			aFactory.addDrawableObject(aConnectionLine, true); // add to tree
			return aConnectionLine;
	}

	/**
	 * Check for any loops in input connection
	 */
	static boolean checkForLoop(TreeObjectNode node) {
		// A null node counts as having no loop.
		if (node == null)
			return false;
		// Only the first selected drawable object is examined; if it is not a ConnectionPoint, the
		// result is false.
		if (node.getSelectedDOs().size() > 0) {
			DrawableObject drawableObject = node.getSelectedDOs().get(0);
			if (drawableObject instanceof ConnectionPoint){
				// The cast assumes the point's connection parent is an IOObject.
				IOObject parentDo = (IOObject)((ConnectionPoint) drawableObject).getConnectionParent();
				return parentDo.checkForLoop();
			}
		}
		return false;
	}

	static boolean isBothInputs(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
		// Both nodes must have a selected connection that is a ConnectionPoint, or this throws.
		ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
		ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();

		return aFirstCP.isInput() && aSecondCP.isInput() ? true: false;
	}

	static boolean isBothOutputs(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
		ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
		ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();

		return aFirstCP.isOutput() && aSecondCP.isOutput() ? true: false;
	}

	static void removeExistingconnectionLines(TreeObjectNode firstNode, TreeObjectNode secondNode) {
		ConnectionPoint firstCp = (ConnectionPoint) firstNode.getSelectedConnection();
		ConnectionPoint secondCp = (ConnectionPoint) secondNode.getSelectedConnection();
		// At most one line is removed: the first point's if it is an input, otherwise the
		// second's; if neither is an input, nothing changes.
		if (firstCp.isInput()) {
			removeLine(firstCp);
		} else if (secondCp.isInput()) {
			removeLine(secondCp);
		}
	}

	private static void removeLine(ConnectionPoint connectionPoint) {
		ConnectionLine connectionLine = connectionPoint.getConnectionLine();
		// A null line means the point is unconnected. Otherwise the line's parent node is removed
		// from the model, not just the drawable.
		if (connectionLine != null) {
			ObjectModel.INSTANCE.removeNode(connectionLine.getParentNode());
		}
	}

}
