/*
 * Background grid image, sized at first to the minimum centre panel. It draws light lines every 10
 * pixels across its whole area.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Graphics2D;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.component.image.application.ApplicationImage;

public class GridImage extends RegulatorImage {
    public GridImage() {
        itsWidth = WMultraBase.itsMinCenterPanelWidth;
        itsHeight = WMultraBase.itsMinCenterPanelHeight;
    }

    @Override
    public final boolean setHeight(int theHeight) {
        // A height below the minimum is refused: the method returns false and the height stays as
        // it was.
        if (theHeight >= itsMinHeight) {
            itsHeight = theHeight;
            return true;
        }
        return false;
    }

    @Override
    public final void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);

        theGraphics2D.setColor(ApplicationImage.ApplicationColor.GRID_LIGHT
                .getColor());
        // Lines start at 0 and stop before the edge, so a width of 35 gives lines at 0, 10, 20 and
        // 30.
        for (int i = 0; i < itsWidth; i += 10) {
            theGraphics2D.drawLine(i, 0, i, itsHeight);
        }

        for (int i = 0; i < itsHeight; i += 10) {
            theGraphics2D.drawLine(0, i, itsWidth, i);
        }
    }
}
