/*
 * Marks a constant as invalid by filling a backdrop in the invalid background colour before the
 * normal constant drawing.
 */
package se.ixtetia.wmultra.component.image.constant;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ConstantInvalidImage extends ConstantImage
{
    public ConstantInvalidImage()
    {
    }

    @Override
    public void draw(Graphics2D theGraphics2D)
    {
	theGraphics2D.setColor(itsInvalidBackgroundColor);
	if (isAttached)
	{
	    // When attached, only the box area itself is covered, starting at itsXPos rather than at
	    // the X offset.
	    theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, 0, 0));
	}
	else
	{
	    // When unattached, the backdrop spans from the origin across the box and both offsets.
	    theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
	}
	super.draw(theGraphics2D);
    }
}
