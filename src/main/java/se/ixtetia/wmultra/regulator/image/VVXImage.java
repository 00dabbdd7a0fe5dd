package se.ixtetia.wmultra.regulator.image;

import java.awt.Graphics2D;

public class VVXImage extends RegulatorImage {
	private int itsHalfCellHeight;
	private int itsHalfCellWidth;

	/**
	 * Sätter cellstorleken och beräknar bildens storlek.
	 *  @param theCellWidth Cellens bredd.
	 * @param theCellHeight Cellens höjd.
	 */
	@Override
	public void setCellSize(double theCellWidth, double theCellHeight) {
		// Unlike CommonImage, this method is not final, so subclasses may override the sizing.
		super.setCellSize(theCellWidth, theCellHeight);
		// The image is two column slots wide and three cells high. Example: cell 140x50 gives
		// width 40 and height 150.
		itsWidth = itsCellColumnSize * 2;
		itsHeight = itsCellHeight * 3;
		itsHalfCellHeight = itsCellHeight / 2;
		itsHalfCellWidth = itsCellHeight / 2;
	}

	@Override
	public void draw(Graphics2D g2) {
		super.draw(g2);
	}

}
