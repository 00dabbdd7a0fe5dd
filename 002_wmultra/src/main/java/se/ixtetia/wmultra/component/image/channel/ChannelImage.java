/*
 * Draws a channel glyph: a horizontal line through the glyph's vertical middle, the inherited
 * image, optional alarm and log icons, and the text and value labels. Positions are scaled by
 * GridController.itsZoomFactor. The setters only store the direction and the two flags, and each
 * draw call reads them again. The layout depends on the direction and on whether the glyph is
 * attached.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import se.ixtetia.wmultra.ixtetia_controllers.GridController;
import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.util.IconLoader;

public class ChannelImage extends AbstractImage {
	public enum IO_Type {IN, OUT, BOTH};
	/**
	 * Defaults to BOTH. If it is set to null, draw skips the line and icons, and while attached it
	 * also skips the labels.
	 */
	private IO_Type itsIOType = IO_Type.BOTH;

	private boolean hasAlarm = false;
	private boolean hasLog = false;
	private final BufferedImage itsAlarmIcon;
	private final BufferedImage itsLoggIcon;


    /**
     * Constructor
     */
    public ChannelImage() {
        itsMinHeight = 20;
        itsWidth = 40;
        itsHeight = 40;  
        itsDeltaXPos = 40;
        itsDeltaYPos = 20;
        itsMainColor = new Color(50, 150, 50);    
        itsSelectedColor = new Color(50, 150, 50, 50);
        itsTextColor = itsMainColor;    
        itsConnectionColor = itsMainColor;
        itsConnectionBorderColor = new Color(50, 150, 150);
		// Both icons are loaded once per instance and reused on every draw.
		itsAlarmIcon = IconLoader.loadBufferedImage("alarm_small.png");
		itsLoggIcon = IconLoader.loadBufferedImage("logg.png");
    }


	public void setIOType(IO_Type theIOType) {
		itsIOType = theIOType;
	}
	

	public IO_Type getIOType() {
		return itsIOType;
	}

	
	
	public void hasAlarm(boolean hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public void hasLog(boolean hasLog) {
		this.hasLog = hasLog;
	}

	@Override
	public void draw(Graphics2D theGraphics2D) {
		super.draw(theGraphics2D);
        // Worked example: zoom 2, itsXPos 10 and itsDeltaXPos 40 give x = 20 and dx = 80. The
        // literal pixel offsets added below are not multiplied by the zoom.
        int x = itsXPos * GridController.itsZoomFactor;
        int dx = itsDeltaXPos * GridController.itsZoomFactor;
        int y = itsYPos * GridController.itsZoomFactor;
        int dy = itsDeltaYPos * GridController.itsZoomFactor;
        
        int h = itsHeight * GridController.itsZoomFactor;
        // With the default height of 40 at zoom 2, hh is 40, so the line sits 40 pixels below y +
        // dy.
        int hh = h/2;
        int aFullLength = 40 * GridController.itsZoomFactor;
        
        if (itsIOType != null) {
			switch (itsIOType) {
			case IN:
				// With icons, the line is moved and shortened so that a strip on the left stays
				// free for the icons.
				if (hasAlarm || hasLog) {
					theGraphics2D.drawLine(x + dx + 10, y + dy + hh, x + dx + 40, y + dy + hh);
					theGraphics2D.drawImage(itsImage, null, x + dx + 10, y + dy + hh - 5);
					// Attached icons stack at +2 and +12. Detached ones sit 10 pixels lower, at
					// +12 and +22, so both can be shown at once without overlapping.
					if (hasAlarm) {
				        if (isAttached) {
							theGraphics2D.drawImage(itsAlarmIcon, null, x + dx + 2, y + dy + 2);
				        }
				        else {
				        	theGraphics2D.drawImage(itsAlarmIcon, null, x + dx + 2, y + dy + 12);
				        }
					}
					if (hasLog) {
				        if (isAttached) {
							theGraphics2D.drawImage(itsLoggIcon, null, x + dx + 2, y + dy + 12);
				        }
				        else {
				        	theGraphics2D.drawImage(itsLoggIcon, null, x + dx + 2, y + dy + 22);
				        }
					}
				}
				else {
					theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + aFullLength, y + dy + hh);
					theGraphics2D.drawImage(itsImage, null, x + dx, y + dy + hh - 5);
				}
				break;
			case OUT:
				// For OUT the strip is kept on the right instead: the line ends at +30 and the
				// icons sit at +32.
				if (hasAlarm || hasLog) {
					theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + 30, y + dy + hh);
					theGraphics2D.drawImage(itsImage, null, x + dx + 20, y + dy + hh - 5);
					if (hasAlarm) {
				        if (isAttached) {
							theGraphics2D.drawImage(itsAlarmIcon, null, x + dx + 32, y + dy + 2);
				        }
				        else {
				        	theGraphics2D.drawImage(itsAlarmIcon, null, x + dx + 32, y + dy + 12);
				        }
					}
					if (hasLog) {
				        if (isAttached) {
							theGraphics2D.drawImage(itsLoggIcon, null, x + dx + 32, y + dy + 12);
				        }
				        else {
				        	theGraphics2D.drawImage(itsLoggIcon, null, x + dx + 32, y + dy + 22);
				        }
					}
				}
				else {
					theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + aFullLength, y + dy + hh);
					theGraphics2D.drawImage(itsImage, null, x + dx + 30, y + dy + hh - 5);
				}
				break;
			default:
				// BOTH uses the unscaled itsWidth as the line length and draws no image.
				theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + itsWidth, y + dy + hh);
				break;
			}
        }
        // Attached labels go outside the glyph: to the left for IN and to the right for OUT. With
        // BOTH attached, no label is drawn.
        if (isAttached) {
        	if (getIOType() == IO_Type.IN) {
                // The alignment is stored in the shared field, so it stays set after this call
                // returns.
                itsTextAlignment = AbstractImage.TEXT_ALIGN.RIGHT;
                drawText(theGraphics2D, x - 5, y + dy + 7);
                // The value is placed further out than the text, by itsTextWidth plus a 10 pixel
                // gap.
                drawValue(theGraphics2D, itsShowResValue, x - itsTextWidth - 10, y + dy + 7);
        	}
        	else if (getIOType() == IO_Type.OUT) {
                itsTextAlignment = AbstractImage.TEXT_ALIGN.LEFT;
                drawText(theGraphics2D, x + dx + itsWidth + 5, y + dy + 7);
                drawValue(theGraphics2D, itsShowResValue, x + dx + itsWidth + itsTextWidth + 10, y + dy + 7);
        	}
			
		}
        else {
            // Detached glyphs centre the text near the top and the value 6 pixels above the bottom
            // of the scaled height.
            itsTextAlignment = AbstractImage.TEXT_ALIGN.CENTER;
            drawText(theGraphics2D, x + dx + itsWidth/2, y + dy + 5);
            drawValue(theGraphics2D, itsShowResValue, x + dx + itsWidth/2, y + dy + h - 6);
        }
	}


}
