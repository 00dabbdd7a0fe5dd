/*
 * Draws only the translucent ghost fill and ghost border of an application box, using unscaled
 * model coordinates and the shared corner size. It does not call the parent draw, so no text,
 * line, image or icon appears.
 */
package se.ixtetia.wmultra.component.image.application;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ApplicationGhostImage extends ApplicationImage
{
	public ApplicationGhostImage( final String theType )
	{
		super(theType);
	}

	@Override
	public void draw(Graphics2D g2) 
	{
		g2.setColor( itsMainGhostColor );
		g2.setStroke( new BasicStroke( itsBorderWidth ) );
		g2.fill(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, CORNER_SIZE, CORNER_SIZE));
		g2.setColor( itsBorderGhostColor );
		g2.draw(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, CORNER_SIZE, CORNER_SIZE));
	}
}
