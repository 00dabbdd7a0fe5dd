package se.ixtetia.wmultra.component.image.time;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

/**
 * This class is a symbol for representation of that a component failed to connect
 * 
 *
 */
public class TimeInvalidImage extends TimeImage {

	public TimeInvalidImage() {
		super();
	}
	
	@Override
	public void draw(Graphics2D g2) {
		//	Draw background
		g2.setColor(itsInvalidBackgroundColor);
	    // The fill covers the delta offset plus the symbol, 80 by 60 with the defaults. It is
	    // painted before super.draw so the symbol lies on top.
	    g2.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight+itsDeltaYPos, 0, 0));
	    
		super.draw(g2);
	}
}
