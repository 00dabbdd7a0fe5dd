/*
 * Regulator image that adds nothing to the inherited drawing.
 */
package se.ixtetia.wmultra.regulator.image;

import java.awt.Graphics2D;

public class VVXImage extends RegulatorImage {
    @Override
    public void draw(Graphics2D theGraphics2D) {
        super.draw(theGraphics2D);
    }
}
