/*
 * Image sized from the cell grid: two column widths wide and three cells high.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Graphics2D;

public class CommonImage extends RegulatorImage {
	private int itsHalfCellHeight;
	private int itsHalfCellWidth;

	/**
	 * Example: a 70 by 20 cell gives column size 10, width 20, height 60, and both half values 10.
	 */
	@Override
	public final void setCellSize(double theCellWidth, double theCellHeight) {
		super.setCellSize(theCellWidth, theCellHeight);
		itsWidth = itsCellColumnSize * 2;
		itsHeight = itsCellHeight * 3;
		itsHalfCellHeight = itsCellHeight / 2;
		itsHalfCellWidth = itsCellHeight / 2;
	}

	@Override
	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);
	}
}
