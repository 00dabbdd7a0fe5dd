/*
 * Selection highlight: a filled rectangle 80 wide whose height is rounded up in steps of 60.
 */
package se.ixtetia.wmultra.component.image;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class SelectedImage extends AbstractImage
{
    public SelectedImage()
    {
        itsWidth = 80;
        itsHeight = 40;
        itsDeltaXPos = 0;
        itsDeltaYPos = 0;
    }
    @Override
    public void draw(Graphics2D g2)
    {
        g2.setColor(itsSelectedColor);
        g2.fill(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos, itsWidth, getAdjustedHeight(), 0, 0));
        super.draw(g2);
    }
    
    // Rounds (height + 20) up to the next multiple of 60
    private int getAdjustedHeight()
    {
        // A remainder of 0 adds nothing. Height 40 gives 60, height 50 (70) gives 120, and height
        // 100 (120) stays 120.
        int aDelta = (itsHeight + 20) % 60;
        if (aDelta > 0)
        {
            aDelta = 60;
        }
        int aTmpHeight = 60 * ((itsHeight + 20) / 60);

        return aTmpHeight + aDelta;
    }
}
