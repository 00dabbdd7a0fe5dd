/*
 * Input image at alpha 50 of 255, with text and connection colours set to the same translucent
 * green.
 */
package se.ixtetia.wmultra.component.image.IOIn;

import java.awt.Color;

public class IOInGhostImage extends IOInImage
{
    public IOInGhostImage() {
        itsMainColor = new Color(50, 150, 50, 50);
        itsTextColor = itsMainColor;
        itsConnectionColor = itsMainColor;
    }
}
