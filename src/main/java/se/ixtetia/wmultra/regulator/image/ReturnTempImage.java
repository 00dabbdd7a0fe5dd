/*
 * Black 40 by 40 return temperature symbol, centred in its cell column and resting on its row
 * line. Its label is drawn first, so the image covers it where they overlap.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Color;
import java.awt.Graphics2D;

public class ReturnTempImage extends RegulatorImage {
    public ReturnTempImage() {
        itsWidth = 40;
        itsHeight = 40;

        itsMainColor = new Color(0, 0, 0);
        itsTextColor = itsMainColor;
        itsConnectionColor = itsMainColor;
        itsConnectionBorderColor = new Color(0, 0, 0);
    }

    @Override
    public void setCellSize(double theColumnWidth, double theColumnHeight) {
        super.setCellSize(theColumnWidth, theColumnHeight);

        itsXPos = itsColumnIndex * itsCellWidth - itsCellWidth / 2 - itsWidth
                / 2;
        // The full height is subtracted, so the bottom edge lies on the row line: row 3 with
        // height 30 gives a top of 50.
        itsYPos = itsRowIndex * itsCellHeight - itsHeight;
    }

    @Override
    public void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);

        // The label is centred on the image, 5 pixels below its top.
        drawText(theGraphics2D, itsXPos + itsWidth / 2, itsYPos + 5);
        drawImage(theGraphics2D, itsXPos, itsYPos);
    }
}
