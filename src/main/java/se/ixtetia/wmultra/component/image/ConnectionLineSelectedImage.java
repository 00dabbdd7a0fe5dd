/*
 * Selected connection line, drawn with a thicker stroke over the normal rendering.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import se.ixtetia.wmultra.util.AStarNode;

public class ConnectionLineSelectedImage extends ConnectionLineImage
{
    @Override
    public void draw(Graphics2D g2)
    {
        super.draw(g2);
        // Antialiasing is off and a butt-capped 1-pixel stroke is set on g2 after the base pass.
        // Each node is then redrawn with a 2-pixel stroke, which overwrites the 1-pixel stroke the
        // base pass left on it.
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
        g2.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, null, 0.0f));
        if (itsLine != null)
        {
            for (AStarNode aNode : itsLine)
            {
                aNode.setStroke(new BasicStroke(2.0f));
                aNode.draw(g2);
            }
        }
    }
}
