package se.ixtetia.wmultra.component.image.IOOut;

import java.awt.Color;

/**
 * This class is responsible to hold an image that represents a 
 * hidden/invisible IOOutput in the editor
 * 
 */
public class IOOutGhostImage extends IOOutImage {

	public IOOutGhostImage() {
		// Same green as IOOutImage but with alpha 50, so a hidden output draws faint.
		itsMainColor				= new Color(50, 150, 50, 50);
		itsTextColor				= itsMainColor;
		itsConnectionColor			= itsMainColor;
	}
}
