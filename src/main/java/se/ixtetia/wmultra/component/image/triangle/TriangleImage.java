/*
 * Draws a right-pointing triangle over the base AbstractImage drawing. It fills the triangle with
 * a vertical gradient, outlines it in the border color, then draws the base image at the symbol's
 * top-left corner and the text at its center.
 */
package se.ixtetia.wmultra.component.image.triangle;

import java.awt.BasicStroke;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class TriangleImage extends AbstractImage {

	public TriangleImage() {
		super();
		itsWidth = 40;
		itsHeight = 40;
		
		itsDeltaXPos = 40;
		itsDeltaYPos = 20;
	}

	@Override
	public void draw(Graphics2D g2) {

		super.draw(g2);
		
		// The gradient runs from the symbol's top to its bottom, one itsHeight apart; the cyclic
		// flag repeats it beyond that span.
		GradientPaint gp = new GradientPaint(itsXPos + itsDeltaXPos,
				itsYPos + itsDeltaYPos, itsGradientStart, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos
				+ itsHeight, itsGradientStop, true);

		g2.setPaint(gp);
		g2.setStroke(new BasicStroke(1f));

		Shape triangle = createTriangle(itsXPos + itsDeltaXPos, itsYPos
				+ itsDeltaYPos, itsWidth);
		g2.fill(triangle);
		// The outline is drawn after the fill so that the border stays on top of the gradient
		// edge.
		g2.setColor(itsBorderColor);
		g2.draw(triangle);

		drawImage(g2, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos);

		drawText(g2, itsXPos + itsDeltaXPos + itsWidth / 2, itsYPos
				+ itsDeltaYPos + itsHeight / 2);
	}

	/**
	 * The apex points right at mid-height. For example, x 0, y 0 and s 40 give the corners (0,0),
	 * (40,20) and (0,40).
	 */
	public static Shape createTriangle(float x, float y, float s) {
		GeneralPath path = new GeneralPath();
		path.moveTo(x, y);
		path.lineTo(x + s, y + s / (float) 2);
		path.lineTo(x, y + s);
		path.closePath();
		return path;
	}

}
