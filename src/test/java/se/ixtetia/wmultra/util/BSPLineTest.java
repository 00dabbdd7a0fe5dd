package se.ixtetia.wmultra.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.geom.Point2D;

import org.junit.Test;

public class BSPLineTest {

    @Test
    public void crossingSegmentsMeetAtTheirCommonPoint() {
        Point2D.Float aPoint = new BSPLine(0, 40, 200, 40).getIntersectionPoint(new BSPLine(80, 0, 80, 120));
        assertEquals(80f, aPoint.x, 0.001f);
        assertEquals(40f, aPoint.y, 0.001f);
    }

    @Test
    public void segmentsThatDontMeetGiveNull() {
        // the lines would cross at x=80, but the horizontal segment ends at 60
        assertNull(new BSPLine(0, 40, 60, 40).getIntersectionPoint(new BSPLine(80, 0, 80, 120)));
        assertNull(new BSPLine(0, 40, 200, 40).getIntersectionPoint(new BSPLine(0, 80, 200, 80)));
        // the two segments at a line's corner only touch
        assertNull(new BSPLine(0, 40, 80, 40).getIntersectionPoint(new BSPLine(80, 40, 80, 120)));
    }
}
