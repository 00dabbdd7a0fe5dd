/*
 * Overrides setMainColor so that the main color and both gradient ends keep the given RGB but use
 * alpha 50; the gradient stop is the brighter variant of that color.
 */
package se.ixtetia.wmultra.component.image.triangle;

import java.awt.Color;

/**
 * Symbol for representing absence of sensor
 * 
 * 
 */
public class TriangleGhostImage extends TriangleImage {

	@Override
	public void setMainColor(Color theMainColor) {
		itsMainColor = new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50);
		itsGradientStart = new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50);
		itsGradientStop = getBrighterColor(new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50));

	}
}
