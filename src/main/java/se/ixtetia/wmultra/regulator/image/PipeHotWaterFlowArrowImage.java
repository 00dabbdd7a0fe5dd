/*
 * Draws only the three flow arrows of the hot water pipes, in the last slot of the cell.
 * setCellSize builds the triangles from the layout arrays, and draw fills them, so it must run
 * after setCellSize.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;

public class PipeHotWaterFlowArrowImage extends RegulatorImage {
    private Shape itsTriangle1;
    private Shape itsTriangle2;
    private Shape itsTriangle3;

    @Override
    public final void setCellSize(double theCellWidth, double theCellHeight) {
        super.setCellSize(theCellWidth, theCellHeight);

        itsTriangle1 = createArrow(itsXPosArray[6], itsYPosArray[2], 10, true);
        itsTriangle2 = createArrow(itsXPosArray[6], itsYPosArray[3], 10, false);
        itsTriangle3 = createArrow(itsXPosArray[6], itsYPosArray[4], 10, false);
    }

    @Override
    public final void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);
        theGraphics2D.setStroke(new BasicStroke(3));

        theGraphics2D.setColor(RegulatorImage.RegulatorColor.HOT_PIPE
                .getColor());
        theGraphics2D.fill(itsTriangle1);

        // The second arrow reuses the hot colour set above.
        theGraphics2D.fill(itsTriangle2);

        theGraphics2D.setColor(RegulatorImage.RegulatorColor.COLD_PIPE
                .getColor());
        theGraphics2D.fill(itsTriangle3);
    }
}
