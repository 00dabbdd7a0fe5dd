package se.ixtetia.wmultra.regulator.image;

import java.awt.Color;
import java.awt.Graphics2D;

public class RegulatorObjectImage extends RegulatorImage {

	/**
	 * Konstruktor.
	 */
	public RegulatorObjectImage() {
		itsWidth = 40;
		itsHeight = 40;
		itsMainColor = new Color(0,0,0);
		itsTextColor = itsMainColor;
		itsConnectionColor = itsMainColor;
		itsConnectionBorderColor = new Color(0,0,0);
	}

	/**
	 * Sätter cellstorleken och beräknar bildens position.
	 *  @param theColumnWidth Cellens bredd.
	 * @param theColumnHeight Cellens höjd.
	 */
	@Override
	public final void setCellSize(double theColumnWidth, double theColumnHeight) {
		super.setCellSize(theColumnWidth, theColumnHeight);
		// The image is centred in its column and its bottom sits on the row's lower edge. Example:
		// column 2, row 3, cell 140x50 gives X 190 and Y 110.
		itsXPos = itsColumnIndex * itsCellWidth - (itsCellWidth/2) - (itsWidth/2);
		itsYPos = itsRowIndex * itsCellHeight - itsHeight;
	}

	/**
	 * Ritar objektets text och bild.
	 *  @param theGraphics2D Grafikkontext.
	 */
	@Override
	public final void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);
		// The text uses the base position, but the image adds the deltas, so offsets move only the
		// image.
		drawText(theGraphics2D, itsXPos, itsYPos, false);
		drawImage(theGraphics2D, itsXPos+itsDeltaXPos, itsYPos+itsDeltaYPos);
	}

}
