/*
 * Digital connection point, drawn as a small grey square with a darker outline.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

public class DigitalConnectionPointImage extends ConnectionPointImage
{
    public DigitalConnectionPointImage()
    {
        itsWidth = 6;
        itsHeight = 6;
        // Click margin for this point, inherited from the base image.
        itsClickBuffer = 5;
        itsMainColor = new Color(102, 102, 102);
        itsBorderColor = new Color(72, 72, 72);
    }
    @Override
    public void draw(Graphics2D g2)
    {
        super.draw(g2);
        g2.setColor(itsMainColor);
        // The fill and the outline use the same rectangle at base plus delta. With itsXPos 10 and
        // no delta, the square spans x 10 to 16.
        g2.fill(new Rectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight));
        g2.setColor(itsBorderColor);
        g2.draw(new Rectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight));
    }
}
