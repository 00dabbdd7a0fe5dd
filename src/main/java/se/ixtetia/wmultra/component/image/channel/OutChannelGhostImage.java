/*
 * An outgoing-channel glyph with its main, text and connection colours at alpha 50, so it is drawn
 * translucent.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Color;

public class OutChannelGhostImage extends OutChannelImage {

	/**
	 * Constructor
	 */
	public OutChannelGhostImage() {
		itsMainColor = new Color(50, 150, 50, 50);
		itsTextColor = itsMainColor;
		itsConnectionColor = itsMainColor;
	}
}
