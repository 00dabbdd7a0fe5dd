/*
 * Draws the same arrow-shaped analog connection point as its parent, but filled and outlined in
 * the inherited invalid colour (220, 0, 0).
 */
package se.ixtetia.wmultra.component.image;

public class AnalogConnectionPointInvalidImage extends AnalogConnectionPointImage
{
   //***********************************************************************************
   public AnalogConnectionPointInvalidImage()
   {
      super();

      itsMainColor       = itsInvalidColor;
      itsBorderColor     = itsInvalidColor;

   }
}
