package se.ixtetia.wmultra.regulator.image;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Shape;

public class PipeVPFlowArrowImage extends RegulatorImage {
    private Shape itsTriangle1;
    private Shape itsTriangle2;

    /**
     * The arrows use positions set by super.setCellSize, so they are only created after it; draw
     * needs this first.
     */
    @Override
    public final void setCellSize(double theCellWidth, double theCellHeight) {
        super.setCellSize(theCellWidth, theCellHeight);

        itsTriangle1 = createArrow(itsXPosArray[6], itsYPosArray[1], 10, false);
        itsTriangle2 = createArrow(itsXPosArray[6], itsYPosArray[5], 10, true);
    }

    @Override
    public final void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);
        theGraphics2D.setStroke(new BasicStroke(1));

        // The row 1 arrow points right in the feed colour; the row 5 arrow points left in the
        // return colour.
        theGraphics2D.setColor(RegulatorImage.RegulatorColor.FEED_PIPE
                .getColor());
        theGraphics2D.fill(itsTriangle1);
        theGraphics2D.setColor(RegulatorImage.RegulatorColor.RETURN_PIPE
                .getColor());
        theGraphics2D.fill(itsTriangle2);
    }
}
