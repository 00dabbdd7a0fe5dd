/*
 * Draws a constant as a black 40 pixel line with its image at the left end, laid out like an input
 * channel without icons, plus its name and value. When attached, the text is right-aligned to the
 * left of the component; otherwise name and value are centered above and below the middle.
 */
package se.ixtetia.wmultra.component.image.constant;

import java.awt.Color;
import java.awt.Graphics2D;

import se.ixtetia.wmultra.component.image.AbstractImage;

public class ConstantImage extends AbstractImage
{
  public ConstantImage()
  {
    super();

    itsMinHeight    = 20;

    itsWidth        = 40;
    itsHeight       = 40;
    itsDeltaXPos    = 40;
    itsDeltaYPos    = 20;

    itsMainColor    = new Color( 0, 0, 0 );
    itsSelectedColor = new Color( 0, 0, 0, 50 );

    itsTextColor = itsMainColor;
    itsConnectionColor = itsMainColor;
    itsConnectionBorderColor = new Color( 0, 0, 0 );
  }

  @Override
  public void draw(Graphics2D theGraphics2D)
  {
    super.draw( theGraphics2D);

    theGraphics2D.drawLine( itsXPos+itsDeltaXPos, itsYPos+itsDeltaYPos+itsHeight/2, itsXPos+itsDeltaXPos+40, itsYPos+itsDeltaYPos+itsHeight/2);
    theGraphics2D.drawImage(itsImage, null, itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight/2 - 5);

    if( isAttached )
    {
      itsTextAlignment = TEXT_ALIGN.RIGHT;
      drawText( theGraphics2D, itsXPos-5, itsYPos+itsDeltaYPos+7 );
      // The value sits itsTextWidth plus 10 pixels further left, so it lands beside the
      // right-aligned name rather than over it.
      drawValue( theGraphics2D, ""+itsValue, itsXPos-itsTextWidth-10, itsYPos+itsDeltaYPos+7 );
    }
    else
    {
      itsTextAlignment = TEXT_ALIGN.CENTER;
      drawText( theGraphics2D, itsXPos+itsDeltaXPos+itsWidth/2, itsYPos+itsDeltaYPos+5 );
      drawValue( theGraphics2D, ""+itsValue, itsXPos+itsDeltaXPos+itsWidth/2, itsYPos+itsDeltaYPos+itsHeight-6 );
    }
  }

}
