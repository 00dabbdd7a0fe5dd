/*
 * Fills the invalid background before super.draw, so the group symbol is painted on top. In the
 * attached case the box starts at itsXPos, adding only the y offset.
 */
package se.ixtetia.wmultra.component.image.alarmGroup;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class AlarmGroupInvalidImage extends AlarmGroupImage {

	@Override
	public void draw(Graphics2D theGraphics2D) {
		theGraphics2D.setColor(itsInvalidBackgroundColor);

		if (isAttached) {
			theGraphics2D.fill(
					new RoundRectangle2D.Double(
							itsXPos,
							itsYPos + itsDeltaYPos,
							itsWidth,
							itsHeight, 0.0, 0.0));
		}
		else {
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
