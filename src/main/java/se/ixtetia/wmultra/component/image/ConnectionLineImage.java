/*
 * Draws a connection as a route of AStarNode steps and hit-tests points against that route. A
 * caller supplies the route with setLine. draw then gives every node a 1-pixel stroke and paints
 * it in the main colour, and isInside checks each node's segment box.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.util.List;

import se.ixtetia.wmultra.util.AStarNode;

public class ConnectionLineImage extends AbstractImage
{
    /**
     * Route nodes; may be null, in which case nothing is drawn and no point hits.
     */
    protected List<AStarNode> itsLine;

    @Override
    public void draw(Graphics2D g2)
    {
        super.draw(g2);
        g2.setColor(itsMainColor);
        if (itsLine != null)
        {
            for (AStarNode aNode : itsLine)
            {
                // The stroke is set on the node itself, so subclasses that reuse the same list
                // overwrite it on their own pass.
                aNode.setStroke(new BasicStroke(1.0f));
                aNode.draw(g2);
            }
        }
    }
    
    public void setLine(List<AStarNode> theLine)
    {
        itsLine = theLine;
    }
    
    public List<AStarNode> getLine()
    {
        return itsLine;
    }

    // Hit test against a narrow box around each segment from a node to its parent
    public boolean isInside(int x, int y)
    {
        int lX1 = 0, lX2 = 0, lY1 = 0, lY2 = 0;
        if (itsLine != null)
        {
            for (AStarNode aSN : itsLine)
            {
                AStarNode aP = aSN.itsParent;
                if (aP != null)
                {
                    // A node with the same x as its parent gets a vertical box 10 wide; otherwise
                    // the box is horizontal. For node (100,200), hits need 95<x<105 and 200<y<211,
                    // all comparisons strict.
                    if (aP.x == aSN.x)
                    {
                        lX1 = aSN.x - 5;
                        lX2 = aSN.x + 5;
                        lY1 = aSN.y;
                        lY2 = aSN.y + 11;
                    }
                    else
                    {
                        lX1 = aSN.x;
                        lX2 = aSN.x + 11;
                        lY1 = aSN.y - 5;
                        lY2 = aSN.y + 5;
                    }
                    if (x > lX1 && x < lX2 && y > lY1 && y < lY2)
                    {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
