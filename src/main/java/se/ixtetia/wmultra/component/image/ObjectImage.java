package se.ixtetia.wmultra.component.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Interface for the different object images that can be 
 * drawn as symbols.
 */
public interface ObjectImage {

  /**
   * Set the symbol image
   * @param theImage the image to use
   */
  public void setSymbolImage(BufferedImage theImage);

  /**
   * Gets the used image
   * @return the image
   */
  public BufferedImage getSymbolImage();

  public void setAttached(boolean isAttached);

  public void setFontSize(int theFontSize);

  public void setTextXOffset(int theTextXOffset);

  public void setTextYOffset(int theTextYOffset);

  /**
   * Offset for the symbol icon
   * @param theIconYOffset the y offset of the icon
   */
  public void setIconYOffset(int theIconYOffset);

  public void setMainColor(Color theMainColor);

  public Color getMainColor();

  public void setBorderColor(Color theBorderColor);

  public Color getBorderColor();

  public void setConnectionColor(Color theConnectionColor);

  public Color getConnectionColor();

  public void setConnectionBorderColor(Color theConnectionBorderColor);

  public Color getConnectionBorderColor();

  public void setImageText(String theText);

  public String getImageText();

  /**
   * Sets the current value for the image.
   * @param theValue the value of the symbol.
   */
  public void setImageValue(double theValue);

  /**
   * Returns the current value of the image.
   * @return the current value of the symbol
   */
  public double getImageValue();

  /**
   * Sets the element value as string that shall be displayed for the
   * image.
   * @param theShowResValue the value of element as a string
   */
  public void setShowResValue(String theShowResValue);

  /**
   * Gets the value the symbol has in a string format. 
   * @return the value of the element.
   */
  public String getShowResValue();

  /**
   * AbstractImage remembers the replaced value so restoreToPrevPos can return to it.
   */
  public void setXPos(int theXPos);

  public int getXPos();

  public int getSavedXPos();

  public void setYPos(int theYPos);

  public int getYPos();

  public int getSavedYPos();

  /**
   * Added to the position by the click and handle hit tests.
   */
  public void setDeltaXPos(int theDeltaXPos);

  public int getDeltaXPos();

  public void setDeltaYPos(int theDeltaYPos);

  public int getDeltaYPos();

  public void setWidth(int theWidth);

  public int getWidth();

  /**
   * Returns false and keeps the current height when the value is outside the minimum and maximum
   * height.
   */
  public boolean setHeight(int theHeight);

  public void setMinHeight(int theMinHeight);

  public int getHeight();

  public int getMinHeight();

  public int getSavedHeight();

  public void draw(Graphics2D theGraphics2D);

  /**
   * Pairs with restoreState to bring back position and height after a drag.
   */
  public void saveState();

  public void restoreState();

  public void restoreToPrevPos();

  public boolean isClicked(int x, int y);

  public boolean isBigSquareClicked(int x, int y);

  public boolean isHandleClicked(int x, int y);

  public boolean isStreched();

  /**
   * Alignment is relative to the x passed to the text and value drawing methods.
   */
  public void setTextAlignment(AbstractImage.TEXT_ALIGN theTextAlignment);
}
