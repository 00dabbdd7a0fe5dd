/*
 * Holds the shared state and behaviour of a drawable grid element: position plus a separate delta
 * offset, a height kept between a minimum and maximum, colours, a label, debug text, a value and
 * an optional bitmap. isClicked, isHandleClicked and the highlight in draw all work on position
 * plus delta. setXPos and setYPos keep a one-step history for restoreToPrevPos, while saveState
 * and restoreState keep a separate snapshot. Subclasses call draw first, then paint their own
 * shape and text through the drawText and drawValue helpers. Bitmaps are enlarged by the static
 * zoom factor in GridController.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

import se.ixtetia.wmultra.ixtetia_controllers.GridController;

public abstract class AbstractImage implements ObjectImage
{
   protected final int CORNER_SIZE = 5;
   public enum TEXT_ALIGN {CENTER, LEFT, RIGHT};

   /**
    * May be null; scale then returns null. scaleImage replaces this bitmap, while drawImage scales
    * a copy and leaves it unchanged.
    */
   protected BufferedImage itsImage          = null;
   protected int           itsFontsize   = 12;
   protected int           itsTextXOffset = 0;
   protected int           itsTextYOffset = 0;
   protected int           itsIconYOffset = 0;
   /**
    * Decides where drawText and drawValue place text horizontally relative to the x they are
    * given; drawDebugInfoText ignores it.
    */
   protected TEXT_ALIGN    itsTextAlignment = TEXT_ALIGN.CENTER;

   /**
    * Replaced by setMainColor with the main colour's RGB at alpha 50.
    */
   protected Color itsSelectedColor         = new Color(123, 56, 9, 50);

   protected Color itsGradientStart            = Color.WHITE;
   protected Color itsGradientStop             = Color.WHITE;
   protected Color itsMainColor                = Color.WHITE;
   protected Color itsBorderColor              = new Color(130, 130, 130);
   protected Color itsInvalidColor             = new Color(220, 0, 0);
   protected Color itsInvalidBackgroundColor   = new Color(220, 0, 0, 50);
   protected Color itsMainGhostColor;
   protected Color itsBorderGhostColor;

   /**
    * Null until set; this class only stores and returns the connection colours.
    */
   protected Color itsConnectionColor        = null;
   protected Color itsConnectionBorderColor  = null;
   protected Color itsTextColor              = Color.DARK_GRAY;

   protected Color itsMOColor;
   protected boolean isMOActive              = false;


   protected String itsText            = "";
   protected String itsDebugInfoText   = "";

   protected double  itsValue            = 0.0;
   /**
    * Kept apart from itsValue: setImageValue does not update this string.
    */
   protected String  itsShowResValue     = "0.0";

   /**
    * Bounds for setHeight, both inclusive. itsHeight starts at 0, below the minimum, until a
    * subclass or setHeight assigns it.
    */
   protected int itsMinHeight  = 40;
   protected int itsMaxHeight  = 280;
   protected int itsWidth      = 0;
   protected int itsHeight     = 0;

   protected int itsXPos       = 0;
   protected int itsYPos       = 0;
   /**
    * Added to itsXPos and itsYPos wherever this class draws or hit-tests, except in
    * isBigSquareClicked. saveState, restoreState and the previous-position history leave it out.
    */
   protected int itsDeltaXPos  = 0;
   protected int itsDeltaYPos  = 0;

   /**
    * Snapshot written only by saveState and read by restoreState and the getSaved getters.
    */
   protected int itsOldXPos    = 0;
   protected int itsOldYPos    = 0;
   protected int itsOldHeight  = 0;

   /**
    * Pixels added on every side of the hit area in isClicked and isBigSquareClicked; with 0 the
    * area is exactly the element's box.
    */
   protected int itsClickBuffer = 0;

   /**
    * One-step history written by setXPos and setYPos and read only by restoreToPrevPos.
    */
   private int itsPrevXPos    = 0;
   private int itsPrevYPos    = 0;

   /**
    * Declared after itsFontsize, so field initialisation builds it at size 12. setFontSize
    * rebuilds the font instead of deriving a new size from it.
    */
   protected Font itsFont               = new Font("Helvetica", Font.BOLD,  itsFontsize);
   protected Font itsDebugFont          = new Font("Helvetica", Font.PLAIN, 12);

   protected boolean isAttached = false;
   /**
    * Width of the last string measured by drawText or drawDebugInfoText. Each call overwrites it,
    * so after the four-argument drawText it holds the debug text's width whenever debug text is
    * present.
    */
   protected int itsTextWidth;

   //***********************************************************************************
   public AbstractImage()
   {
      itsMOColor = new Color(244, 152, 43, 170);
   }

   //***********************************************************************************
   @Override
   public void scaleImage()
   {
      // Each call scales the current bitmap again, so the effect compounds: a 16-pixel image at
      // zoom 2 becomes 32 pixels, then 64 on a second call.
      itsImage = scale(itsImage);
   }

   //***********************************************************************************
   @Override
   public void isMOActive(boolean isMoActive)
   {
      isMOActive = isMoActive;
   }

   //***********************************************************************************
   @Override
   public void setSymbolImage(BufferedImage theImage)
   {
      itsImage = theImage;
   }

   //***********************************************************************************
   @Override
   public BufferedImage getSymbolImage()
   {
      return itsImage;
   }

   //***********************************************************************************
   @Override
   public void setIconYOffset(int theIconYOffset)
   {
      itsIconYOffset = theIconYOffset;
   }

   //***********************************************************************************
   @Override
   public void setAttached(boolean isAttached)
   {
      this.isAttached = isAttached;
   }

   //***********************************************************************************
   @Override
   public void setFontSize(int theFontSize)
   {
      itsFontsize = theFontSize;
      // Only the size changes; the font stays bold Helvetica and the debug font is not affected.
      itsFont = new Font("Helvetica", Font.BOLD, itsFontsize);
   }

   //***********************************************************************************
   @Override
   public void setTextXOffset(int theTextXOffset)
   {
      itsTextXOffset = theTextXOffset;
   }

   //***********************************************************************************
   @Override
   public void setTextYOffset(int theTextYOffset)
   {
      itsTextYOffset = theTextYOffset;
   }

   //***********************************************************************************
   @Override
   public void setXPos(int theXPos)
   {
      // Records the outgoing value first so that restoreToPrevPos can step back one move.
      itsPrevXPos = itsXPos;
      itsXPos = theXPos;
   }

   //***********************************************************************************
   @Override
   public int getXPos()
   {
      return itsXPos;
   }

   //***********************************************************************************
   @Override
   public int getSavedXPos()
   {
      return itsOldXPos;
   }

   //***********************************************************************************
   @Override
   public void setYPos(int theYPos)
   {
      itsPrevYPos = itsYPos;
      itsYPos = theYPos;
   }

   //***********************************************************************************
   @Override
   public int getYPos()
   {
      return itsYPos;
   }

   //***********************************************************************************
   @Override
   public int getSavedYPos()
   {
      return itsOldYPos;
   }

   //***********************************************************************************
   @Override
   public int getDeltaXPos()
   {
      return itsDeltaXPos;
   }

   //***********************************************************************************
   @Override
   public void setDeltaXPos(int theDeltaXPos)
   {
      itsDeltaXPos = theDeltaXPos;
   }

   //***********************************************************************************
   @Override
   public int getDeltaYPos()
   {
      return itsDeltaYPos;
   }

   //***********************************************************************************
   @Override
   public void setDeltaYPos(int theDeltaYPos)
   {
      itsDeltaYPos = theDeltaYPos;
   }

   //***********************************************************************************
   @Override
   public void setWidth(int theWidth)
   {
      this.itsWidth = theWidth;
   }

   //***********************************************************************************
   @Override
   public int getWidth()
   {
      return itsWidth;
   }

   //***********************************************************************************
   @Override
   public boolean setHeight(int theHeight)
   {
      boolean aWasHeightSet = false;

      // Both ends are inclusive. With the defaults 40 and 280, a request for 30 or 300 returns
      // false and keeps the old height.
      if (theHeight >= itsMinHeight && theHeight <= itsMaxHeight)
      {
         itsHeight = theHeight;
         aWasHeightSet = true;
      }

      return aWasHeightSet;
   }

   //***********************************************************************************
   @Override
   public void setMinHeight(int theMinHeight)
   {
      // Changes only the bound. A current height below the new minimum is kept, and isStreched
      // compares against the new value.
      itsMinHeight = theMinHeight;
   }

   //***********************************************************************************
   @Override
   public boolean isStreched()
   {
      // A height equal to the minimum does not count as stretched.
      return (itsHeight > itsMinHeight);
   }

   //***********************************************************************************
   @Override
   public int getMinHeight()
   {
      return itsMinHeight;
   }

   //***********************************************************************************
   @Override
   public int getHeight()
   {
      return itsHeight;
   }

   //***********************************************************************************
   @Override
   public int getSavedHeight()
   {
      return itsOldHeight;
   }

   //***********************************************************************************
   @Override
   public void setImageText(String theText)
   {
      itsText = theText;
   }

   //***********************************************************************************
   @Override
   public void setDebugInfoImageText(String theDebugInfoText)
   {
      itsDebugInfoText = theDebugInfoText;
   }

   //***********************************************************************************
   @Override
   public final String getImageText()
   {
      return itsText;
   }

   //***********************************************************************************
   @Override
   public void setImageValue(double theValue)
   {
      itsValue = theValue;
   }

   //***********************************************************************************
   @Override
   public double getImageValue()
   {
      return itsValue;
   }

   //***********************************************************************************
   @Override
   public void setShowResValue(String theShowResValue)
   {
      itsShowResValue = theShowResValue;
   }

   //***********************************************************************************
   @Override
   public String getShowResValue()
   {
      return itsShowResValue;
   }

   //***********************************************************************************
   @Override
   public Color getConnectionBorderColor()
   {
      return itsConnectionBorderColor;
   }

   //***********************************************************************************
   @Override
   public void setConnectionBorderColor(Color theConnectionBorderColor)
   {
      itsConnectionBorderColor = theConnectionBorderColor;
   }

   //***********************************************************************************
   @Override
   public Color getConnectionColor()
   {
      return itsConnectionColor;
   }

   //***********************************************************************************
   @Override
   public void setConnectionColor(Color theConnectionColor)
   {
      itsConnectionColor = theConnectionColor;
   }

   //***********************************************************************************
   @Override
   public Color getBorderColor()
   {
      return itsBorderColor;
   }

   //***********************************************************************************
   @Override
   public void setBorderColor(Color theBorderColor)
   {
      itsBorderColor = theBorderColor;
   }

   //***********************************************************************************
   @Override
   public Color getMainColor()
   {
      return itsMainColor;
   }

   //***********************************************************************************
   @Override
   public void setMainColor(Color theMainColor)
   {
      // new Color(int) ignores the alpha byte, so the main colour and gradient start are opaque
      // even when the argument is translucent. The gradient stop keeps the argument's alpha.
      // Example: (240, 100, 0) gives the stop (255, 120, 20) and a selected colour of (240, 100,
      // 0) at alpha 50.
      itsMainColor = new Color(theMainColor.getRGB());
      itsSelectedColor = new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50);
      itsGradientStart = new Color(theMainColor.getRGB());
      itsGradientStop = getBrighterColor(theMainColor);
   }

   //***********************************************************************************
   protected Color getBrighterColor(Color theOriginalColor)
   {
      // Adds 20 to each channel, clamps at 255 and keeps alpha, so (250, 10, 0) becomes (255, 30,
      // 20).
      int red   = theOriginalColor.getRed() + 20;
      int green = theOriginalColor.getGreen() + 20;
      int blue  = theOriginalColor.getBlue() + 20;
      int alpha = theOriginalColor.getAlpha();
      if (red > 255) red = 255;
      if (green > 255) green = 255;
      if (blue > 255) blue = 255;

      return new Color(red, green, blue, alpha);
   }

   //***********************************************************************************
   @Override
   public boolean isClicked(int x, int y)
   {
      // Example: x 100, delta 0, width 6, buffer 5 gives anObjectX 95 and width 16. The strict
      // comparisons then accept x from 96 to 110 and exclude the boundary pixels.
      int anObjectX = getXPos() + getDeltaXPos() - itsClickBuffer;
      int anObjectWidth = getWidth() + itsClickBuffer + itsClickBuffer;
      int anObjectY = getYPos() + getDeltaYPos() - itsClickBuffer;
      int anObjectHeight = getHeight() + itsClickBuffer + itsClickBuffer;
      if (x > anObjectX && x < anObjectX + anObjectWidth &&
            y > anObjectY && y < anObjectY + anObjectHeight)
      {
         return true;
      }

      return false;
   }

   //***********************************************************************************
   @Override
   public boolean isBigSquareClicked(int x, int y)
   {
      // Uses the position without the delta, over an area 40 pixels wider and 20 taller than the
      // element, plus the click buffer on each side.
      int anObjectX = getXPos() - itsClickBuffer;
      int anObjectWidth = getWidth() + 40 + itsClickBuffer + itsClickBuffer;
      int anObjectY = getYPos() - itsClickBuffer;
      int anObjectHeight = getHeight() + 20 + itsClickBuffer + itsClickBuffer;
      if (x > anObjectX && x < anObjectX + anObjectWidth &&
            y > anObjectY && y < anObjectY + anObjectHeight)
      {
         return true;
      }

      return false;
   }

   //***********************************************************************************
   @Override
   public boolean isHandleClicked(int x, int y)
   {
      // Only the strip just above the bottom edge counts, with no click buffer. For y 0 and height
      // 40, y from 31 to 39 is a hit.
      int anObjectX = getXPos() + getDeltaXPos();
      int anObjectWidth = getWidth();
      int anObjectY = getYPos() + getDeltaYPos();
      int anObjectHeight = getHeight();
      if (x > anObjectX && x < anObjectX + anObjectWidth &&
            y > anObjectY + anObjectHeight - 10 && y < anObjectY + anObjectHeight)
      {
         return true;
      }

      return false;
   }

   //***********************************************************************************
   @Override
   public void saveState()
   {
      // Saves the undisplaced position and the height; the deltas are not part of the snapshot.
      itsOldXPos = getXPos();
      itsOldYPos = getYPos();
      itsOldHeight = getHeight();
   }

   //***********************************************************************************
   @Override
   public void restoreState()
   {
      // Goes through the setters, so the previous-position history now holds the position from
      // before the restore. setHeight applies its range check, so a saved height outside the
      // current bounds leaves the height unchanged.
      setXPos(itsOldXPos);
      setYPos(itsOldYPos);
      setHeight(itsOldHeight);
   }

   //***********************************************************************************
   @Override
   public void restoreToPrevPos()
   {
      // The setters record the current position first, so two calls toggle: an element moved from
      // 10 to 50 goes back to 10, then returns to 50.
      setXPos(itsPrevXPos);
      setYPos(itsPrevYPos);
   }

   //***********************************************************************************
   @Override
   public void draw(Graphics2D theGraphics2D)
   {
      // The highlight is filled first so the shape a subclass paints after super.draw lies on top
      // of it; the arc size of its corners is 7.
      if (isMOActive)
      {
         theGraphics2D.setColor(itsMOColor);
         theGraphics2D.fill(new RoundRectangle2D.Double(itsXPos+itsDeltaXPos,itsYPos+itsDeltaYPos,
               itsWidth,itsHeight, 7, 7));
      }

      // Leaves the context set to the main colour, with antialiasing on and a solid 1-pixel
      // stroke, for the subclass drawing that follows.
      theGraphics2D.setColor(itsMainColor);
      theGraphics2D.setRenderingHint( RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON );
      theGraphics2D.setStroke(new BasicStroke(1.0F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10.0F, null, 0.0F));
   }

   //***********************************************************************************
   public void drawImage(Graphics2D theGraphics2D, int theXPos, int theYPos)
   {
      // Builds a new scaled copy on every call. Only this overload adds itsIconYOffset.
      theGraphics2D.drawImage(scale(itsImage), null, theXPos, theYPos + itsIconYOffset);
   }

   //***********************************************************************************
   public void drawImage(Graphics2D theGraphics2D, BufferedImageOp theOp, int theXPos, int theYPos)
   {
      // Ignores itsIconYOffset; Graphics2D applies theOp to the scaled copy as it draws.
      theGraphics2D.drawImage(scale(itsImage), theOp, theXPos, theYPos);
   }

   //***********************************************************************************
   @Override
   public void setTextAlignment(TEXT_ALIGN theTextAlignment)
   {
      itsTextAlignment = theTextAlignment;
   }

   //***********************************************************************************
   public final void drawText(Graphics2D theGraphics2D, int theXPos, int theYPos)
   {
      // Centres the text vertically by default.
      drawText(theGraphics2D, theXPos, theYPos, true);
   }

   //***********************************************************************************
   private int itsCenterHeight   = 0;

   public final void drawText(Graphics2D theGraphics2D, int theXPos, int theYPos, boolean theCenterHeight)
   {
      // The protected drawText draws in whatever colour the context holds, so the text colour is
      // set here.
      theGraphics2D.setColor(itsTextColor);

      // Null and empty labels are skipped, so TextLayout never receives an empty string from this
      // path.
      if (itsText != null && !itsText.equals(""))
      {
         drawText(theGraphics2D, itsText, itsFont, theXPos, theYPos, theCenterHeight);
      }

      if (itsDebugInfoText != null && !itsDebugInfoText.equals(""))
      {
         // Debug text is drawn after the label, so itsTextWidth ends up holding the debug width.
         drawDebugInfoText(theGraphics2D, itsDebugInfoText, itsDebugFont, theXPos, theYPos, theCenterHeight);
      }
   }

   //***********************************************************************************
   protected void drawText(Graphics2D theGraphics2D, String theText, Font theFont,
                           int theXPos, int theYPos, boolean theCenterHeight)
   {
      FontRenderContext frc = theGraphics2D.getFontRenderContext();
      FontMetrics metrics = theGraphics2D.getFontMetrics(theFont);

      int aTextHeight = metrics.getAscent();
      itsTextWidth = metrics.stringWidth(theText);
      if (theCenterHeight)
      {
         // Example: an ascent of 12 stores 6. The baseline drops to theYPos + 6, so the glyphs
         // span roughly theYPos - 6 to theYPos + 6.
         itsCenterHeight = aTextHeight / 2;
      }
      // TextLayout throws IllegalArgumentException for an empty string, so one is never passed to
      // it.
      if (!theText.equals(""))
      {
         TextLayout tl = new TextLayout(theText, theFont, frc);
         switch (itsTextAlignment)
         {
            case CENTER:
               {
                  // Example: x 100, width 40, offset 0 starts the text at 80. LEFT starts it at x,
                  // and RIGHT makes it end at x.
                  tl.draw(theGraphics2D,
                          theXPos - itsTextWidth/2 + itsTextXOffset,
                          theYPos + itsTextYOffset + itsCenterHeight);
                  break;
               }

            case LEFT:
               {
                  tl.draw(theGraphics2D,
                          theXPos + itsTextXOffset,
                          theYPos + itsTextYOffset + itsCenterHeight);
                  break;
               }

            case RIGHT:
               {
                  tl.draw(theGraphics2D,
                          theXPos - itsTextWidth + itsTextXOffset,
                          theYPos + itsTextYOffset + itsCenterHeight);
                  break;
               }
         }
      }
   }


   //***********************************************************************************
   protected void drawDebugInfoText(Graphics2D theGraphics2D, String theText, Font theFont,
                           int theXPos, int theYPos, boolean theCenterHeight)
   {
      FontRenderContext frc = theGraphics2D.getFontRenderContext();
      FontMetrics metrics = theGraphics2D.getFontMetrics(theFont);

      // Overwrites the label width stored by drawText.
      itsTextWidth = metrics.stringWidth(theText);

      if (!theText.equals(""))
      {
         // The previous colour is saved and restored so the red debug text does not change the
         // colour that later drawing inherits.
         Color aPrevColor = theGraphics2D.getColor();
         theGraphics2D.setColor(Color.RED);
         // Lines separated by '#' are stacked upwards above the position
         String[] aTextArray = theText.split("#");
         for (int i = 0; i < aTextArray.length; i++)
         {
            TextLayout tl = new TextLayout(aTextArray[i], theFont, frc);
            tl.draw(theGraphics2D,
                  theXPos + itsTextXOffset,
                  theYPos + itsTextYOffset - 15 - 15 * i);
         }
         theGraphics2D.setColor(aPrevColor);
      }
   }

   //***********************************************************************************
   public void drawValue(Graphics2D theGraphics2D, int theXPos, int theYPos)
   {
      // String concatenation uses the double's text form, so 12.5 shows as "12.5" and 3 as "3.0".
      drawValue(theGraphics2D, ""+itsValue, theXPos, theYPos);
   }

   //***********************************************************************************
   public void drawValue(Graphics2D theGraphics2D, String theValue, int theXPos, int theYPos)
   {
      theGraphics2D.setColor(itsTextColor);

      FontMetrics metrics = theGraphics2D.getFontMetrics(itsFont);

      // The value is centred vertically with half the ascent on every call, instead of using the
      // stored itsCenterHeight that drawText keeps.
      int aTextHeight = metrics.getAscent();
      int aTextWidth = metrics.stringWidth(theValue);

      // A zero width skips the empty string, which TextLayout would reject.
      if (aTextWidth > 0)
      {
         TextLayout aTextLayout = new TextLayout(theValue, itsFont, theGraphics2D.getFontRenderContext());
         switch (itsTextAlignment)
         {
            case CENTER:
            {
               aTextLayout.draw(theGraphics2D,
                     theXPos - aTextWidth/2 + itsTextXOffset,
                     theYPos + aTextHeight/2 + itsTextYOffset);
               break;
            }

            case LEFT:
            {
               aTextLayout.draw(theGraphics2D,
                     theXPos + itsTextXOffset,
                     theYPos + aTextHeight/2 + itsTextYOffset);
               break;
            }

            case RIGHT:
            {
               aTextLayout.draw(theGraphics2D,
                     theXPos - aTextWidth + itsTextXOffset,
                     theYPos + aTextHeight/2 + itsTextYOffset);
               break;
            }
         }
      }
   }

   //***********************************************************************************
   public static BufferedImage scale(BufferedImage sbi)
   {
      BufferedImage dbi = null;
      // Null input returns null. Otherwise both sides are multiplied by the zoom factor, so 16x16
      // at zoom 2 becomes a 32x32 ARGB image that is transparent wherever the source is. A zoom
      // factor of 0 makes BufferedImage throw, because it rejects zero sizes.
      if (sbi != null)
      {
         dbi = new BufferedImage(sbi.getWidth() * GridController.itsZoomFactor,
                                 sbi.getHeight() * GridController.itsZoomFactor,
                                 BufferedImage.TYPE_INT_ARGB);
         Graphics2D g = dbi.createGraphics();
         AffineTransform at = AffineTransform.getScaleInstance
               (GridController.itsZoomFactor, GridController.itsZoomFactor);
         g.drawRenderedImage(sbi, at);
         // Frees the Graphics2D created for the new image once the scaled copy is painted.
         g.dispose();
      }
      return dbi;
   }
}
