/*
 * Draws a fixed-size outgoing-channel glyph at unscaled coordinates: a line, centred text and an
 * image near the right end.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Color;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class OutChannelImage extends AbstractImage {
	
    /**
     * Constructor
     */
    public OutChannelImage() {
        itsWidth = 40;
        itsHeight = 40;  
        itsDeltaXPos = 40;
        itsDeltaYPos = 20;
        itsMainColor = new Color(50, 150, 50);    
        itsTextColor = itsMainColor;    
        itsConnectionColor = itsMainColor; 
        itsConnectionBorderColor = new Color(50, 150, 150);
    }
    

	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);
		theGraphics2D.setColor(itsMainColor);
        // The line is 40 pixels long and sits 20 pixels down, which is half the default height of
        // 40.
        theGraphics2D.drawLine(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + 20, 
            		itsXPos + itsDeltaXPos + 40, itsYPos + itsDeltaYPos + 20);
        // The text is centred over the box near its top. The image goes 10 pixels in from the
        // right edge, just below the line.
        drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + 5);
        drawImage(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth - 10, itsYPos + itsDeltaYPos + 15);
	}


}
