/*
 * Connection line for an invalid link, drawn in the invalid colour.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.BasicStroke;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.util.AStarNode;

public class ConnectionLineInvalidImage extends ConnectionLineImage
{
    public ConnectionLineInvalidImage() {
        // Setting the main colour here makes the inherited draw pass use the invalid colour too.
        itsMainColor = itsInvalidColor;
    }

    @Override
    public void draw(Graphics2D g2)
    {
        // After the superclass pass, the nodes are painted again with the invalid colour set
        // explicitly.
        super.draw(g2);
        g2.setColor(itsInvalidColor);
        if (itsLine != null)
        {
            for (AStarNode aNode : itsLine)
            {
                aNode.setStroke(new BasicStroke(1.0f));
                aNode.draw(g2);
            }
        }
        
    }
}
