/*
 * 40 by 40 pump symbol, centred in its cell column and on its row line, with its label at its top
 * centre.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Graphics2D;

public class PumpImage extends RegulatorImage {
    public PumpImage() {
        itsWidth = 40;
        itsHeight = 40;
    }

    @Override
    public void setCellSize(double theColumnWidth, double theColumnHeight) {
        super.setCellSize(theColumnWidth, theColumnHeight);

        // Column 2 with width 140 gives 280 - 70 - 20 = 190, so the pump spans 190 to 230 around
        // the centre at 210.
        itsXPos = itsColumnIndex * itsCellWidth - itsCellWidth / 2 - itsWidth
                / 2;
        // Centred on the row line: row 3 with height 30 gives 90 - 20 = 70.
        itsYPos = itsRowIndex * itsCellHeight - itsHeight / 2;
    }

    @Override
    public void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);

        drawImage(theGraphics2D, itsXPos, itsYPos);
        drawText(theGraphics2D, itsXPos + itsWidth / 2, itsYPos);
    }
}
