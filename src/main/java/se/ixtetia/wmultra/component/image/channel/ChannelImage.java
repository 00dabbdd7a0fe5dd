/*
 * Draws a channel component on top of the base drawing from AbstractImage. It adds a horizontal
 * connection line, the stored image, optional alarm and log icons, and the name and value text.
 * setIOType, hasAlarm and hasLog only store flags, and draw reads them on every call, so changes
 * show at the next repaint. The IO type picks the side for the line, icons and text, and the
 * attached flag from the base class switches between side text and centered text.
 */
package se.ixtetia.wmultra.component.image.channel;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.util.IconLoader;

public class ChannelImage extends AbstractImage
{
  public enum IO_Type { IN, OUT, BOTH };

  /**
   * BOTH is the starting type. A null type set through setIOType skips the line and image. When
   * attached, a null type also draws no text, because the text step only handles IN and OUT.
   */
  private IO_Type itsIOType = IO_Type.BOTH;

  private boolean hasAlarm = false;
  private boolean hasLog = false;


  private final BufferedImage itsAlarmIcon;
  private final BufferedImage itsLoggIcon;

  public ChannelImage()
  {
    super();

    itsMinHeight    = 20;

    itsWidth        = 40;
    itsHeight       = 40;
    itsDeltaXPos    = 40;
    itsDeltaYPos    = 20;

    itsMainColor    = new Color( 50, 150, 50 );
    itsSelectedColor = new Color( 50, 150, 50, 50 );

    itsTextColor = itsMainColor;
    itsConnectionColor = itsMainColor;
    itsConnectionBorderColor = new Color( 50, 150, 150);

    // Both icons are loaded once per instance here and reused by every draw call.
    itsAlarmIcon  =  IconLoader.loadBufferedImage( "alarm_small.png" );
    itsLoggIcon   =  IconLoader.loadBufferedImage( "logg.png" );
  }

  public void setIOType( IO_Type theIOType )
  {
    itsIOType = theIOType;
  }
  public IO_Type getIOType()
  {
    return itsIOType;
  }

  public void hasAlarm(boolean hasAlarm)
  {
    this.hasAlarm = hasAlarm;
  }

  public void hasLog(boolean hasLog)
  {
    this.hasLog = hasLog;
  }

  @Override
  public void draw(Graphics2D theGraphics2D)
  {
    super.draw( theGraphics2D);

    final int x = itsXPos;
    final int dx = itsDeltaXPos;
    final int y = itsYPos;
    final int dy = itsDeltaYPos;
    final int h = itsHeight;
    // Half the height puts the line at the vertical middle. With y 50, dy 20 and h 40 the line
    // runs at y 90, and the image is drawn 5 pixels above it at 85.
    final int hh = h/2;

    theGraphics2D.setColor( itsMainColor );
    if( itsIOType != null )
    {
      switch(itsIOType)
      {
        case IN:
          if (!hasAlarm && !hasLog)
          {
            theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + 40, y + dy + hh);
            theGraphics2D.drawImage(itsImage, null, x + dx, y + dy + hh - 5);
          } else
          {
            // With either icon set, the line and image move 10 pixels right to free a column at
            // x+dx+2 for the icons. Attached icons stack from dy+2 in 10 pixel steps, and detached
            // ones start 10 pixels lower.
            theGraphics2D.drawLine(x + dx + 10, y + dy + hh, x + dx + 40, y + dy + hh);
            theGraphics2D.drawImage(itsImage, null, x + dx + 10, y + dy + hh - 5);
            if(hasAlarm)
            {
              if(isAttached)
                theGraphics2D.drawImage(itsAlarmIcon, null, x+dx+2, y+dy+2);
              else
                theGraphics2D.drawImage(itsAlarmIcon, null, x+dx+2, y+dy+12);
            }
            if(hasLog)
            {
              if(isAttached)
                theGraphics2D.drawImage(itsLoggIcon, null, x+dx+2, y+dy+12);
              else
                theGraphics2D.drawImage(itsLoggIcon, null, x+dx+2, y+dy+22);
            }
          }
          break;
        case OUT:
          if(!hasAlarm && !hasLog)
          {
            theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + 40, y + dy + hh);
            theGraphics2D.drawImage(itsImage, null, x + dx + 30, y + dy + hh - 5);
          }
          else
          {
            // Outputs cut the line to 30 pixels and move the image from +30 to +20, leaving the
            // icon column at x+dx+32 on the right.
            theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + 30, y + dy + hh);
            theGraphics2D.drawImage(itsImage, null, x + dx + 20, y + dy + hh - 5);
            if(hasAlarm)
            {
              if(isAttached)
                theGraphics2D.drawImage(itsAlarmIcon, null, x+dx+32, y+dy+2);
              else
                theGraphics2D.drawImage(itsAlarmIcon, null, x+dx+32, y+dy+12);
            }
            if(hasLog)
            {
              if(isAttached)
                theGraphics2D.drawImage(itsLoggIcon, null, x+dx+32, y+dy+12);
              else
                theGraphics2D.drawImage(itsLoggIcon, null, x+dx+32, y+dy+22);
            }
          }
          break;

        default:
          // BOTH spans the full itsWidth instead of the fixed 40 pixels and draws no image or
          // icons.
          theGraphics2D.drawLine(x + dx, y + dy + hh, x + dx + itsWidth, y + dy + hh);
      }
    }

    // Attached inputs put right-aligned text left of x, with the value a further itsTextWidth+10
    // to its left. Attached outputs mirror this to the right of the line end, and attached BOTH
    // draws no text.
    if( isAttached )
    {
      if( getIOType() == IO_Type.IN )
      {
        itsTextAlignment = TEXT_ALIGN.RIGHT;
        drawText(theGraphics2D, x - 5, y + dy + 7);
        drawValue(theGraphics2D, itsShowResValue, x - itsTextWidth - 10, y + dy + 7);
      }
      else if( getIOType() == IO_Type.OUT)
      {
        itsTextAlignment = TEXT_ALIGN.LEFT;
        drawText( theGraphics2D, x+dx+itsWidth+5, y+dy+7 );
        drawValue(theGraphics2D, itsShowResValue, x + dx + itsWidth + itsTextWidth + 10, y + dy + 7);
      }
    }
    else
    {
      // Detached text is centered on the middle. With dy 20 and h 40, the name sits at y+25 and
      // the value at y+54.
      itsTextAlignment = TEXT_ALIGN.CENTER;
      drawText( theGraphics2D, x+dx+itsWidth/2, y+dy+5 );
      drawValue( theGraphics2D, itsShowResValue, x+dx+itsWidth/2, y+dy+h-6 );
    }
  }

}
