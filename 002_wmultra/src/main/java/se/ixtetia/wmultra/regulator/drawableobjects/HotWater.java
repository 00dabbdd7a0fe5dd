/*
 * Regulator object with a separate VVXImage for each of the four image states, replacing the
 * superclass defaults.
 */
package se.ixtetia.wmultra.regulator.drawableobjects;

import se.ixtetia.wmultra.regulator.image.VVXImage;

public class HotWater extends RegulatorObject {
    public HotWater() {
        setImage(Image_Type.DEFAULT, new VVXImage());
        setImage(Image_Type.SELECTED, new VVXImage());
        setImage(Image_Type.INVALID, new VVXImage());
        setImage(Image_Type.GHOST, new VVXImage());
    }
}
