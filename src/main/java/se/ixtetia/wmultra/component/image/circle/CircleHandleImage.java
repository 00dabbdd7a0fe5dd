/*
 * Draws a selected circle with a filled lower band and a white downward triangle marking a handle.
 */
package se.ixtetia.wmultra.component.image.circle;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Arc2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

public class CircleHandleImage extends CircleImage {

	private Color itsHandleColor = new Color(255, 255, 255);
	
	/**
	 * Constructor
	 */
	public CircleHandleImage() {
		super();
	}

	
	/**
	 * Layers are painted back to front: the selection fill, the circle from super.draw, the band
	 * in border colour, then the triangle.
	 */
	public void draw(Graphics2D theGraphics2D) {
		theGraphics2D.setColor(itsSelectedColor);
		theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, 
				itsHeight + itsDeltaYPos, 0, 0));
		super.draw(theGraphics2D);

		theGraphics2D.setColor(itsBorderColor);
		// Java arc angles run counter-clockwise from three o'clock, so the range 210 to 330
		// degrees covers the bottom. CHORD closes it with a straight edge, giving a cap-shaped
		// segment.
		theGraphics2D.fill(new Arc2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, itsHeight, 210, 120, java.awt.geom.Arc2D.CHORD));

		// With the position at 0,0 and the defaults, the centre is 40+20 = 60 and the top edge is
		// 20+40-8 = 52.
		Shape aHandle = createTriangle(itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight - 8, 6);
		theGraphics2D.setColor(itsHandleColor);
		theGraphics2D.fill(aHandle);

	}

	/**
	 * Builds a triangle with a flat top edge of width s centred on theXPos and its apex s below.
	 * For example, 60, 52, 6 gives (57,52), (63,52) and (60,58).
	 */
	public static Shape createTriangle(float theXPos, float theYPos, float s) {
		GeneralPath path = new GeneralPath();
		path.moveTo(theXPos - s/2, theYPos);
		path.lineTo(theXPos + s/2, theYPos);
		path.lineTo(theXPos, theYPos + s);
		path.closePath();
		return path;
	}

}
