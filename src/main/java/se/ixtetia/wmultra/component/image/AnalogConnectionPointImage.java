/*
 * Draws an analog connection point as a small filled and outlined arrow shape, with its label to
 * the right. The constructor fixes a 6 by 6 size and a 5-pixel click buffer, which widens
 * AbstractImage's isClicked area to 16 by 16. draw calls the superclass draw first, then paints
 * the shape and then the text.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;

public class AnalogConnectionPointImage extends ConnectionPointImage
{
   //***********************************************************************************
   public AnalogConnectionPointImage()
   {
      itsWidth       = 6;
      itsHeight      = 6;
      itsClickBuffer = 5;

      itsMainColor       = new Color(151, 141, 80);
      itsBorderColor     = new Color(122, 112, 50);
   }

   //***********************************************************************************
   @Override
   public void draw(Graphics2D theGraphics2D)
   {
      super.draw(theGraphics2D);

      theGraphics2D.setColor(itsMainColor);

      Shape aConn1 = createTriangle(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth);
      theGraphics2D.fill(aConn1);
      theGraphics2D.setColor(itsBorderColor);
      theGraphics2D.draw(aConn1);

      // drawText sets no colour itself, so this sets the label colour.
      theGraphics2D.setColor(Color.DARK_GRAY);

      // The x given is the shape's right edge; with the default CENTER alignment the label is
      // centred on that point and centred vertically on the top y.
      drawText(theGraphics2D, itsText, itsFont, itsXPos + itsDeltaXPos + itsWidth, itsYPos + itsDeltaYPos, true);
   }

   //***********************************************************************************
   public static Shape createTriangle(float theXPos, float theYPos, float s)
   {
      GeneralPath aPath = new GeneralPath();

      // The shape has a flat left side and runs 2 pixels along the top and bottom, with its tip at
      // the right middle. With s 6 at (10, 20) the tip is at (16, 23).
      aPath.moveTo(theXPos, theYPos);
      aPath.lineTo(theXPos + 2, theYPos);
      aPath.lineTo(theXPos + s, theYPos + s / 2);
      aPath.lineTo(theXPos + 2, theYPos + s);
      aPath.lineTo(theXPos, theYPos + s);
      aPath.closePath();

      return aPath;
   }


}
