/*
 * Draws a comment as a translucent green rounded box sized to its text, with the text written
 * inside at the left. The invalid, selected and ghost variants reuse this drawing.
 */
package se.ixtetia.wmultra.component.image.comment;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class CommentImage extends AbstractImage
{

    public CommentImage()
    {
	itsWidth = 160;
	itsMinHeight = 20;
	itsHeight = 20;
	itsMaxHeight = 10000;
	itsDeltaXPos = 5;
	itsDeltaYPos = 19;
	itsMainColor = new Color(0, 200, 0, 100);
	itsSelectedColor = new Color(0, 200, 0, 50);
	itsTextColor = Color.BLACK;
	itsTextAlignment = TEXT_ALIGN.LEFT;
	itsConnectionColor = itsMainColor;
	itsConnectionBorderColor = new Color(0, 0, 0);
    }

    @Override
    public void draw(Graphics2D theGraphics2D)
    {
	super.draw(theGraphics2D);
	FontMetrics metrics = theGraphics2D.getFontMetrics(itsFont);
	int aTextHeight = metrics.getAscent();
	// itsWidth is overwritten on every draw with the measured text width. The invalid and selected
	// subclasses read itsWidth before calling this method, so they use the width from the previous
	// draw.
	itsWidth = metrics.stringWidth(itsText);
	theGraphics2D.setColor(itsMainColor);
	// The box is 15 px wider than the text and 10 px taller than the font ascent.
	theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos + itsDeltaYPos, itsWidth + 15, aTextHeight + 10, CORNER_SIZE, CORNER_SIZE));
	theGraphics2D.setColor(itsTextColor);
	// The text is inset 10 px right and 10 px down from the box's top-left corner.
	drawText(theGraphics2D, itsXPos + 10, itsYPos + itsDeltaYPos + 10);
    }
}
