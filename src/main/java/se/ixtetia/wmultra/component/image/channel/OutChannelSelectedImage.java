/*
 * Paints an outgoing-channel glyph over a selection-colour fill that covers its full unscaled
 * footprint.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class OutChannelSelectedImage extends OutChannelImage {

	/**
	 * Constructor
	 */
	public OutChannelSelectedImage() {
		super();
	}


	public void draw(Graphics2D theGraphics2D) {
		// The fill is drawn first so that the glyph from super.draw lands on top of it.
		theGraphics2D.setColor(itsSelectedColor);
		theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, 
				itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
		super.draw(theGraphics2D);
	}

}
