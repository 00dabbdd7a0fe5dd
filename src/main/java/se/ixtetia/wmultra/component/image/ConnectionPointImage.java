/*
 * Common base for connection point images; its draw only delegates.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Graphics2D;

public class ConnectionPointImage extends AbstractImage
{
    @Override
    public void draw(Graphics2D theGraphics2D)
    {
        super.draw(theGraphics2D);
    }
}
