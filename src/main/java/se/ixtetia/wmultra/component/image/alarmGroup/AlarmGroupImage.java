/*
 * Draws an alarm group: a 40 px line at half height from the delta offset, with the image at the
 * line's start, then its label and value.
 */
package se.ixtetia.wmultra.component.image.alarmGroup;

import java.awt.Color;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

/**
 * This class is used to display an Alarm Group
 * 
 */
public class AlarmGroupImage extends AbstractImage {

	public AlarmGroupImage() {
		itsMinHeight				= 20;
		itsWidth					= 40;
		itsHeight					= 40;
		itsDeltaXPos				= 40;
		itsDeltaYPos				= 20;
		itsMainColor				= new Color(198, 31, 29);
		itsBorderColor				= new Color(153, 24, 24);
		itsTextColor				= itsMainColor;
		itsConnectionColor			= itsMainColor;
		itsConnectionBorderColor	= itsBorderColor;
	}

	@Override
	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);

		//Draw line to the icon
		theGraphics2D.drawLine(
				itsXPos + itsDeltaXPos ,
				itsYPos + itsDeltaYPos + itsHeight/2,
				itsXPos + itsDeltaXPos + 40,
				itsYPos + itsDeltaYPos + itsHeight/2);
		//Draw icon
		theGraphics2D.drawImage(itsImage, null, itsXPos + itsDeltaXPos , itsYPos + itsDeltaYPos + itsHeight/2 - 5);

		// When attached, the text is right-aligned 5 px left of itsXPos, with the value further
		// left past the text width. Otherwise the text is centred above the symbol and the value
		// below it.
		if (isAttached) {
			itsTextAlignment = TEXT_ALIGN.RIGHT;
			//Align right
			drawText(theGraphics2D, itsXPos -5, itsYPos + itsDeltaYPos + 7);
			// The value is shown as an int, so any fractional part is dropped.
			drawValue(theGraphics2D, "" + (int) itsValue, itsXPos - itsTextWidth - 10, itsYPos + itsDeltaYPos + 7);
		}
		else {
			itsTextAlignment = TEXT_ALIGN.CENTER;
			//Center text
			drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + 5);
			drawValue(theGraphics2D, "" + (int) itsValue,  itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight - 6);
		}
	}
}
