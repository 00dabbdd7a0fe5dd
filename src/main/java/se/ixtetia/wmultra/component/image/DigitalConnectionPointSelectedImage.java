/*
 * Selected digital connection point, recoloured pink with a red border.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Color;

public class DigitalConnectionPointSelectedImage extends DigitalConnectionPointImage
{
    public DigitalConnectionPointSelectedImage() {
        itsMainColor = Color.PINK;
        itsBorderColor = Color.RED;
    }
}
