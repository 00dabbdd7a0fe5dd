/*
 * Turns a square image into a ghost by forcing alpha 50 on every colour passed to setMainColor.
 */
package se.ixtetia.wmultra.component.image.square;

import java.awt.Color;

public class SquareGhostImage extends SquareImage
{

    @Override
    public void setMainColor(Color theMainColor)
    {
        // This replaces the base setter without calling it. The main colour and gradient start
        // take the RGB with alpha 50, and the stop is a brighter version of that colour.
        itsMainColor = new Color(theMainColor.getRed(),theMainColor.getGreen(),theMainColor.getBlue(),50);
        itsGradientStart = new Color(theMainColor.getRed(),theMainColor.getGreen(),theMainColor.getBlue(),50);
        itsGradientStop = getBrighterColor(new Color(theMainColor.getRed(),theMainColor.getGreen(),theMainColor.getBlue(),50));
    }
}
