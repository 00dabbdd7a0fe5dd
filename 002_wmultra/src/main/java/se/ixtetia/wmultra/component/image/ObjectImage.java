/*
 * Declares what every diagram element image offers to the rest of the program: a position split
 * into a base coordinate plus a delta offset, with saved copies of position and height; size
 * limits; main, border and connection colours; a label, a numeric value and a result string; and
 * an optional symbol bitmap. Callers set these values and then call draw with a Graphics2D to
 * render the element. The isClicked, isBigSquareClicked and isHandleClicked methods test a point
 * against the element for mouse handling. setHeight is the only setter that returns a value, and
 * what that boolean reports is left to each implementation.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

public interface ObjectImage {

    public void scaleImage();
    
    public void isMOActive(boolean isMOActive);
    
    public void setSymbolImage (BufferedImage image);

    public BufferedImage getSymbolImage ();

    public void setAttached (boolean attached);

    public void setFontSize (int size);

    public void setTextXOffset (int offset);

    public void setTextYOffset (int offset);

    public void setIconYOffset (int offset);

    public void setMainColor (Color mainColor);
    
    public Color getMainColor ();
    
    public void setBorderColor (Color borderColor);

    public Color getBorderColor ();
    
    public void setConnectionColor (Color connectionColor);
    
    public Color getConnectionColor ();
    
    public void setConnectionBorderColor (Color connectionBorderColor);

    public Color getConnectionBorderColor ();

    public void setImageText (String text);

    public void setDebugInfoImageText (String text);

    public String getImageText();

    public void setImageValue (double value);

    public double getImageValue();

    public void setShowResValue (String value);

    public String getShowResValue();
    
    public void setXPos (int xPos);
    
    public int getXPos();
        
    public int getSavedXPos();

    public void setYPos (int yPos);
    
    public int getYPos();
        
    public int getSavedYPos();

    public void setDeltaXPos (int deltaXPos);
    
    public int getDeltaXPos();
        
    public void setDeltaYPos (int deltaYPos);
    
    public int getDeltaYPos();
        
    public void setWidth (int width);
    
    public int getWidth();
    
    public boolean setHeight (int height);
    
    public void setMinHeight (int height);
    
    public int getHeight();
    
    public int getMinHeight();

    public int getSavedHeight();
    
    public void draw(Graphics2D g2Image);
    
    public void saveState();
    
    public void restoreState();

    public void restoreToPrevPos();
    
    public boolean isClicked(int x, int y);
    
    public boolean isBigSquareClicked(int x, int y);
    
    public boolean isHandleClicked(int x, int y);

    public boolean isStreched();

    public void setTextAlignment (AbstractImage.TEXT_ALIGN theAlignment);
}
