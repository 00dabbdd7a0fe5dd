package se.ixtetia.wmultra.component.image;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;

/**
 * Abstract image class that are used for painting symbols
 * for different components and the workspace.
 */
public abstract class AbstractImage implements ObjectImage {

  protected final int CORNER_SIZE = 5;

  /**
   * Horizontal placement relative to the given x. CENTER centers the text on x, LEFT starts the
   * text at x, and RIGHT ends the text at x.
   */
  public static enum TEXT_ALIGN {
    CENTER, LEFT, RIGHT
  }

  protected BufferedImage itsImage = null;

  //Text settings and colors
  protected int itsFontsize = 12;
  protected int itsTextXOffset = 0;
  protected int itsTextYOffset = 0;
  protected int itsIconYOffset = 0;
  protected TEXT_ALIGN itsTextAlignment = TEXT_ALIGN.CENTER;
  /**
   * Replaced by setMainColor with the main color's RGB at alpha 50.
   */
  protected Color itsSelectedColor = new Color(123, 56, 9, 50);
  protected Color itsGradientStart = Color.WHITE;
  protected Color itsGradientStop = Color.WHITE;
  protected Color itsMainColor = Color.WHITE;
  protected Color itsBorderColor = new Color(130, 130, 130);
  protected Color itsInvalidColor = new Color(220, 0, 0);
  protected Color itsInvalidBackgroundColor = new Color(220, 0, 0, 50);
  protected Color itsMainGhostColor;
  protected Color itsBorderGhostColor;
  protected Color itsConnectionColor = null;
  protected Color itsConnectionBorderColor = null;
  protected Color itsTextColor = Color.DARK_GRAY;

  //Text, value, placement and size
  protected String itsText = "";
  protected double itsValue = 0;
  protected String itsShowResValue = "0.0";
  protected int itsMinHeight = 40;
  protected int itsMaxHeight = 280;
  protected int itsWidth = 0;
  protected int itsHeight = 0;
  protected int itsXPos = 0;
  protected int itsYPos = 0;
  protected int itsDeltaXPos = 0;
  protected int itsDeltaYPos = 0;
  protected int itsOldXPos = 0;
  protected int itsOldYPos = 0;
  protected int itsOldHeight = 0;
  /**
   * Widens the hit area on every side for isClicked and isBigSquareClicked, but not for
   * isHandleClicked.
   */
  protected int itsClickBuffer = 0;
  /**
   * Updated on every setXPos/setYPos call, so restoreToPrevPos undoes only the most recent change;
   * older positions are lost.
   */
  private int itsPrevXPos = 0;
  private int itsPrevYPos = 0;

  //Fonts
  protected Font itsFont = new Font("Helvetica", Font.BOLD, itsFontsize);

  //Misc
  protected boolean isAttached = false;

  //Performance vars
  protected int itsTextWidth;

  /**
   * Sets the symbol image
   * @param theImage the new symbol image 
   */
  @Override public void setSymbolImage(BufferedImage theImage) {
    itsImage = theImage;
  }

  /**
   * Gets the symbol image
   * @return the symbol image
   */
  @Override public BufferedImage getSymbolImage() {
    return itsImage;
  }

  @Override public void setIconYOffset(int theIconYOffset) {
    itsIconYOffset = theIconYOffset;
  }

  /**
   * Sets whether the object is attached.
   * @param isAttached true if the object is attached
   */
  @Override public void setAttached(boolean isAttached) {
    this.isAttached = isAttached;
  }

  /**
   * Sets the font from the specified size.
   *
   * @param theFontSize the new font size
   */
  @Override public void setFontSize(int theFontSize) {
    itsFontsize = theFontSize;
    // A Font cannot change size in place, so a new one is built from the stored size.
    itsFont = new Font("Helvetica", Font.BOLD, itsFontsize);
  }

  /**
   * Sets the x offset for the text
   *
   * @param theTextXOffset the new x text offset
   */
  @Override public void setTextXOffset(int theTextXOffset) {
    itsTextXOffset = theTextXOffset;
  }

  /**
   * Sets the y offset for the text
   *
   * @param theTextYOffset the new y text offset
   */
  @Override public void setTextYOffset(int theTextYOffset) {
    itsTextYOffset = theTextYOffset;
  }

