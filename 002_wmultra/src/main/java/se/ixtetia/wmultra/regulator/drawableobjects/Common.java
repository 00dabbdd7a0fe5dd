/*
 * Regulator object drawn with CommonImage in all four image states. These replace the entries the
 * RegulatorObject constructor has already set.
 */
package se.ixtetia.wmultra.regulator.drawableobjects;

import se.ixtetia.wmultra.regulator.image.CommonImage;

public class Common extends RegulatorObject {
    public Common() {
        setImage(Image_Type.DEFAULT, new CommonImage());
        setImage(Image_Type.SELECTED, new CommonImage());
        setImage(Image_Type.INVALID, new CommonImage());
        setImage(Image_Type.GHOST, new CommonImage());
    }
}
