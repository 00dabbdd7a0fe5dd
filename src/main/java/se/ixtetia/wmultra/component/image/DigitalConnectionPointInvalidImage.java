/*
 * Invalid digital connection point, with fill and border both in the invalid colour.
 */
package se.ixtetia.wmultra.component.image;

public class DigitalConnectionPointInvalidImage extends DigitalConnectionPointImage
{
    public DigitalConnectionPointInvalidImage() {
        itsMainColor = itsInvalidColor;
        itsBorderColor = itsInvalidColor;
    }
}
