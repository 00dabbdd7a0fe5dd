/*
 * Black 40 by 40 regulator symbol that draws its label first and then its image, both at its
 * position shifted back by the delta offsets. The draw method is final, so subclasses cannot
 * change this order.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Color;
import java.awt.Graphics2D;

public class RegulatorObjectImage extends RegulatorImage {
    public RegulatorObjectImage() {
        itsWidth = 40;
        itsHeight = 40;

        itsMainColor = new Color(0, 0, 0);
        itsTextColor = itsMainColor;
        itsConnectionColor = itsMainColor;
        itsConnectionBorderColor = new Color(0, 0, 0);
    }

    @Override
    public final void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);

        // The image is painted after the text, so it covers the label wherever the two overlap.
        drawText(theGraphics2D, itsXPos - itsDeltaXPos, itsYPos - itsDeltaYPos,
                false);
        drawImage(theGraphics2D, itsXPos - itsDeltaXPos, itsYPos - itsDeltaYPos);
    }
}
