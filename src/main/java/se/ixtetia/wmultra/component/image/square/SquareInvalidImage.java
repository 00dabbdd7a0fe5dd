/*
 * Shows an invalid square as a flat invalid-coloured box over an invalid-background backdrop.
 */
package se.ixtetia.wmultra.component.image.square;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class SquareInvalidImage extends SquareImage
{
    public SquareInvalidImage()
    {
	// Setting both gradient ends to the same colour makes the fill a single flat colour.
	itsGradientStart = itsInvalidColor;
	itsGradientStop = itsInvalidColor;
    }

    @Override
    public void draw(Graphics2D g2)
    {
	g2.setColor(itsInvalidBackgroundColor);
	// The backdrop covers the box plus both offsets, and the square is drawn over it.
	g2.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
	super.draw(g2);
    }
}
