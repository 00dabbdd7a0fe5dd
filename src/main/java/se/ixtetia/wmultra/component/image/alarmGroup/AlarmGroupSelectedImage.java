package se.ixtetia.wmultra.component.image.alarmGroup;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * This class is responsible to hold an image that represents a selected
 * Alarm Group in the editor. This class extends AlarmGroupImage.
 */
public class AlarmGroupSelectedImage extends AlarmGroupImage {

	@Override
	public void draw(Graphics2D theGraphics2D) {
		// The highlight is filled before super.draw, so it lies under the symbol.
		theGraphics2D.setColor(itsSelectedColor);

		if (isAttached) {
			theGraphics2D.fill(
					new RoundRectangle2D.Double(
							itsXPos,
							itsYPos + itsDeltaYPos,
							itsWidth,
							itsHeight, 0.0, 0.0));
		}
		else {
			// Unattached, the highlight covers the delta margin too, 80 by 60 with the defaults.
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
