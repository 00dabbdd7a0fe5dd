/*
 * Paints a channel glyph over a translucent selection fill that is laid out like the invalid
 * variant.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ChannelSelectedImage extends ChannelImage {

	/**
	 * Constructor
	 */
	public ChannelSelectedImage() {
		super();
	}


	public void draw(Graphics2D theGraphics2D) {
		theGraphics2D.setColor(itsSelectedColor);
		// The fill is unscaled: the glyph box when attached, or a fixed 80 by 60 area at the
		// position when detached.
		if (isAttached) {
			theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, 
					itsWidth, itsHeight, 0, 0));
		}
		else {
			theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, 80, 60, 0, 0));
		}
		super.draw(theGraphics2D);
	}

}
