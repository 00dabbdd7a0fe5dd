package se.ixtetia.wmultra.component.image.IOOut;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * This class is used to display an invalid IOOutImage, extends IOOutImage
 * 
 */
public class IOOutInvalidImage extends IOOutImage {

	@Override
	public void draw(Graphics2D theGraphics2D) {
		// The invalid background is filled before super.draw, so it lies under the symbol.
		theGraphics2D.setColor(itsInvalidBackgroundColor);

		if (isAttached) {
			theGraphics2D.fill(
					new RoundRectangle2D.Double(
							itsXPos + itsDeltaXPos,
							itsYPos + itsDeltaYPos,
							itsWidth,
							itsHeight, 0.0, 0.0));
		}
		else  {
			// Unattached, the fill covers the delta margin too, 80 by 60 with the defaults.
			theGraphics2D.fill(
					new RoundRectangle2D.Double(
							itsXPos,
							itsYPos,
							itsWidth + itsDeltaXPos,
							itsHeight + itsDeltaYPos, 0.0, 0.0));
		}

		super.draw(theGraphics2D);
	}
}
