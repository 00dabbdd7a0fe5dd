package se.ixtetia.wmultra.regulator.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

public class PipeVPImage extends RegulatorImage {
    public PipeVPImage() {
        itsMainColor = new Color(0, 0, 0xff);
    }

    @Override
    public void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);
        // Two 3-pixel pipes run across the full cell width: feed on row 1 and return on row 5, the
        // rows PipeVPFlowArrowImage puts arrows on.
        theGraphics2D.setStroke(new BasicStroke(3));

        theGraphics2D.setColor(RegulatorImage.RegulatorColor.FEED_PIPE
                .getColor());
        theGraphics2D.drawLine(itsXPosArray[0], itsYPosArray[1],
                itsXPosArray[7], itsYPosArray[1]);
        theGraphics2D.setColor(RegulatorImage.RegulatorColor.RETURN_PIPE
                .getColor());
        theGraphics2D.drawLine(itsXPosArray[0], itsYPosArray[5],
                itsXPosArray[7], itsYPosArray[5]);
    }
}
