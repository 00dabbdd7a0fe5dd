/*
 * Draws a time symbol over the base AbstractImage drawing: a solid upper branch and a dashed lower
 * branch that fork from one point. It then adds the element's text, a small "TL" label and the
 * base image. Every coordinate is relative to the symbol origin, itsXPos + itsDeltaXPos and
 * itsYPos + itsDeltaYPos. The constructor sets a 40x40 size, offsets of 40 and 20, and dark grey
 * colors, with an alpha of 50 for the selected color.
 */
package se.ixtetia.wmultra.component.image.time;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class TimeImage extends AbstractImage {

	/**
	 * A single value gives equal 3 px dashes and 3 px gaps.
	 */
	private final float dash1[] = {3.0f}; // specifies the dash pattern
	private final BasicStroke itsDashStroke = new BasicStroke(1.0f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0f, dash1,0.0f);
	
	protected Font itsFont = new Font("Helvetica", Font.BOLD, 8);

	public TimeImage() {
		
		itsWidth = 40;
		itsHeight = 40;
		
		itsDeltaXPos = 40;
		itsDeltaYPos = 20;

		itsMainColor = new Color(46,46, 46);
		itsSelectedColor = new Color(46,46, 46, 50);

		itsTextColor = itsMainColor;
		itsConnectionColor = itsMainColor;
		itsConnectionBorderColor = new Color(46,46, 46);
	}

	@Override
	public void draw(Graphics2D theGraphics2D) {
		// The base drawing goes first so that the symbol is painted over it.
		super.draw(theGraphics2D);

		// The upper branch goes from (10,20) up to (20,10), then right to (40,10), relative to the
		// symbol origin.
		theGraphics2D.drawLine(itsXPos + itsDeltaXPos + 10,
				itsYPos + itsDeltaYPos + 20,
				itsXPos + itsDeltaXPos + 20,
				itsYPos + itsDeltaYPos + 10);
		theGraphics2D.drawLine(itsXPos + itsDeltaXPos + 20,
				itsYPos + itsDeltaYPos + 10,
				itsXPos + itsDeltaXPos + 40,
				itsYPos + itsDeltaYPos + 10);
		// The lower branch mirrors the upper one, (10,20) to (20,30) to (40,30), drawn dashed.
		theGraphics2D.setStroke(itsDashStroke );
		theGraphics2D.drawLine(itsXPos + itsDeltaXPos + 10,
				itsYPos + itsDeltaYPos + 20,
				itsXPos + itsDeltaXPos + 20,
				itsYPos + itsDeltaYPos + 30);
		theGraphics2D.drawLine(itsXPos + itsDeltaXPos + 20,
				itsYPos + itsDeltaYPos + 30,
				itsXPos + itsDeltaXPos + 40,
				itsYPos + itsDeltaYPos + 30);
		

		drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth / 2, itsYPos
				+ itsDeltaYPos);
		
		// The label sits 30 px right of the origin and 5 px above the bottom edge, in the 8 pt
		// bold font.
		drawText(theGraphics2D, "TL", itsFont,
				itsXPos + itsDeltaXPos + 30,
				itsYPos + itsDeltaYPos + itsHeight - 5,
				true);
		

		drawImage(theGraphics2D, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos
				+ 15);
	}
}
