package se.ixtetia.wmultra.component.image.triangle;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * This class is only used to represent a selected image 
 * in comparison with TriangleImage there is only one thing added, current spec will remain.
 * 
 *
 */
public class TriangleSelectedImage extends TriangleImage {

	public TriangleSelectedImage() {
		super();
	}
	
	@Override
	public void draw(Graphics2D g2) {
		//	Draw background
		g2.setColor(itsSelectedColor);
	    // This is filled before super.draw so the triangle paints over it. With the defaults it
	    // covers 80 by 60.
	    g2.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight+itsDeltaYPos, 0, 0));
	    
		super.draw(g2);
	}
}
