package se.ixtetia.wmultra.regulator.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;

public class PipeHotWaterImage extends RegulatorImage {
    private Shape itsTriangle1;
    private Shape itsTriangle2;
    private Shape itsTriangle3;

    public PipeHotWaterImage() {
        itsMainColor = new Color(255, 0, 0);
        itsTextColor = itsMainColor;
        itsConnectionColor = itsMainColor;
        itsConnectionBorderColor = new Color(50, 150, 150);
    }

    @Override
    public final void setCellSize(double theCellWidth, double theCellHeight) {
        super.setCellSize(theCellWidth, theCellHeight);

        // With slots of 20 starting at 140, each arrow has its tip at x 260 and spans to 270,
        // inside the last slot.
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
        // Each pipe runs from the first to the last x boundary, 140 to 280 in that example.
        theGraphics2D.drawLine(itsXPosArray[0], itsYPosArray[2],
                itsXPosArray[7], itsYPosArray[2]);

        theGraphics2D.drawLine(itsXPosArray[0], itsYPosArray[3],
                itsXPosArray[7], itsYPosArray[3]);

        theGraphics2D.setColor(RegulatorImage.RegulatorColor.COLD_PIPE
                .getColor());
        theGraphics2D.drawLine(itsXPosArray[0], itsYPosArray[4],
                itsXPosArray[7], itsYPosArray[4]);

        // The arrows are filled after the lines so they sit on top of them.
        theGraphics2D.setColor(RegulatorImage.RegulatorColor.HOT_PIPE
                .getColor());
        theGraphics2D.fill(itsTriangle1);
        theGraphics2D.fill(itsTriangle2);

        theGraphics2D.setColor(RegulatorImage.RegulatorColor.COLD_PIPE
                .getColor());
        theGraphics2D.fill(itsTriangle3);
    }
}
