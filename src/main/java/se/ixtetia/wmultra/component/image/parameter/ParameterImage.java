/*
 * Draws a parameter as a horizontal line across the middle of its box, with its icon on that line.
 * A name and a value are placed to the left when attached, or centred above and below when not.
 * The colours are blue-grey, and the variant subclasses reuse this drawing unchanged.
 */
package se.ixtetia.wmultra.component.image.parameter;

import java.awt.Color;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class ParameterImage extends AbstractImage
{
    public ParameterImage()
    {
	itsMinHeight = 20;
	itsWidth = 40;
	itsHeight = 40;
	itsDeltaXPos = 40;
	itsDeltaYPos = 20;
	itsMainColor = new Color(65, 65, 140);
	itsSelectedColor = new Color(65, 65, 140, 50);
	itsTextColor = itsMainColor;
	itsConnectionColor = itsMainColor;
	itsConnectionBorderColor = new Color(65, 65, 240);
    }

    @Override
    public void draw(Graphics2D theGraphics2D)
    {
	super.draw(theGraphics2D);
	// With the defaults the line spans x+40 to x+80 at y+40, which is half the 40 px height below
	// the 20 px Y offset.
	theGraphics2D.drawLine(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight/2, itsXPos + itsDeltaXPos + 40, itsYPos + itsDeltaYPos + itsHeight/2);
	// The icon's top is placed 5 px above the line.
	theGraphics2D.drawImage(itsImage, null, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight/2 - 5);

	if (isAttached)
	{
	    // The alignment is stored in a field, so each branch sets it before drawing text.
	    itsTextAlignment = TEXT_ALIGN.RIGHT;
	    drawText(theGraphics2D, itsXPos - 5, itsYPos + itsDeltaYPos + 7);
	    // The value sits left of the text, offset by itsTextWidth plus 10.
	    drawValue(theGraphics2D, itsShowResValue, itsXPos - itsTextWidth - 10, itsYPos + itsDeltaYPos + 7);
	}
	else
	{
	    itsTextAlignment = TEXT_ALIGN.CENTER;
	    // The name is centred 5 px below the top offset, and the value 6 px above the box bottom.
	    drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + 5);
	    drawValue(theGraphics2D, itsShowResValue, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight - 6);
	}
    }
}
