/*
 * A grid point for an A* style path search, also able to paint itself. Each node keeps its x/y
 * position, up to four neighbour links and the flags that allow them, the search's running costs,
 * and a parent link back toward the start. compareTo orders nodes by the sum of their cost fields
 * plus itsNodeCost, so a priority queue of nodes polls the cheapest first. draw paints the segment
 * from a node to its parent, adding quarter arcs where that segment touches the start or the end.
 * drawDirection paints short ticks toward each allowed neighbour, scaled by
 * GridController.itsZoomFactor.
 */
package se.ixtetia.wmultra.util;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.util.ArrayList;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_controllers.GridController;

public class AStarNode implements Comparable<AStarNode>
{
    
    /**
     * Both default line counts are above zero, so a fresh node passes the search's check that
     * either count is positive before it is queued.
     */
    public static final int NUM_OF_VERTICAL_LINES = 3;
    public static final int NUM_OF_HORIZONTAL_LINES = 5;
    /**
     * A cost of 0 also picks the thin grey or black style in drawDirection.
     */
    public static final int DEFAULT_NODE_COST = 0;
    public int y;
    public int x;
    /**
     * Null marks the start of a path; the search sets it while expanding nodes. Following it from
     * the goal gives the route in reverse, and draw and toString read it.
     */
    public AStarNode itsParent = null;
    public int itsNumOfVerticalLines = NUM_OF_VERTICAL_LINES;
    public int itsNumOfHorizontalLines = NUM_OF_HORIZONTAL_LINES;
    /**
     * This is an int, not a flag: the search adds its value straight into the step cost, and
     * drawDirection prints it after "o:".
     */
    public int isOccupiedByComponent = 0;


    /**
     * Links are set through setNeighbor, and each one counts only while its matching isXAvailiable
     * flag is true.
     */
    public AStarNode itsNAStarNode;
    public AStarNode itsSAStarNode;
    public AStarNode itsWAStarNode;
    public AStarNode itsEAStarNode;

    /**
     * itsCostFromStart and itsEstimatedCostToGoal are overwritten by the search;
     * itsTotalDistanceTraveled starts at 1 and is added into every total used by compareTo.
     */
    public float itsCostFromStart = 0;
    public float itsEstimatedCostToGoal = 0;
    public float itsTotalDistanceTraveled = 1;
    /**
     * These two flags choose which ends of the parent segment draw paints as arcs instead of a
     * plain line.
     */
    public boolean intersectsStart = false;
    public boolean intersectsEnd = false;
    public enum NEIGHBOUR_NODE
    {
        NORTH, SOUTH, WEST, EAST
    }
    /**
     * Added to the priority in compareTo, and selects the colour in drawDirection: 0 grey or
     * black, 1 blue, 2 green, anything else red.
     */
    public int itsNodeCost = DEFAULT_NODE_COST;
    /**
     * All four flags start false, so getNeighbors returns an empty list, even with links set,
     * until a flag is turned on.
     */
    public boolean isNAvailiable = false;
    public boolean isSAvailiable = false;
    public boolean isWAvailiable = false;
    public boolean isEAvailiable = false;

