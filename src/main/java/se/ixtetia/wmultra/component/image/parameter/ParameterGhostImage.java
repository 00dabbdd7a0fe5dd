/*
 * Makes a parameter image translucent by using blue-grey with alpha 50 for its main, text and
 * connection colours.
 */
package se.ixtetia.wmultra.component.image.parameter;

import java.awt.Color;

public class ParameterGhostImage extends ParameterImage
{

    public ParameterGhostImage()
    {
        itsMainColor = new Color(65, 65, 140, 50);
        itsTextColor = itsMainColor;
	itsConnectionColor = itsMainColor;
    }
}