  /**
   * Sets the x pos for the symbol
   *
   * @param theXPos the new x pos
   */
  @Override public void setXPos(int theXPos) {
    itsPrevXPos = itsXPos;
    itsXPos = theXPos;
  }

  /**
   * Returns the x position
   *
   * @return the x pos
   */
  @Override public int getXPos() {
    return itsXPos;
  }

  /**
   * Returns the saved x pos
   *
   * @return the x pos
   */
  @Override public int getSavedXPos() {
    return itsOldXPos;
  }

  /**
   * Sets the y pos for the symbol
   *
   * @param theYPos the new y pos
   */
  @Override public void setYPos(int theYPos) {

    itsPrevYPos = itsYPos;
    itsYPos = theYPos;

  }

  /**
   * Returns the y position
   *
   * @return the y pos
   */
  @Override public int getYPos() {
    return itsYPos;
  }

  /**
   * Returns the saved y pos
   *
   * @return the y pos
   */
  @Override public int getSavedYPos() {
    return itsOldYPos;
  }

  /**
   * Returns the delta x position
   *
   * @return the delta x pos
   */
  @Override public int getDeltaXPos() {
    return itsDeltaXPos;
  }

  /**
   * Sets the delta x pos for the symbol
   *
   * @param theDeltaXPos the new delta x pos
   */
  @Override public void setDeltaXPos(int theDeltaXPos) {
    itsDeltaXPos = theDeltaXPos;
  }

  /**
   * Returns the delta y position
   *
   * @return the delta y pos
   */
  @Override public int getDeltaYPos() {
    return itsDeltaYPos;
  }

  @Override public void setDeltaYPos(int theDeltaYPos) {
    itsDeltaYPos = theDeltaYPos;
  }

  /**
   * Sets the width for the symbol
   *
   * @param theWidth the new width
   */
  @Override public void setWidth(int theWidth) {
    itsWidth = theWidth;
  }

  /**
   * Returns the width
   *
   * @return the width
   */
  @Override public int getWidth() {
    return itsWidth;
  }

  /**
   * Sets the object height
   *
   * @param theHeight the new height
   * @return true if the height was within the allowed range and was set
   */
  @Override public boolean setHeight(int theHeight) {
    // Both bounds are inclusive. An out-of-range height leaves the current height unchanged. Until
    // a valid height is set it stays 0, below the default minimum of 40.
    if (theHeight >= itsMinHeight && theHeight <= itsMaxHeight) {
      itsHeight = theHeight;
      return true;
    } else {
      return false;
    }
  }

  /**
   * The current height is not rechecked against the new minimum, and the minimum is not checked
   * against itsMaxHeight.
   */
  @Override public void setMinHeight(int theMinHeight) {
    itsMinHeight = theMinHeight;
  }

  /**
   * Checks whether the object is stretched or not
   *
   * @return true if the height is larger than the minimum height
   */
  @Override public boolean isStreched() {
    // True only when the height is strictly above the minimum; a height equal to it counts as not
    // stretched.
    return (itsHeight > itsMinHeight);
  }

  /**
   * Returns the minimum height
   * @return the minimum height
   */
  @Override public int getMinHeight() {
    return itsMinHeight;
  }

  /**
   * Returns the height
   *
   * @return the height
   */
  @Override public int getHeight() {
    return itsHeight;
  }

  /**
   * Returns the saved height
   *
   * @return the height
   */
  @Override public int getSavedHeight() {
    return itsOldHeight;
  }

  /**
   * Sets the image text
   * @param theText the new image text
   */
  @Override public void setImageText(String theText) {
    itsText = theText;
  }

  /**
   * Gets the image text of the symbol
   * @return the image text of the symbol
   */
  @Override final public String getImageText() {
    return itsText;
  }

  /**
   * Sets the value of the symbol image
   * @param theValue the new symbol value
   */
  @Override public void setImageValue(double theValue) {
    itsValue = theValue;
  }

  /**
   * Gets the value of the symbol
   * @return the value of the symbol
   */
  @Override public double getImageValue() {
    return itsValue;
  }

  /**
   * Sets the value that shall be displayed
   * @param theShowResValue the new value to display
   */
  @Override public void setShowResValue(String theShowResValue) {
    itsShowResValue = theShowResValue;
  }

