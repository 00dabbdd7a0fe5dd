/*
 * Selected input image: fills the selection colour first, then draws the normal input over it.
 */
package se.ixtetia.wmultra.component.image.IOIn;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class IOInSelectedImage extends IOInImage
{
    @Override
    public void draw(Graphics2D theGraphics2D)
    {
        theGraphics2D.setColor(itsSelectedColor);
        if (isAttached)
        {
            // When attached, the highlight covers width by height below the delta y. When
            // detached, it also spans both offsets.
            theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, 0, 0));
        }
        else
        {
            theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos , 0, 0));
        }
        super.draw(theGraphics2D);
    }
}
