/*
 * Regulator object with a separate HeatImage for each of the four image states, replacing the
 * superclass defaults.
 */
package se.ixtetia.wmultra.regulator.drawableobjects;

import se.ixtetia.wmultra.regulator.image.HeatImage;

public class Heat extends RegulatorObject {
    public Heat() {
        setImage(Image_Type.DEFAULT, new HeatImage());
        setImage(Image_Type.SELECTED, new HeatImage());
        setImage(Image_Type.INVALID, new HeatImage());
        setImage(Image_Type.GHOST, new HeatImage());
    }
}
