/*
 * Draws a circle glyph filled with a vertical gradient and outlined in the border colour, with the
 * image at the box's top-left and the text centred. The size and offsets come from the
 * constructor, and the gradient and border colours are inherited fields.
 */
package se.ixtetia.wmultra.component.image.circle;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class CircleImage extends AbstractImage {

	/**
     * Constructor
     */
    public CircleImage() {
        itsWidth = 40;
        itsHeight = 40;  
        itsDeltaXPos = 40;
        itsDeltaYPos = 20;

    }
    

	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);
		// The gradient runs from the top to the bottom of the box. The final true makes it cyclic,
		// so it repeats beyond those two points.
		GradientPaint gp = new GradientPaint(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsGradientStart, 
				itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight, itsGradientStop, true);
		theGraphics2D.setPaint(gp);
		// The one-pixel stroke stays set on the Graphics2D after this method returns.
		theGraphics2D.setStroke(new BasicStroke(1));
		// A 360 degree extent makes the arc a full ellipse filling the width-by-height box. The
		// start angle of 90 does not change its shape.
		theGraphics2D.fill(new Arc2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, 90, 360, java.awt.geom.Arc2D.CHORD));
		theGraphics2D.setColor(itsBorderColor);
		// The outline is drawn after the fill so it stays visible on top.
		theGraphics2D.draw(new Arc2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, 90, 360, java.awt.geom.Arc2D.CHORD));

        drawImage(theGraphics2D, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos);
        drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight/2);
	}

}
