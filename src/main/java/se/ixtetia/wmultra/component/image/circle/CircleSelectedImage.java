/*
 * Paints a circle over a selection-colour fill that covers the position plus the delta offsets and
 * the size.
 */
package se.ixtetia.wmultra.component.image.circle;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class CircleSelectedImage extends CircleImage {

	/**
	 * Constructor
	 */
	public CircleSelectedImage() {
		super();
	}

	/**
	 * Final, so subclasses keep the fill-then-circle order.
	 */
	@Override
	public final void draw(Graphics2D theGraphics2D) {
		theGraphics2D.setColor(itsSelectedColor);
		theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, 
				itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
		super.draw(theGraphics2D);
	}

}