    public AStarNode(int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    @Override
    public AStarNode clone()
    {
        AStarNode aNode = new AStarNode(x, y);
        
        if(this.itsParent != null)
        {
           // The parent copy is a fresh node whose own parent is null, so a clone can be followed
           // back only one step.
           aNode.itsParent = new AStarNode(this.itsParent.x, this.itsParent.y);
           aNode.itsParent.itsNumOfVerticalLines = this.itsParent.itsNumOfVerticalLines;
           aNode.itsParent.itsNumOfHorizontalLines = this.itsParent.itsNumOfHorizontalLines;
        }
        
        aNode.isOccupiedByComponent = this.isOccupiedByComponent;
        aNode.itsNumOfVerticalLines = this.itsNumOfVerticalLines;
        aNode.itsNumOfHorizontalLines = this.itsNumOfHorizontalLines;
        return aNode;

    }
    
    public int compareTo(AStarNode theOtherObject)
    {
        AStarNode anAN = theOtherObject;
        // The float totals are compared directly, so totals less than 1 apart still order.
        // For example, 3.7 vs 3.2 gives 1.
        return Float.compare(getCost() + itsNodeCost, anAN.getCost() + anAN.itsNodeCost);
    }

    /**
     * Returns the cost to traverse this node == itsCostFromStart + itsEstimatedCostToGoal + itsTotalDistanceTraveled
     */
    private float getCost()
    {
        return itsCostFromStart + itsEstimatedCostToGoal + itsTotalDistanceTraveled;
    }

    /**
     * NaN fails both comparisons and returns 0.
     */
    public static int sign(float v)
    {
        return v > 0 ? 1 : v < 0 ? -1 : 0;
    }

    /**
     * Used by the search as the step cost to a neighbour, so the step costs the straight-line
     * distance in grid units.
     */
    public float getCost(AStarNode theNode)
    {
        return getEstimatedCost(theNode);
    }

    /**
     * For example, from (0,0) to (3,4): dx = -3 and dy = -4, and sqrt(9 + 16) gives 5.
     */
    public float getEstimatedCost(AStarNode theNode)
    { 
        double dx = x - theNode.x;
        double dy = y - theNode.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    private double fastSQRT(double n)
    {
        double a = n;
        double x = 1;
        for (int i = 0; i < n; i++)
        {
            x = 0.5 * (x + a / x);
        }
        return x;
    }
    
    /**
     * 1 is north, 2 south, 3 west and 4 east. Any other value is ignored without error, and
     * passing null clears that link.
     */
    public void setNeighbor(int thePos, AStarNode theStarNode)
    {
        switch (thePos)
        {
            case 1:
                itsNAStarNode = theStarNode;
                break;
            case 2:
                itsSAStarNode = theStarNode;
                break;
            case 3:
                itsWAStarNode = theStarNode;
                break;
            case 4:
                itsEAStarNode = theStarNode;
                break;
        }
    }

    /**
     * @return a list containing the neighbors that are set and available, in the order EAST, WEST, SOUTH, NORTH
     */
    public List<AStarNode> getNeighbors()
    {
        List<AStarNode> aList = new ArrayList<AStarNode>();

        if (isEAvailiable && itsEAStarNode != null)
        {
            aList.add(itsEAStarNode);
        }

        if (isWAvailiable && itsWAStarNode != null)
        {
            aList.add(itsWAStarNode);
        }

        if (isSAvailiable && itsSAStarNode != null)
        {
            aList.add(itsSAStarNode);
        }

        if (isNAvailiable && itsNAStarNode != null)
        {
            aList.add(itsNAStarNode);
        }

        return aList;
    }

    /**
     * A node at (3,4) whose parent is at (3,5) prints "(3,4):(3,5)".
     */
    public String toString()
    {
        if (itsParent != null)
        {
            return "(" + x + "," + y + "):(" + itsParent.x + "," + itsParent.y + ")";
        }

        return "(" + x + "," + y + ")";
    }

    /**
     * Only draw uses this stroke; drawDirection sets its own stroke each time.
     */
    private Stroke itsStroke = new BasicStroke(1.0f);

    public void setStroke(Stroke theStroke)
    {
        itsStroke = theStroke;
    }

    /**
     * Coordinates are used unscaled here, unlike drawDirection. Nothing is drawn without a parent.
     * When either intersect flag is set but both ends share the same y, no branch draws anything.
     */
    public void draw(Graphics theGraphics)
    {

        // The cast throws ClassCastException if the Graphics is not a Graphics2D.
        Graphics2D g2 = (Graphics2D) theGraphics;
        g2.setStroke(itsStroke);

        if (itsParent != null)
        {
            if (intersectsStart == false && intersectsEnd == false)
            {
                g2.drawLine(this.x, this.y, this.itsParent.x, this.itsParent.y);
            } 
            else
            {
                // If points are not in a straight line
                if (this.y != this.itsParent.y)
                {

                    // Parents Y is below this nodes Y
                    if (this.y > this.itsParent.y)
                    {

                        // If a obstacle is in both the S and the N
                        if (intersectsStart && intersectsEnd)
                        {
                            // Each drawArc is a radius-4 quarter circle centred on a point; the ±4
                            // line ends meet the arc ends. For parent (10,20) and node (10,40):
                            // the arc spans from the parent's left around to (10,24), the line
                            // runs from (10,24) to (10,36), and the node arc runs from (10,36) to
                            // (6,40).
                            g2.drawArc(itsParent.x - 4, itsParent.y - 4,
                                8, 8, 180, 90);
                            g2.drawLine(itsParent.x, itsParent.y + 4, x, y - 4);
                            g2.drawArc(x - 4, y - 4, 8,
                                8, 90, 90);
                        }

                        // If a obstacle is in the S
                        else if (intersectsStart)
                        {
                            // Only the parent end is curved here; the line ends exactly at the
                            // node.
                            g2.drawLine(itsParent.x, itsParent.y + 4, x, y);
                            g2.drawArc(itsParent.x - 4, itsParent.y - 4,
                                8, 8, 180, 90);
                        }

                        // If a obstacle is in the N
                        else if (intersectsEnd)
                        {
                            // Only the node end is curved; the line starts exactly at the parent.
                            g2.drawLine(itsParent.x, itsParent.y, x, y - 4);
                            g2.drawArc(x - 4, y - 4, 8,
                                8, 90, 90);
                        }

                    }

                    // Parents Y is above this nodes Y
                    else
                    {

                        // If a obstacle is in both the S and the N
                        if (intersectsStart && intersectsEnd)
                        {
                            // This mirrors the case above with the node having the smaller y: the
                            // node arc ends at (x, y+4) and the parent arc starts at (px, py-4).
                            g2.drawArc(x - 4, y - 4, 8,
                                8, 180, 90);
                            g2.drawLine(x, y + 4, itsParent.x, itsParent.y - 4);
                            g2.drawArc(itsParent.x - 4, itsParent.y - 4, 8,
                                8, 90, 90);
                        }

                        // If a obstacle is in the S
                        else if (intersectsStart)
                        {
                            // Start flag only: the arc sits at the parent, as in the other branch.
                            g2.drawLine(x, y, itsParent.x, itsParent.y - 4);
                            g2.drawArc(itsParent.x - 4, itsParent.y - 4,
                                8, 8, 90, 90);
                        }

                        // If a obstacle is in the N
                        else if (intersectsEnd)
                        {
                            // End flag only: the arc sits at the node.
                            g2.drawLine(x, y + 4, itsParent.x, itsParent.y);
                            g2.drawArc(x - 4, y - 4, 8,
                                8, 180, 90);
                        }

                    }

                }

            }
             
            
            
        }
    }
    
    /**
     * A tick's direction comes from where the neighbour actually lies, not from its N/S/W/E slot.
     * A neighbour offset on both axes gets two ticks.
     */
    public void drawDirection(Graphics theGraphics, boolean light, boolean drawNumbers)
    {

        Graphics2D aGraphics2D = (Graphics2D) theGraphics;
        // The hint is set on the caller's Graphics and stays in effect after this method returns.
        aGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        
        switch(itsNodeCost)
        {
            case 0:
                if(light)
                {
                    aGraphics2D.setColor(new Color(175, 175, 175));   
                }
                else
                {
                    aGraphics2D.setColor(new Color(0, 0, 0));
                }
                aGraphics2D.setStroke(new BasicStroke(1.0f));
                break;
            case 1:
                aGraphics2D.setColor(new Color(0, 0, 255));
                aGraphics2D.setStroke(new BasicStroke(2.0f));
                break;
            case 2:
                aGraphics2D.setColor(new Color(0, 255, 0));
                aGraphics2D.setStroke(new BasicStroke(2.0f));
                break;   
            default:
                aGraphics2D.setColor(new Color(255, 0, 0));
                aGraphics2D.setStroke(new BasicStroke(2.0f));
                break;   
        }
        
        // For example, with a zoom factor of 10, a node at x = 7 is drawn at pixel 70.
        final int xPos = this.x * GridController.itsZoomFactor;
        final int yPos = this.y * GridController.itsZoomFactor;
        
        // Each tick is 3 pixels long from the node's centre.
        final int aLength = 3;
        
        if(this.itsNAStarNode != null && this.isNAvailiable)
        {
            if(this.itsNAStarNode.y > this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
            }
            
            if(this.itsNAStarNode.y < this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
            }
            
            if(this.itsNAStarNode.x > this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
            }
            
            if(this.itsNAStarNode.x < this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
            }
        }
        
        
        if(this.itsSAStarNode != null && this.isSAvailiable)
        {
            if(this.itsSAStarNode.y > this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
            }
            
            if(this.itsSAStarNode.y < this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
            }
            
            if(this.itsSAStarNode.x > this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
            }
            
            if(this.itsSAStarNode.x < this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
            }
        }
        
        if(this.itsWAStarNode != null && this.isWAvailiable)
        {
            if(this.itsWAStarNode.y > this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
            }
            
            if(this.itsWAStarNode.y < this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
            }
            
            if(this.itsWAStarNode.x > this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
            }
            
            if(this.itsWAStarNode.x < this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
            }
        }
        
        
        if(this.itsEAStarNode != null && this.isEAvailiable)
        {
            if(this.itsEAStarNode.y > this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos + aLength);
            }
            
            if(this.itsEAStarNode.y < this.y)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos, yPos - aLength);
            }
            
            if(this.itsEAStarNode.x > this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos + aLength, yPos);
            }
            
            if(this.itsEAStarNode.x < this.x)
            {
                aGraphics2D.drawLine(xPos, yPos, xPos - aLength, yPos);
            }
        }
        
        if(drawNumbers)
        {
            // The three labels sit 15 pixels right of the node and 25, 35 and 45 pixels below it.
            aGraphics2D.drawString("v:" + this.itsNumOfVerticalLines, xPos + 15, yPos + 25);
            aGraphics2D.drawString("h:" + this.itsNumOfHorizontalLines, xPos + 15, yPos + 35);
            aGraphics2D.drawString("o:" + this.isOccupiedByComponent, xPos + 15, yPos + 45);
        }

    }

}
