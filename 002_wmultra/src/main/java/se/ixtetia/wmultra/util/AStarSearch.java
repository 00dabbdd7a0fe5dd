package se.ixtetia.wmultra.util;

import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class AStarSearch{

    /**
     * Walks parent links from the goal and clones each node. The loop stops at the node with no
     * parent, which findPath makes the start, and the start is then added once at the front.
     */
    protected List<AStarNode> constructPath(AStarNode theStartNode, AStarNode theGoalNode){

        LinkedList<AStarNode> path = new LinkedList<AStarNode>();
        
        while(theGoalNode.itsParent != null){
            
            path.addFirst(theGoalNode.clone());
            theGoalNode = theGoalNode.itsParent;
        }

        path.addFirst(theStartNode.clone());

        return path;
    }
    
    
    /**
     * Returns null when the open list empties without reaching the goal. Since equals is not
     * overridden, the goal must be the same instance as a node in the grid. Parent and cost fields
     * are written on every node reached, and only the start is reset first.
     */
    public final List<AStarNode>  findPath(AStarNode theStartNode, AStarNode theGoalNode){
        PriorityQueue<AStarNode> anOpenList = new PriorityQueue<AStarNode>();
        // Only contains, add and remove are used here, and on a PriorityQueue contains and remove
        // scan linearly.
        PriorityQueue<AStarNode> aClosedList = new PriorityQueue<AStarNode>();
 
        theStartNode.itsCostFromStart = 0;
        theStartNode.itsEstimatedCostToGoal = theStartNode.getEstimatedCost(theGoalNode);
        theStartNode.itsParent = null;
        anOpenList.add(theStartNode);
        
        while (anOpenList.size() > 0){
        
            AStarNode node = anOpenList.poll();
            
            if (node.equals(theGoalNode)){
            
                return constructPath(theStartNode, theGoalNode);
            }
            
            List<AStarNode> neighbors = node.getNeighbors();
            
            for (int i = 0; i < neighbors.size(); i++){
            
                AStarNode aNeighborNode = neighbors.get(i);
                final boolean isOpen = anOpenList.contains(aNeighborNode);
                final boolean isClosed = aClosedList.contains(aNeighborNode);
                // The cost of the current node, plus distance, plus turn penalty, plus the current
                // node's own cost and occupancy. For example, 10 + 1 + 4 + 1 + 0 = 16 for a
                // one-step turn.
                final float aCostFromStart = node.itsCostFromStart + node.getCost(aNeighborNode) + isStraightLine(node, aNeighborNode) + node.itsNodeCost + node.isOccupiedByComponent;

                // Nodes already on the open and closed sets with a lower cost from start will
                // defer the following block of code from executing.
                if (!(isOpen || isClosed) || (aCostFromStart <= aNeighborNode.itsCostFromStart)){
                
                    // Take it out of the open list before its priority key changes
                    if (isOpen){
                    
                        anOpenList.remove(aNeighborNode);
                    }
                    
                    aNeighborNode.itsParent = node;
                    aNeighborNode.itsCostFromStart = aCostFromStart;
                    aNeighborNode.itsEstimatedCostToGoal = aNeighborNode.getEstimatedCost(theGoalNode);
                    
                    // If this node is on the closed list, remove it.
                    // We've found a better route to it.
                    if (isClosed){
                    
                        aClosedList.remove(aNeighborNode);
                    }
                    
                    // Add this node to the open list for consideration
                    if (isOpen ||
                            (
                            (aNeighborNode.itsNumOfHorizontalLines > 0)
                            ||
                            (aNeighborNode.itsNumOfVerticalLines > 0)
                            )
                       
                    ){
                    
                        anOpenList.add(aNeighborNode);
                    }

                }

            }

            aClosedList.add(node);

        }
        
        return null;
    }

    // Extra cost for changing direction; 0 when the path continues in a straight line
    private float isStraightLine(AStarNode theParentNode, AStarNode theNode)
    {
        // Compares the next node with the grandparent. For example, (0,0) → (1,0) → (2,0) shares y
        // and costs 0. The start has no parent, so its first step always costs 4.
        if(theParentNode.itsParent != null) 
        {
            if(theNode.x == theParentNode.itsParent.x)
            {
                return 0;
            }
            else if(theNode.y == theParentNode.itsParent.y)
            {
                return 0;
            }
        }

        return 4;       
    }
    
}
