/*
 * Two Swing layer painters that can be laid over the GP. BaseLayerUI keeps an on/off flag and
 * paints its own content on top of the component only while the flag is on. Each flag change fires
 * a property event, which applyPropertyChange answers with a repaint. WallpaperLayerUI supplies
 * that content as a half-transparent wash.
 */
package se.ixtetia.wmultra.util;

import java.awt.AlphaComposite;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;
import javax.swing.plaf.LayerUI;

/**
 * Layers painted over the GP while it is disabled.
 */
public class DisabledLayers {

    /**
     * Paints its layer only while shouldDrawLayer(true) is in force.
     */
    public abstract static class BaseLayerUI extends LayerUI<JComponent> {

        /**
         * Starts off, so a new layer paints nothing until shouldDrawLayer(true).
         */
        private boolean isDrawingLayer = false;

        public void shouldDrawLayer(boolean isDrawing) {
            isDrawingLayer = isDrawing;
            // The old and new values always differ, so every call fires and repaints, even when
            // the flag is unchanged.
            firePropertyChange("drawLayer", !isDrawing, isDrawing);
        }

        @Override
        public void paint(Graphics g, JComponent c) {
            super.paint(g, c);
            if (isDrawingLayer) {
                // The copy keeps composite and colour changes away from the caller's Graphics;
                // paintLayer must dispose it.
                paintLayer((Graphics2D) g.create(), c);
            }
        }

        @Override
        public void applyPropertyChange(java.beans.PropertyChangeEvent evt, javax.swing.JLayer<? extends JComponent> l) {
            l.repaint();
        }

        protected abstract void paintLayer(Graphics2D g2, JComponent c);
    }

    /**
     * Dims the whole GP with the background colour.
     */
    public static class WallpaperLayerUI extends BaseLayerUI {

        @Override
        protected void paintLayer(Graphics2D g2, JComponent c) {
            // An alpha of .5 lets the component show through the colour.
            g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, .5f));
            g2.setColor(GPColors.Colors.BACKGROUND.getColor());
            g2.fillRect(0, 0, c.getWidth(), c.getHeight());
            g2.dispose();
        }
    }
}
