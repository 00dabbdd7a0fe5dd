package se.ixtetia.wmultra.component.image.triangle;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * This class is a symbol for representation of that a component failed to connect
 * 
 *
 */
public class TriangleInvalidImage extends TriangleImage {

	public TriangleInvalidImage() {
		super();
		// Both gradient ends are the same color, so the triangle fills with one flat invalid
		// color.
		itsGradientStart = itsInvalidColor;
		itsGradientStop = itsInvalidColor;
	}

	@Override
	public void draw(Graphics2D g2) {
		//	Draw background
		g2.setColor(itsInvalidBackgroundColor);
	    // This is painted before super.draw so the triangle lies over the background.
	    g2.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight+itsDeltaYPos, 0, 0));
	    
		super.draw(g2);
	}
}
