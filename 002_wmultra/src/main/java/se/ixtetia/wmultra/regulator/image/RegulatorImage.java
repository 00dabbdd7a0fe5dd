/*
 * Base for the regulator images. setCellSize lays a cell out as eight x boundaries seven equal
 * slots apart and seven y lines one cell height apart, and subclasses read these arrays to place
 * pipes, arrows and symbols. It also builds arrow triangles and draws aligned text. The column
 * index must be set before setCellSize, which reads it only once.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.GeneralPath;

import se.ixtetia.wmultra.component.image.AbstractImage;

public abstract class RegulatorImage extends AbstractImage {
    /**
     * Fixed drawing colours for each pipe kind, used by the pipe images.
     */
    public enum RegulatorColor {
        HOT_PIPE(new Color(205, 51, 51)), COLD_PIPE(new Color(0, 152, 204)), RETURN_PIPE(
                new Color(133, 63, 135)), FEED_PIPE(new Color(133, 63, 135));

        private Color itsColor;

        RegulatorColor(Color theColor) {
            itsColor = theColor;
        }

        public Color getColor() {
            return itsColor;
        }
    }

    protected int itsCellWidth;
    protected int itsCellHeight;
    protected int itsCellColumnSize;
    /**
     * Both start at -1 until set; if setCellSize runs first, the x boundaries start two cells left
     * of zero.
     */
    protected int itsColumnIndex = -1;
    protected int itsRowIndex = -1;
    /**
     * Eight x boundaries for seven slots and seven y lines, both filled by setCellSize.
     */
    protected int itsXPosArray[] = new int[8];
    protected int itsYPosArray[] = new int[7];

    public RegulatorImage() {
    }

    public void setCellSize(double theCellWidth, double theCellHeight) {
        itsCellWidth = (int) theCellWidth;
        itsCellHeight = (int) theCellHeight;
        // Integer division: a width of 145 gives slots of 20, so the last boundary is 140 past the
        // start.
        itsCellColumnSize = itsCellWidth / 7;

        // Column indices count from 1. Column 2 with width 140 starts at 140, giving boundaries
        // 140, 160, ..., 280.
        int aStartX = itsColumnIndex * itsCellWidth - itsCellWidth;
        for (int i = 0; i <= 7; i++) {
            itsXPosArray[i] = aStartX + itsCellColumnSize * i;
        }

        // Y lines ignore the row index: a height of 30 gives 0, 30, ..., 180.
        for (int i = 0; i <= 6; i++) {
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
     * Builds a closed triangle whose tip is the given point; size 10 at (100, 50) pointing left
     * gives (110, 45), (100, 50), (110, 55).
     */
    protected Shape createArrow(float theXPos, float theYPos, float theSize,
            boolean theLeftDirection) {
        GeneralPath path = new GeneralPath();

        if (theLeftDirection) {
            path.moveTo(theXPos + theSize, theYPos - (theSize / 2f));
            path.lineTo(theXPos, theYPos);
            path.lineTo(theXPos + theSize, theYPos + (theSize / 2f));
        } else {
            path.moveTo(theXPos, theYPos - (theSize / 2f));
            path.lineTo(theXPos + theSize, theYPos);
            path.lineTo(theXPos, theYPos + (theSize / 2f));
        }

        path.closePath();

        return path;
    }

    @Override
    protected void drawText(Graphics2D theGraphics2D, String theText,
            Font theFont, int theXPos, int theYPos, boolean theCenterHeight) {
        FontRenderContext frc = theGraphics2D.getFontRenderContext();

        FontMetrics metrics = theGraphics2D.getFontMetrics(theFont);
        itsTextWidth = metrics.stringWidth(theText);

        // The width is stored even for empty text, but TextLayout rejects an empty string, so
        // nothing is drawn then.
        if (!theText.equals("")) {
            TextLayout tl = new TextLayout(theText, theFont, frc);
            // CENTER centres the text on theXPos, LEFT ends it at theXPos and RIGHT starts it
            // there; the configured offsets apply in every case.
            switch (itsTextAlignment) {
                case CENTER:
                    tl.draw(theGraphics2D, theXPos - (itsTextWidth / 2)
                            + itsTextXOffset, theYPos + itsTextYOffset);
                    break;
                case LEFT:
                    tl.draw(theGraphics2D, theXPos - itsTextWidth
                            + itsTextXOffset, theYPos + itsTextYOffset);
                    break;
                case RIGHT:
                    tl.draw(theGraphics2D, theXPos + itsTextXOffset, theYPos
                            + itsTextYOffset);
                    break;
            }
        }
    }
}
