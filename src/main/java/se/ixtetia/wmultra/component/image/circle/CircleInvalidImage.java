/*
 * A circle drawn in a flat invalid colour over an invalid-state background that covers its whole
 * footprint.
 */
package se.ixtetia.wmultra.component.image.circle;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class CircleInvalidImage extends CircleImage {

	
	/**
	 * Constructor
	 */
	public CircleInvalidImage() {
		// Using the same colour at both ends turns the gradient fill into a solid one.
		itsGradientStart = itsInvalidColor;
		itsGradientStop = itsInvalidColor;
	}

	/**
	 * Final, so subclasses cannot drop the background fill.
	 */
	@Override
	public final void draw(Graphics2D theGraphics2D) {
		theGraphics2D.setColor(itsInvalidBackgroundColor);
		theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, 
				itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
		super.draw(theGraphics2D);
	}

}
