/*
 * Draws a square as a rounded box filled with a vertical gradient and outlined with a 1 px border.
 * An image and text are drawn on top. The ghost, handle, invalid and selected variants reuse this
 * drawing.
 */
package se.ixtetia.wmultra.component.image.square;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class SquareImage extends AbstractImage
{

    public SquareImage()
    {
	itsWidth = 40;
	itsHeight = 40;
	itsDeltaXPos = 40;
	itsDeltaYPos = 20;
    }

    @Override
    public void draw(Graphics2D g2)
    {
	super.draw(g2);
	// The gradient runs from the box top (start colour) to its bottom (stop colour). It is cyclic,
	// so it repeats beyond those points.
	GradientPaint gp = new GradientPaint(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsGradientStart, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight, itsGradientStop, true);
	g2.setPaint(gp);
	g2.fill(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, CORNER_SIZE, CORNER_SIZE));
	g2.setStroke(new BasicStroke(1f));
	g2.setColor(itsBorderColor);
	g2.draw(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, CORNER_SIZE, CORNER_SIZE));
	// The image top is placed half of itsMinHeight above the box's vertical centre. With height 40
	// and min height 20, that is 10 px below the top offset.
	drawImage(g2, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight/2 - itsMinHeight/2);
	// The text is drawn at the box centre, for example (x+60, y+40) with the defaults.
	drawText(g2, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight/2);
    }
}
