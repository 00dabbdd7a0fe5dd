package se.ixtetia.wmultra.util;

import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

/**
 * A star AStarSearch.
 *
 */
public class AStarSearch {
	/**
	 * Follows parent links back from the goal and returns clones ordered from start to goal. The
	 * start node is added on its own because its parent is cleared in findPath.
	 */
	protected List constructPath(AStarNode start, AStarNode theGoalNode) {
		LinkedList path = new LinkedList();
		while (theGoalNode.itsParent != null) {
			path.addFirst(theGoalNode.clone());
			theGoalNode = theGoalNode.itsParent;
		}
		path.addFirst(start.clone());
		return path;
	}

	public final List findPath(AStarNode theStartNode, AStarNode theGoalNode) {
		PriorityQueue anOpenList = new PriorityQueue();
		PriorityQueue aClosedList = new PriorityQueue();
		// Clearing the parent ends the walk in constructPath. Parent and cost values on all other
		// nodes stay from any earlier search.
		theStartNode.itsCostFromStart = 0;
		theStartNode.itsEstimatedCostToGoal = theStartNode.getEstimatedCost(theGoalNode);
		theStartNode.itsParent = null;

		anOpenList.add(theStartNode);

		while (anOpenList.size() > 0) {

			AStarNode node = (AStarNode) (anOpenList.poll());

			// AStarNode does not override equals, so this checks for the same object as the goal.
			if (node.equals(theGoalNode)) {
				return constructPath(theStartNode, theGoalNode);
			}

			List neighbors = node.getNeighbors();
			for (int i = 0; i < neighbors.size(); i++) {
				AStarNode aNeighborNode = (AStarNode)neighbors.get(i);

				boolean isOpen = anOpenList.contains(aNeighborNode);
				boolean isClosed = aClosedList.contains(aNeighborNode);

				// Step cost is the distance plus the turn penalty plus this node's cost and
				// occupancy. For example, a 10 px step that turns, with node cost 1 and no
				// occupancy, costs 10+4+1+0 = 15.
				float aCostFromStart = node.itsCostFromStart + node.getCost(aNeighborNode) + isStraightLine(node, aNeighborNode) + node.itsNodeCost + node.isOccupiedByComponent;
				// A node already seen keeps its route unless the new cost is lower or equal. On a
				// tie it is re-parented.
				if( ( isOpen  || isClosed)
						&& aCostFromStart > aNeighborNode.itsCostFromStart) {
					continue;
				}
				// The parent and costs are written before the blocked check, so blocked nodes
				// still get a parent.
				if (isOpen) {
					anOpenList.remove(aNeighborNode);
				}
				aNeighborNode.itsParent = node;
				aNeighborNode.itsCostFromStart = aCostFromStart;
				aNeighborNode.itsEstimatedCostToGoal = aNeighborNode
				.getEstimatedCost(theGoalNode);

				if (isClosed) {
					aClosedList.remove(aNeighborNode);
				}
				// check if it is not blocked
				if(aNeighborNode.itsNumOfHorizontalLines > 0||aNeighborNode.itsNumOfVerticalLines > 0) {
					// The queue orders a node only when it is added, so an open node is taken
					// out before its cost changes and added again here.
					anOpenList.add(aNeighborNode);
				}

			}

			aClosedList.add(node);
		}

		// Null means the goal cannot be reached from the start.
		return null;

	}

	private void printNodes(LinkedList theList) {
		for(Object obj : theList) {
			AStarNode an = (AStarNode)obj;
		}
	}

	/**
	 * Check if it is possible to go in a straight line.
	 * @param theParentNode - current node
	 * @param theNode - next node
	 * @return - cost for turning to certain direction
	 */
	private float isStraightLine(AStarNode theParentNode, AStarNode theNode) {
		// Going straight is free when the next node shares x or y with the grandparent. The first
		// step from the start always pays 4.
		if(theParentNode.itsParent != null) {
			if (theNode.x == theParentNode.itsParent.x) {
				return 0f;
			} else if (theNode.y == theParentNode.itsParent.y) {
				return 0f;
			}
		}
		return 4f;
	}

}
