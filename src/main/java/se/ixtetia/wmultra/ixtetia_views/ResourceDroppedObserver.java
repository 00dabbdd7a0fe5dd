/*
 * Callback that receives the Point where a resource was dropped.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Point;

public interface ResourceDroppedObserver {
    public void resourceDropped(Point p);
}
