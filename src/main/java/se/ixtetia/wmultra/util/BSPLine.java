package se.ixtetia.wmultra.util;

import java.awt.geom.Line2D;
import java.awt.geom.Point2D;

/**
 * A straight segment of a routed connection line, used to find where two lines cross.
 */
public class BSPLine extends Line2D.Float {

    public BSPLine(int theX1, int theY1, int theX2, int theY2) {
        super(theX1, theY1, theX2, theY2);
    }

    /**
     * The point where this segment crosses theLine, or null when the segments don't meet, run
     * parallel or only touch, as the two segments at the corner of one line do.
     */
    public Point2D.Float getIntersectionPoint(BSPLine theLine) {
        if (!intersectsLine(theLine)) {
            return null;
        }
        float aDx1 = x2 - x1, aDy1 = y2 - y1;
        float aDx2 = theLine.x2 - theLine.x1, aDy2 = theLine.y2 - theLine.y1;
        float aDenominator = aDx1 * aDy2 - aDy1 * aDx2;
        if (aDenominator == 0) {
            return null;
        }
        float aT = ((theLine.x1 - x1) * aDy2 - (theLine.y1 - y1) * aDx2) / aDenominator;
        float aU = ((theLine.x1 - x1) * aDy1 - (theLine.y1 - y1) * aDx1) / aDenominator;
        if (aT <= 0 || aT >= 1 || aU <= 0 || aU >= 1) {
            return null;
        }
        return new Point2D.Float(x1 + aT * aDx1, y1 + aT * aDy1);
    }
}