  /**
   * Gets the value text to display for the symbol
   * @return the value text to display for the symbol
   */
  @Override public String getShowResValue() {
    return itsShowResValue;
  }

  /**
   * Gets the border color for the connection to this symbol
   * @return the border color for the connection to this symbol
   */
  @Override public Color getConnectionBorderColor() {
    return itsConnectionBorderColor;
  }

  /**
   * Sets the border color for the connection to this symbol
   * @param theConnectionBorderColor the connection border color
   */
  @Override public void setConnectionBorderColor(
      Color theConnectionBorderColor) {
    itsConnectionBorderColor = theConnectionBorderColor;
  }

  /**
   * Gets the color of the connection to this symbol
   * @return the color of the connection line
   */
  @Override public Color getConnectionColor() {
    return itsConnectionColor;
  }

  /**
   * Sets the color for the connection to this symbol
   * @param theConnectionColor the connection color
   */
  @Override public void setConnectionColor(Color theConnectionColor) {
    itsConnectionColor = theConnectionColor;
  }

  /**
   * Gets the border color
   */
  @Override public Color getBorderColor() {
    return itsBorderColor;
  }

  /**
   * Sets the object border color
   *
   * @param theBorderColor the new border color
   */
  @Override public void setBorderColor(Color theBorderColor) {
    itsBorderColor = theBorderColor;
  }

  /**
   * Gets main color
   * @return the main color
   */
  @Override public Color getMainColor() {
    return itsMainColor;
  }

  /**
   * Sets the symbol main color.
   * @param theMainColor the color the symbol has.
   */
  @Override public void setMainColor(Color theMainColor) {
    // Color(int) ignores the alpha bits, so the main color and gradient start are always opaque.
    // The gradient stop keeps the given alpha through getBrighterColor. A null color throws here
    // before any field changes.
    itsMainColor = new Color(theMainColor.getRGB());
    itsSelectedColor =
        new Color(theMainColor.getRed(), theMainColor.getGreen(), theMainColor.getBlue(), 50);
    itsGradientStart = new Color(theMainColor.getRGB());
    itsGradientStop = getBrighterColor(theMainColor);
  }

  /**
   * Creates a brighter color from the given color.
   *
   * @param theOriginalColor the base original color
   * @return the new and brighter color
   */
  protected Color getBrighterColor(Color theOriginalColor) {

    // Each channel is raised by 20 and clamped at 255, and alpha is kept. For example, (250, 100,
    // 0, 128) becomes (255, 120, 20, 128).
    int red = theOriginalColor.getRed() + 20;
    int green = theOriginalColor.getGreen() + 20;
    int blue = theOriginalColor.getBlue() + 20;
    int alpha = theOriginalColor.getAlpha();

    if (red > 255) {
      red = 255;
    }
    if (green > 255) {
      green = 255;
    }
    if (blue > 255) {
      blue = 255;
    }

    return new Color(red, green, blue, alpha);
  }

  /**
   * Checks if the symbol has been clicked.
   * @param x the x position to test
   * @param y the y position to test
   * @return true if the position is inside the symbol
   */
  @Override public boolean isClicked(int x, int y) {

    // The delta offsets are added, and the area grows by itsClickBuffer on every side. Edges are
    // excluded: with x 100, delta 0, buffer 5 and width 50, hits are x 96 to 154.
    int anObjectX = getXPos() + getDeltaXPos() - itsClickBuffer;
    int anObjectWidth = getWidth() + itsClickBuffer + itsClickBuffer;
    int anObjectY = getYPos() + getDeltaYPos() - itsClickBuffer;
    int anObjectHeight = getHeight() + itsClickBuffer + itsClickBuffer;

    if (x > anObjectX && x < anObjectX + anObjectWidth && y > anObjectY && y < anObjectY +
        anObjectHeight) {
      return true;
    }
    return false;
  }

  /**
   * Ignores the delta offsets and reaches 40 px past the width and 20 px past the height, plus the
   * click buffer on every side.
   */
  @Override public boolean isBigSquareClicked(int x, int y) {

    int anObjectX = getXPos() - itsClickBuffer;
    int anObjectWidth = getWidth() + 40 + itsClickBuffer + itsClickBuffer;
    int anObjectY = getYPos() - itsClickBuffer;
    int anObjectHeight = getHeight() + 20 + itsClickBuffer + itsClickBuffer;

    if (x > anObjectX && x < anObjectX + anObjectWidth && y > anObjectY && y < anObjectY +
        anObjectHeight) {
      return true;
    }
    return false;
  }

