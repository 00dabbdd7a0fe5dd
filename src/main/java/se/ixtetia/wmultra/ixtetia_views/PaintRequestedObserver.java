/*
 * Callback that receives a Graphics context when a paint is requested.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Graphics;

public interface PaintRequestedObserver {
    public void paintRequested(Graphics g);
}
