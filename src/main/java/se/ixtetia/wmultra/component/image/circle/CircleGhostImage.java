/*
 * A circle whose fill and gradient colours keep only the given RGB, each forced to alpha 50.
 */
package se.ixtetia.wmultra.component.image.circle;

import java.awt.Color;

public class CircleGhostImage extends CircleImage {

    @Override
	public void setMainColor(Color theMainColor) { 
        // Any alpha in the argument is dropped. A null colour throws at getRed.
        itsMainColor = new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50);
        itsGradientStart = new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50);
        // The gradient end is derived from the same translucent colour, so it also stays
        // translucent.
        itsGradientStop = getBrighterColor(new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50));
    }

}
