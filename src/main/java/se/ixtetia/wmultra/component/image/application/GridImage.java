package se.ixtetia.wmultra.component.image.application;

import java.awt.Graphics2D;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.component.image.AbstractImage;

/**
 * A GridImage is a class that generates an image to be used on the "class diagram" as an image and 
 * a layer/background.
 *
 *
 */
public class GridImage extends AbstractImage
{
    /**
     * The light squares are 10 px. The dark lines in draw fall every 8 columns (80 px) and every 6
     * rows (60 px).
     */
    private static final int SQUARE_WIDTH  = 10;
    private static final int SQUARE_HEIGHT = 10;
    
    public GridImage() {
        this.itsXPos = 0;
        this.itsYPos = 0;
        // The grid starts at the minimum centre panel size.
        this.itsWidth  = WMultraBase.itsMinCenterPanelWidth;
        this.itsHeight = WMultraBase.itsMinCenterPanelHeight;
    }
    
    @Override
    public final boolean setHeight(int theHeight) {
        // Unlike ApplicationImage, there is no upper limit, so the grid can grow with the panel.
        if (theHeight >= itsMinHeight) {
            itsHeight = theHeight;
            return true;
        }
        return false;
    }
    
    /**
     * Draws a square grid motive from the upper left corner to the lower right corner
     * 
     * @param g2 Graphics2D
     */
    @Override
    public final void draw(Graphics2D g2) {
        super.draw(g2);
        
        // Draw light grid
        g2.setColor(ApplicationImage.ApplicationColor.GRID_LIGHT.getColor());
        // Lines are drawn from the origin and ignore itsXPos and itsYPos. Example: a width of 100
        // gives vertical lines at 0, 10, …, 90.
        for (int i = 0; i < itsWidth; i=i+SQUARE_WIDTH) {
            g2.drawLine(i, 0, i, itsHeight);
        }

        for (int i = 0; i < itsHeight; i=i+SQUARE_HEIGHT) {
            g2.drawLine(0, i, itsWidth, i);
        }
        
        // Draw dark grid
        g2.setColor(ApplicationImage.ApplicationColor.GRID_DARK.getColor());
        // The dark grid is drawn after the light one so it covers the light lines at the same
        // positions.
        for (int i = 0; i < itsWidth; i=i+(8*SQUARE_WIDTH)) {
            g2.drawLine(i, 0, i, itsHeight);
        }

        for (int i = 0; i < itsHeight; i=i+(6*SQUARE_HEIGHT)) {
            g2.drawLine(0, i, itsWidth, i);
        }
    }
}
