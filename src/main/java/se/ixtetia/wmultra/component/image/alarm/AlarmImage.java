package se.ixtetia.wmultra.component.image.alarm;

import java.awt.Color;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.util.Constants;

/**
 * This class is used to display a Alarm
 * 
 */
public class AlarmImage extends AbstractImage {

	public enum IO_Type {IN, OUT, BOTH};

	/**
	 * BOTH until setIOType is called.
	 */
	private IO_Type itsIOType		= IO_Type.BOTH;

	public AlarmImage() {
		itsMinHeight				= 20;
		itsWidth					= 40;
		itsHeight					= 40;
		itsDeltaXPos				= 40;
		itsDeltaYPos				= 20;
		itsMainColor				= new Color(198, 31, 29);
		itsSelectedColor            = new Color(198, 31, 29, 50);
		itsBorderColor				= new Color(153, 24, 24);
		itsTextColor				= itsMainColor;
		itsConnectionColor			= itsMainColor;
		itsConnectionBorderColor	= itsBorderColor;
	}
	
	/**
	 * Set the IO type for the icon: IN, OUT or BOTH
	 * @param theIOType
	 */
	public void setIOType(IO_Type theIOType) {
		itsIOType = theIOType;
	}
	
	/**
	 * Get the IO type for the icon: IN, OUT or BOTH
	 * @return current IO type
	 */
	public IO_Type getIOType() {
		return itsIOType;
	}

	@Override
	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);

		// IN puts the icon at the left end and the line runs right. OUT runs the line first and
		// puts the icon at x+30.
		if (itsIOType == IO_Type.IN) {
			//Draw line to the icon
			theGraphics2D.drawLine(
					itsXPos + itsDeltaXPos + 5,
					itsYPos + itsDeltaYPos + itsHeight/2,
					itsXPos + itsDeltaXPos + 40,
					itsYPos + itsDeltaYPos + itsHeight/2);
			theGraphics2D.drawImage(itsImage, null, itsXPos + itsDeltaXPos , itsYPos + itsDeltaYPos + itsHeight/2 - 5);
		}
		else if (itsIOType == IO_Type.OUT) {
			//Draw line from the icon
			theGraphics2D.drawLine(
					itsXPos + itsDeltaXPos ,
					itsYPos + itsDeltaYPos + itsHeight/2,
					itsXPos + itsDeltaXPos + 35,
					itsYPos + itsDeltaYPos + itsHeight/2);
			theGraphics2D.drawImage(itsImage, null, itsXPos + itsDeltaXPos + 30, itsYPos + itsDeltaYPos + itsHeight/2 - 5);

			//draw "/" in black over the connector to show it's an output. 
			theGraphics2D.setColor(Constants.WMultraColor.BLACK.getColor());
			// A slash from 31 to 39 across and 11 above to 11 below the line, crossing the
			// connector.
			theGraphics2D.drawLine(
					itsXPos + itsDeltaXPos + 31, 
					itsYPos + itsDeltaYPos + itsHeight/2 -11, 
					itsXPos + itsDeltaXPos + 39, 
					itsYPos + itsDeltaYPos + itsHeight/2 + 11);
			// Restore the main colour after the black slash, so later drawing is not black.
			theGraphics2D.setColor(itsMainColor);
		}
		else if (itsIOType == IO_Type.BOTH) {
			//Draw line through the icon
			theGraphics2D.drawLine(
					itsXPos + itsDeltaXPos ,
					itsYPos + itsDeltaYPos + 20,
					itsXPos + itsDeltaXPos + 40,
					itsYPos + itsDeltaYPos + 20);
			// BOTH uses a fixed offset of 20 instead of itsHeight/2, which matches only while
			// itsHeight is 40. The icon lands at x+15 for width 40.
			drawImage(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth/2 - 5, itsYPos + itsDeltaYPos + 15);
		}

		if (isAttached) {
			// An IN alarm is attached on its left. The label ends 5 px left of itsXPos, and the
			// value goes further left past the label width.
			if (getIOType() == IO_Type.IN) {
				itsTextAlignment = TEXT_ALIGN.RIGHT;
				drawText(theGraphics2D, itsXPos -5, itsYPos + itsDeltaYPos + 7);
				drawValue(theGraphics2D, itsShowResValue, itsXPos - itsTextWidth - 10, itsYPos + itsDeltaYPos + 7);

			} else {
				// OUT and BOTH write to the right. With the defaults the label is at itsXPos+85
				// and the value at itsXPos+90 plus itsTextWidth.
				itsTextAlignment = TEXT_ALIGN.LEFT;
				drawText(theGraphics2D, itsXPos + itsWidth + 5 + itsDeltaXPos, itsYPos + itsDeltaYPos + 7);
				drawValue(theGraphics2D, itsShowResValue, itsXPos + itsWidth + itsTextWidth + 10 + itsDeltaXPos , itsYPos + itsDeltaYPos + 7);
			}
		}
		else {
			itsTextAlignment = TEXT_ALIGN.CENTER;
			//Center text
			drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + 5);
			drawValue(theGraphics2D, itsShowResValue,  itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight - 6);
		}
	}

}
