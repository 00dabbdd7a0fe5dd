/*
 * Draws an output symbol: a horizontal line ending in the main image, with small alarm and log
 * icons beside it when enabled. The flags set by hasAlarm and hasLog are read only in draw, so a
 * change shows on the next repaint.
 */
package se.ixtetia.wmultra.component.image.IOOut;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * This class is used for displaying an IOOutput.
 * 
 */
public class IOOutImage extends AbstractImage {
	private boolean			hasAlarm		= false;
	private boolean			hasLog			= false;

	private final BufferedImage	itsAlarmIcon;
	private final BufferedImage	itsLoggIcon;

	public IOOutImage() {
		itsMinHeight				= 20;
		itsWidth					= 40;
		itsHeight					= 40;
		itsDeltaXPos				= 40;
		itsDeltaYPos				= 20;
		itsMainColor				= new Color(50, 150, 50);
		itsSelectedColor			= new Color(50, 150, 50, 50);
		itsTextColor				= itsMainColor;
		itsConnectionColor			= itsMainColor;
		itsConnectionBorderColor	= new Color(50, 150, 150);

		// Both icons are loaded once per instance in the constructor and drawn only when their
		// flag is set.
		itsAlarmIcon			= IconLoader.loadBufferedImage("alarm_small.png");
		itsLoggIcon				= IconLoader.loadBufferedImage("logg.png");
	}

	/**
	 * Set or clear the Alarm icon
	 * @param hasAlarm
	 */
	public void hasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	/**
	 * Set or clear the Logg icon
	 * @param hasLog
	 */
	public void hasLog(boolean hasLog) {
		this.hasLog = hasLog;
	}

	@Override
	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);
		theGraphics2D.setColor(itsMainColor);

		int x = itsXPos + itsDeltaXPos;
		int y = itsYPos + itsDeltaYPos;
		// Half the height gives the line's y. With itsHeight 40 the line runs at y + 20, and each
		// image top sits 5 px above it.
		int hh = itsHeight/2;

		// With no icons the line is 30 px long. With either icon it shortens to 20 px, leaving
		// room for the icons at x + 32: the alarm starts 8 px above the line and the log 2 px
		// below it.
		if (!hasAlarm && !hasLog) {
			theGraphics2D.drawLine(x, y + hh, x + 30, y + hh);
			theGraphics2D.drawImage(itsImage, null, x + 30, y + hh - 5);
		}
		else {
			theGraphics2D.drawLine(x, y + hh, x + 20, y + hh); //Line to
			drawImage(theGraphics2D, x + 20, y + hh -5);

			if (hasAlarm) {
				theGraphics2D.drawImage(itsAlarmIcon, null, x + 32, y + hh - 8);
			}

			if (hasLog) {
				theGraphics2D.drawImage(itsLoggIcon, null, x + 32, y + hh + 2);
			}
		}

		// Attached symbols put the text to the right of the image. Free symbols centre the text
		// above and the value below.
		if (isAttached) {
			itsTextAlignment = TEXT_ALIGN.LEFT;
			drawText(theGraphics2D, x + itsWidth + 5, y + 7);
			drawValue(theGraphics2D, itsShowResValue, itsXPos + itsDeltaXPos + itsWidth + itsTextWidth + 10, y + 7);
		} else {
			itsTextAlignment = TEXT_ALIGN.CENTER;
			drawText(theGraphics2D, x + itsWidth/2, y + 5);
			drawValue(theGraphics2D, itsShowResValue,  x + itsWidth/2, y + itsHeight - 6);
		}
	}

}
