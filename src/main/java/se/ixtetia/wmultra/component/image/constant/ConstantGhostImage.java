/*
 * Makes a constant image translucent by setting its main, text and connection colours to black
 * with alpha 50.
 */
package se.ixtetia.wmultra.component.image.constant;

import java.awt.Color;

public class ConstantGhostImage extends ConstantImage
{

    public ConstantGhostImage()
    {
        itsMainColor = new Color(0,0,0,50);
        itsTextColor = itsMainColor;
	itsConnectionColor = itsMainColor;
    }
}
