/*
 * Base image for regulator drawings that turns a cell size and a column index into a grid of x and
 * y points, and supplies pipe colours and an arrow shape. setColumnIndex must come before
 * setCellSize, because the x grid is computed only there.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Color;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

import se.ixtetia.wmultra.component.image.AbstractImage;

public abstract class RegulatorImage extends AbstractImage {
	public enum RegulatorColor {
		HOT_PIPE(new Color(205, 51, 51)),
		COLD_PIPE(new Color(0, 152, 204)),
		RETURN_PIPE(new Color(133, 63, 135)),
		FEED_PIPE(new Color(133, 63, 135)),;

		private Color itsColor;
		RegulatorColor(Color theColor){
			itsColor = theColor;
		}
		public Color getColor(){
			return itsColor;
		}
	}
	protected int itsCellWidth;
	protected int itsCellHeight;
	protected int itsCellColumnSize;
	protected int itsColumnIndex = -1;
	protected int itsRowIndex = -1;
	/**
	 * Eight x points bound the seven columns of one cell; seven y points mark rows zero to six.
	 */
	protected int[] itsXPosArray = new int[8];
	protected int[] itsYPosArray = new int[7];

	/**
	 * Sätter cellstorleken och beräknar kolumn- och radpositionerna.
	 *
	 * @param theCellWidth  Cellens bredd.
	 * @param theCellHeight Cellens höjd.
	 */
	public void setCellSize(double theCellWidth, double theCellHeight) {
		itsCellWidth = (int) theCellWidth;
		itsCellHeight = (int) theCellHeight;
		itsCellColumnSize = itsCellWidth / 7;

		// Example: column index 2 and width 70 give start 70, column size 10, and x points 70 to
		// 140; with the default index of -1, the start is -140.
		int aStartX = (itsColumnIndex * itsCellWidth) - itsCellWidth;
		for( int i=0; i <= 7; i++ ) {
			itsXPosArray[i] = aStartX + (itsCellColumnSize * i);
		}

		for( int i=0; i <= 6; i++ ) {
			itsYPosArray[i] = i * itsCellHeight;
		}
	}

	public void setColumnIndex(int theColumnIndex) {
		itsColumnIndex = theColumnIndex;
	}

	public void setRowIndex(int theRowIndex) {
		itsRowIndex = theRowIndex;
	}

	/**
	 * Skapar en pil.
	 *
	 * @param theXPos       Koordinat.
	 * @param theYPos       Koordinat.
	 * @param size          Pilens storlek.
	 * @param leftDirection Om pilen pekar åt vänster.
	 * @return Pilens form.
	 */
	protected Shape createArrow(float theXPos, float theYPos, float size, boolean leftDirection) {
		// For a left arrow the tip sits at the given point with its base corners size to the
		// right, half a size above and below; a right arrow mirrors this.
		GeneralPath p = new GeneralPath();
		if( leftDirection ) {
			p.moveTo(theXPos + size, theYPos - (size / 2));
			p.lineTo(theXPos, theYPos);
			p.lineTo(theXPos + size, theYPos + (size / 2));
		}
		else {
			p.moveTo(theXPos, theYPos - (size / 2));
			p.lineTo(theXPos + size, theYPos);
			p.lineTo(theXPos, theYPos + (size / 2));
		}

		p.closePath();
		return p;
	}
}