  /**
   * Only the bottom 10 px strip of the symbol counts, with delta offsets but no click buffer;
   * edges are excluded.
   */
  @Override public boolean isHandleClicked(int x, int y) {

    int anObjectX = getXPos() + getDeltaXPos();
    int anObjectWidth = getWidth();
    int anObjectY = getYPos() + getDeltaYPos();
    int anObjectHeight = getHeight();

    if (x > anObjectX && x < anObjectX + anObjectWidth && y > anObjectY + anObjectHeight - 10 &&
        y < anObjectY + anObjectHeight) {
      return true;
    }

    return false;
  }

  /**
   * Saves the current state of the object, such the position and the
   * height (positions can be changed when dragged).
   */
  @Override public void saveState() {
    // Captures the current values, not the previous position used by restoreToPrevPos.
    itsOldXPos = getXPos();
    itsOldYPos = getYPos();
    itsOldHeight = getHeight();
  }

  /**
   * Restores the saved state of the object, such the position and the
   * height (positions can be changed when dragged).
   */
  @Override public void restoreState() {
    setXPos(itsOldXPos);
    setYPos(itsOldYPos);
    // setHeight rejects a saved height outside [min, max], leaving the current height unchanged.
    // For example, a saved 0 from before any valid height was set is ignored. Restoring via
    // setXPos/setYPos also overwrites the previous position.
    setHeight(itsOldHeight);
  }

  /**
   * Restores the position the object had before the last position change.
   */
  @Override public void restoreToPrevPos() {
    // Goes through setXPos/setYPos, so the previous position becomes the one before this call.
    // Calling it twice in a row toggles between two positions.
    setXPos(itsPrevXPos);
    setYPos(itsPrevYPos);
  }

  /**
   * Draws nothing itself. It sets the main color, antialiasing and a 1 px stroke on theGraphics2D,
   * and these stay in effect for later drawing with the same context.
   */
  @Override public void draw(Graphics2D theGraphics2D) {

    theGraphics2D.setColor(itsMainColor);

    // Turn on anti-aliasing.
    theGraphics2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

    // Create basic stroke
    theGraphics2D
        .setStroke(new BasicStroke(1F, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10F, null, 0F));

  }

  public void drawImage(Graphics2D theGraphics2D, int theXPos, int theYPos) {
    // Only this overload applies itsIconYOffset; the overload taking a BufferedImageOp draws at
    // the exact position.
    theGraphics2D.drawImage(itsImage, null, theXPos, theYPos + itsIconYOffset);
  }

  public void drawImage(Graphics2D theGraphics2D, BufferedImageOp theOp, int theXPos, int theYPos) {
    theGraphics2D.drawImage(itsImage, theOp, theXPos, theYPos);
  }

  /**
   * Sets how the text shall be aligned
   * @param theTextAlignment the text alignment
   */
  @Override public void setTextAlignment(TEXT_ALIGN theTextAlignment) {
    itsTextAlignment = theTextAlignment;
  }

  /**
   * Draws the text string for the symbol.
   * @param theGraphics2D the graphics context
   * @param theXPos the x position of the object
   * @param theYPos the y position of the object
   */
  final public void drawText(Graphics2D theGraphics2D, int theXPos, int theYPos) {
    drawText(theGraphics2D, theXPos, theYPos, true);
  }

  /**
   * Shared by all text drawn with this image. When drawText is called with theCenterHeight false,
   * the offset from the last recalculating call is reused; it is 0 before any such call.
   */
  private int itsCenterHeight = 0;

  /**
   * Draws the image text of the symbol
   * @param theGraphics2D the graphics context
   * @param theXPos the x position
   * @param theYPos the y position
   * @param theCenterHeight whether the vertical centering offset shall be recalculated
   */
  final public void drawText(Graphics2D theGraphics2D, int theXPos, int theYPos, boolean theCenterHeight) {

    theGraphics2D.setColor(itsTextColor);
    // A null or empty text skips drawing, but the text color has already been set on the context.
    if (itsText != null && !itsText.equals("")) {
      drawText(theGraphics2D, itsText, itsFont, theXPos, theYPos, theCenterHeight);
    }

  }

