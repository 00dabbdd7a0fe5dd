/*
 * Paints a channel glyph over an invalid-state background, also drawing the glyph itself in that
 * background colour.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ChannelInvalidImage extends ChannelImage {

	/**
	 * Constructor
	 */
	public ChannelInvalidImage() {
		super();
	}


	public void draw(Graphics2D theGraphics2D) {
		theGraphics2D.setColor(itsInvalidBackgroundColor);
		// Attached glyphs get a fill over just their box at the delta offset. Detached glyphs get
		// a fixed 80 by 60 fill. Neither fill is scaled by zoom.
		if (isAttached) {
			theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, 
					itsWidth, itsHeight, 0, 0));
		}
		else {
			theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, 80, 60, 0, 0));
		}
		// The main colour is swapped only for the inherited drawing and then restored, so the
		// object keeps its normal colour afterwards.
		Color anOldColor = itsMainColor;
		itsMainColor = itsInvalidBackgroundColor;
		super.draw(theGraphics2D);
		itsMainColor = anOldColor;
	}

}
