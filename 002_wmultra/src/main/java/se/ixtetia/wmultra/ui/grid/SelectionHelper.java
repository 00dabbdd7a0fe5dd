/*
 * Hit-testing and selection over the current application's node tree: finding the node under a
 * point, selecting by rectangle, testing overlap, pushing covered objects downward and clearing
 * selection. Nested nodes whose type ends in "APPLICATION" are tested themselves, but their
 * children are not searched. Selection state lives in ObjectModel.INSTANCE.
 */
package se.ixtetia.wmultra.ui.grid;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class SelectionHelper {

	/**
	 * Adds to the selection without clearing it, unlike selectSingleNode.
	 */
	static void selectAdditionalNode(int x, int y) {
		// add to selected nodes
		final TreeObjectNode foundNode = findClickedNodeOrRoot(x, y, ObjectModel.INSTANCE.getCurrentApplication());
		if (foundNode != null) {
			foundNode.addClickedDOToSelected(x, y);
			ObjectModel.INSTANCE.addToSelectedNodes(foundNode);
		}
	}

	static TreeObjectNode selectSingleNode(int x, int y) {
		// Clears first, so clicking empty space leaves nothing selected and returns null.
		ObjectModel.INSTANCE.clearSelectedNodes();
		TreeObjectNode foundNode = findClickedNodeOrRoot(x, y, ObjectModel.INSTANCE.getCurrentApplication());
		if (foundNode != null) {
			foundNode.addClickedDOToSelected(x, y);
			ObjectModel.INSTANCE.setAsSelectedNodes(foundNode);
		}
		return foundNode;
	}

	private static TreeObjectNode findClickedNodeOrRoot(int x, int y, TreeObjectNode currentApplication) {
		TreeObjectNode foundNode = findClickedNode(currentApplication, x, y);
		// no sub node clicked, check if root is clicked
		if (foundNode == null && currentApplication.isADOClicked(x, y, false)) {
			foundNode = currentApplication;
		}
		return foundNode;
	}

	private static TreeObjectNode findClickedNode(TreeObjectNode subTree, int x, int y) {
		// Depth-first in child order: a child is hit-tested before its descendants, and the first
		// hit is returned.
		for (TreeObjectNode child : Collections.list(subTree.getChildren())) {
			if (child.isADOClicked(x, y, false)) {
				return child;
			}
			if (child.getType().endsWith("APPLICATION")) {
				continue;
			}
			TreeObjectNode foundNode = findClickedNode(child, x, y);
			if (foundNode != null) {
				return foundNode;
			}
		}
		return null;
	}

	/**
	 * Searches for all childs inside a rectangle and adds them to the selected list.
	 */
	static List<TreeObjectNode> selectNodesIn(final TreeObjectNode theParent, final Rectangle theRectangle) {
		final List<TreeObjectNode> aNodeList = new ArrayList<>();

		final Enumeration<TreeObjectNode> anEnum = theParent.getChildren();
		while (anEnum.hasMoreElements()) {
			final TreeObjectNode aNode = anEnum.nextElement();
			// Descendants are collected before the node itself, so children come before their
			// parent in the list.
			if (!aNode.getType().endsWith("APPLICATION")) {
				aNodeList.addAll(selectNodesIn(aNode, theRectangle));
			}
			if (aNode.addInsideToSelected(theRectangle)) {
				aNodeList.add(aNode);
				ObjectModel.INSTANCE.addToSelectedNodes(aNodeList);
			}
		}
		return aNodeList;
	}

	static boolean isSelectedNodesOntopAnotherNode() {
		boolean isOntop = false;
		for (TreeObjectNode selectedNode : ObjectModel.INSTANCE.getSelectedNodes()) {
			// Uses |= so every selected node is checked without stopping early.
			isOntop |= isNodeOntopOfAnotherNode(selectedNode, ObjectModel.INSTANCE.getCurrentApplication());
		}
		return isOntop;
	}

	private static boolean isNodeOntopOfAnotherNode(TreeObjectNode node, TreeObjectNode subTree) {
		boolean isOntop = false;
		for (TreeObjectNode otherNode : subTree.getChildrenTreeNodes()) {
			if (node.isOntopOff(otherNode)) {
				isOntop = true;
			} else if (!otherNode.getType().endsWith("APPLICATION")) {
				// The recursive result replaces isOntop, and the loop breaks on the first true.
				isOntop = isNodeOntopOfAnotherNode(node, otherNode);
			}
			if (isOntop) {
				break;
			}
		}
		return isOntop;
	}

	static void moveDOsDown(final DrawableObject theDO) {
		if (theDO == null) {
			return;
		}
		final List<DrawableObject> aTONList = getAllCoveredDOs(theDO, ObjectModel.INSTANCE.getCurrentApplication());
		// place every covered object below theDO, then push its own covered objects down
		aTONList.forEach(aDObject -> {
			if (aDObject instanceof Application) {
				final ApplicationNode anAppNode = (ApplicationNode) ((Application)aDObject).getParentNode();
				// New y is theDO's y plus deltaY plus height plus 59; for y 100, delta 0 and
				// height 40 that gives 199. Applications are moved through their node.
				anAppNode.setPos(aDObject.getXPos(), theDO.getYPos() + theDO.getDeltaYPos() + theDO.getHeight() + 59);
			} else {
				aDObject.setPos(aDObject.getXPos(), theDO.getYPos() + theDO.getDeltaYPos() + theDO.getHeight() + 59);
			}
			// Recurses, so anything the moved object now covers is pushed below it in turn.
			moveDOsDown(aDObject);
		});
	}

	private static List<DrawableObject> getAllCoveredDOs(final DrawableObject theDO, final TreeObjectNode theParent) {
		final List<DrawableObject> aNodeList = new ArrayList<>();
		// Only the direct children of theParent are asked for covered objects.
		theParent.getChildrenTreeNodes().forEach(aNode -> aNodeList.addAll(aNode.getCoveredDoList(theDO)));
		return aNodeList;
	}

	static void deselectEverything() {
		// The depth-first enumeration includes the root application, which the equals check below
		// skips.
		final Enumeration<?> anEnum = ObjectModel.INSTANCE.getCurrentApplication().depthFirstEnumeration();
		final ApplicationNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();
		while (anEnum.hasMoreElements()) {
			final TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
			// do not change current application
			if (!anObject.equals(aCurrentApplication)) {
				anObject.setDefault();
				anObject.clearSelected();
				anObject.clearSelectedConnections();
			}
		}
	}

	static boolean mouseHitSelectedObjects(final int x, final int y) {
		// Only already-selected nodes are hit-tested, and the first hit returns true.
		for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
			if (aNode.isADOClicked(x, y, false)) {
				return true;
			}
		}
		return false;
	}
}