  /**
   * Draws a text label (string) aligned at the given position.
   * @param theGraphics2D the graphics context
   * @param theText the text to be drawn
   * @param theFont the text font
   * @param theXPos the x position
   * @param theYPos the y position
   * @param theCenterHeight whether the vertical centering offset shall be recalculated
   */
  final protected void drawText(Graphics2D theGraphics2D, String theText, Font theFont, int theXPos, int theYPos,
      boolean theCenterHeight) {

    // Get the FontRenderContext and construct the TextLayout
    FontRenderContext frc = theGraphics2D.getFontRenderContext();
    FontMetrics metrics = theGraphics2D.getFontMetrics(theFont);
    int aTextHeight = metrics.getAscent();

    // Kept after drawing, so the field holds the width of the most recently drawn text, including
    // empty text.
    itsTextWidth = metrics.stringWidth(theText);
    
    if (theCenterHeight) {
      // Half the ascent, using integer division (ascent 13 gives 6), moves the baseline down so
      // the text sits roughly centered on theYPos.
      itsCenterHeight = aTextHeight / 2;
    }

    // TextLayout throws IllegalArgumentException for an empty string, so an empty text only
    // updates the stored width and draws nothing.
    if (!theText.equals("")) {

      TextLayout tl = new TextLayout(theText, theFont, frc);

      switch (itsTextAlignment) {
        case CENTER:
          // The text is centered on theXPos; an odd width rounds toward the left edge, so width 41
          // shifts by 20.
          tl.draw(theGraphics2D, theXPos - itsTextWidth / 2 + itsTextXOffset, theYPos +
              itsTextYOffset + itsCenterHeight);
          break;
        case LEFT:
          tl.draw(theGraphics2D, theXPos + itsTextXOffset, theYPos +
              itsTextYOffset + itsCenterHeight);
          break;
        case RIGHT:
          tl.draw(theGraphics2D, theXPos - itsTextWidth +
              itsTextXOffset, theYPos +
              itsTextYOffset + itsCenterHeight);
          break;
      }
    }
  }

  /**
   * Draws the value of the symbol in the GUI symbol.
   * @param theGraphics2D the graphics context
   * @param theXPos the x position
   * @param theYPos the y position
   */
  public void drawValue(Graphics2D theGraphics2D, int theXPos, int theYPos) {
    // Uses Double.toString formatting, for example 12.5 or 0.0; itsShowResValue is not used here.
    drawValue(theGraphics2D, "" + itsValue, theXPos, theYPos);
  }

  /**
   * Draws the specified value for the element. Can be used to for
   * example display current values for different components.
   * @param theGraphics2D the graphics context
   * @param theValue the value text to draw
   * @param theXPos the x position
   * @param theYPos the y position
   */
  public void drawValue(Graphics2D theGraphics2D, String theValue, int theXPos, int theYPos) {

    theGraphics2D.setColor(itsTextColor);

    FontMetrics metrics = theGraphics2D.getFontMetrics(itsFont);
    int aTextHeight = metrics.getAscent();
    int aTextWidth = metrics.stringWidth(theValue);

    // An empty value measures 0 and would make TextLayout throw. This method always recomputes the
    // half-ascent offset and never touches itsTextWidth or itsCenterHeight.
    if (aTextWidth > 0) {
      TextLayout aTextLayout = new TextLayout(theValue, itsFont, theGraphics2D.getFontRenderContext());

      switch (itsTextAlignment) {
        case CENTER:
          aTextLayout.draw(theGraphics2D, theXPos - aTextWidth / 2 + itsTextXOffset, theYPos +
              aTextHeight / 2 + itsTextYOffset);
          break;
        case LEFT:
          aTextLayout.draw(theGraphics2D, theXPos + itsTextXOffset, theYPos +
              aTextHeight / 2 + itsTextYOffset);
          break;
        case RIGHT:
          aTextLayout.draw(theGraphics2D, theXPos - aTextWidth +
              itsTextXOffset, theYPos +
              aTextHeight / 2 + itsTextYOffset);
          break;
      }
    }
  }
}
