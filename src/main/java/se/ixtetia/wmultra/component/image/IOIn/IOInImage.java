/*
 * Draws an input element: a green symbol with a horizontal lead line to its right, optional alarm
 * and log icons, a label and a result value. All coordinates start from the base position plus the
 * delta offset. Callers set hasAlarm and hasLog before draw. Whether the element is attached
 * decides where the text goes.
 */
package se.ixtetia.wmultra.component.image.IOIn;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.util.IconLoader;

public class IOInImage extends AbstractImage
{
    /**
     * The alarm and log flags decide whether the icon column is reserved on the left.
     */
    private boolean hasAlarm = false;
    private boolean hasLog = false;
    private BufferedImage itsAlarmIcon;
    private BufferedImage itsLoggIcon;
    
    public IOInImage()
    {
        itsMinHeight = 20;
        itsWidth = 40;
        itsHeight = 40;
        // These offsets place the drawing 40 right of and 20 below the base position.
        itsDeltaXPos = 40;
        itsDeltaYPos = 20;
        itsMainColor = new Color(50, 150, 50);
        itsSelectedColor = new Color(50, 150, 50, 50);
        itsTextColor = itsMainColor;
        itsConnectionColor = itsMainColor;
        itsConnectionBorderColor = new Color(50, 150, 150);
        // Both icons are loaded once per instance, when it is constructed.
        itsAlarmIcon = IconLoader.loadBufferedImage("alarm_small.png");
        itsLoggIcon = IconLoader.loadBufferedImage("logg.png");
    }

    public void hasAlarm (boolean hasAlarm)
    {
        this.hasAlarm = hasAlarm;
    }
    
    public void hasLog (boolean hasLog)
    {
        this.hasLog = hasLog;
    }
    
    @Override
    public void draw(Graphics2D theGraphics2D)
    {
        super.draw(theGraphics2D);
        theGraphics2D.setColor(itsMainColor);

        // With either icon shown, the lead line starts at +20 and the symbol moves to +10, which
        // leaves x +2 for the icons. The alarm icon sits 8 above the midline and the log icon 2
        // below it. With height 40, the midline is yPos+40.
        if (hasAlarm || hasLog)
        {
            theGraphics2D.drawLine(itsXPos + itsDeltaXPos + 20, itsYPos + itsDeltaYPos + itsHeight / 2, itsXPos + itsDeltaXPos + 40, itsYPos + itsDeltaYPos + itsHeight / 2);
            drawImage(theGraphics2D, itsXPos + itsDeltaXPos + 10, itsYPos + itsDeltaYPos + itsHeight / 2 - 5);
            if (hasAlarm)
            {
                theGraphics2D.drawImage(itsAlarmIcon, null, itsXPos + itsDeltaXPos + 2, itsYPos + itsDeltaYPos + itsHeight / 2 - 8);
            }
            if (hasLog)
            {
                theGraphics2D.drawImage(itsLoggIcon, null, itsXPos + itsDeltaXPos + 2, itsYPos + itsDeltaYPos + itsHeight / 2 + 2);
            }
        }
        else
        {
            // Without icons, the lead line runs from +10 to +40 and the symbol sits at the drawing
            // origin.
            theGraphics2D.drawLine(itsXPos + itsDeltaXPos + 10, itsYPos + itsDeltaYPos + itsHeight / 2, itsXPos + itsDeltaXPos + 40, itsYPos + itsDeltaYPos + itsHeight / 2);
            theGraphics2D.drawImage(itsImage, null, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight / 2 - 5);
        }

        // The text alignment is set again on every draw, so a value set with setTextAlignment does
        // not last here.
        if (isAttached)
        {
            itsTextAlignment = AbstractImage.TEXT_ALIGN.RIGHT;
            // When attached, the label is right-aligned to end 5 pixels left of the drawing
            // origin. The value goes further left, by itsTextWidth plus 10 from the base x.
            drawText(theGraphics2D, itsXPos + itsDeltaXPos - 5, itsYPos + itsDeltaYPos + 7);
            drawValue(theGraphics2D, itsShowResValue, itsXPos - itsTextWidth - 10, itsYPos + itsDeltaYPos + 7);
        }
        else
        {
            itsTextAlignment = AbstractImage.TEXT_ALIGN.CENTER;
            // When detached, the label is centred over the width near the top, and the value is
            // centred 6 above the bottom. With width 40, the centre is xPos+60.
            drawText(theGraphics2D, itsXPos + itsDeltaXPos + itsWidth / 2, itsYPos + itsDeltaYPos + 5);
            drawValue(theGraphics2D, itsShowResValue, itsXPos + itsDeltaXPos + itsWidth / 2, itsYPos + itsDeltaYPos + itsHeight - 6);
        }
    }
}
