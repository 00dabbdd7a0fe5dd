/*
 * Selected analog connection point, recoloured pink with a red border.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Color;

public class AnalogConnectionPointSelectedImage extends AnalogConnectionPointImage
{
    public AnalogConnectionPointSelectedImage()
    {
        itsMainColor = Color.PINK;
        itsBorderColor = Color.RED;
    }
}
