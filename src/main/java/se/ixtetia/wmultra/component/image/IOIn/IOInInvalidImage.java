/*
 * Invalid input image: fills the invalid background first, then draws the normal input over it.
 */
package se.ixtetia.wmultra.component.image.IOIn;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class IOInInvalidImage extends IOInImage
{
    @Override
    public void draw(Graphics2D theGraphics2D)
    {
        theGraphics2D.setColor(itsInvalidBackgroundColor);
        if (isAttached)
        {
            // When attached, only the width by height area below the delta y is filled. Otherwise
            // the fill covers the base position plus both offsets.
            theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, 0, 0));
        }
        else
        {
            theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos , 0, 0));
        }

        super.draw(theGraphics2D);
    }
}
