package se.ixtetia.wmultra.component.image.time;

import java.awt.Color;

/**
 * Symbol for representing absence of sensor
 * 
 * 
 */
public class TimeGhostImage extends TimeImage {

	public TimeGhostImage() {
		// Alpha 50 of 255 makes the symbol faint, and the text and connections share that faint
		// color.
		itsMainColor = new Color(118, 105, 120,50);
		itsTextColor = itsMainColor;
		itsConnectionColor = itsMainColor;
	}

}
