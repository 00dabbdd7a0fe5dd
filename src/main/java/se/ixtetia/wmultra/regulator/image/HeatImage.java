/*
 * Heat image whose size follows from the cell size, with no drawing of its own.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Graphics2D;

public class HeatImage extends RegulatorImage {
    private int itsHalfCellHeight;
    private int itsHalfCellWidth;

    @Override
    public final void setCellSize(double theCellWidth, double theCellHeight) {
        super.setCellSize(theCellWidth, theCellHeight);
        // Two slots wide and three cells high: a cell of 140 by 30 gives 40 by 90.
        itsWidth = itsCellColumnSize * 2;
        itsHeight = itsCellHeight * 3;
        itsHalfCellHeight = itsCellHeight / 2;
        itsHalfCellWidth = itsCellHeight / 2;
    }

    @Override
    public final void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);
    }
}
