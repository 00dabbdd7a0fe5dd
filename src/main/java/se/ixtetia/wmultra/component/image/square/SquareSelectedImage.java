/*
 * Highlights a selected square by filling a selected-colour backdrop under it.
 */
package se.ixtetia.wmultra.component.image.square;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class SquareSelectedImage extends SquareImage
{

    @Override
    public void draw(Graphics2D g2)
    {
	g2.setColor(itsSelectedColor);
	// The backdrop spans the box and both offsets, 80×60 with the defaults.
	g2.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
	super.draw(g2);
    }
}
