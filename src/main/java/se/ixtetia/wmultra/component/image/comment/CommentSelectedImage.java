/*
 * Highlights a selected comment with a 60 px high backdrop in the selected colour, then draws the
 * normal comment on top of it.
 */
package se.ixtetia.wmultra.component.image.comment;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class CommentSelectedImage extends CommentImage
{

    public CommentSelectedImage()
    {
    }

    @Override
    public void draw(Graphics2D g2)
    {
	g2.setColor(itsSelectedColor);
	// itsWidth here still holds the text width set by the previous draw.
	g2.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, getAdjustedWidth(itsWidth), 60, 0, 0));
	super.draw(g2);
    }

    // Rounds the width up to the next multiple of 80
    private int getAdjustedWidth(int theWidth)
    {
	// Examples: width 50 gives 0 + 80 = 80. Width 240 gives a remainder of 0, so it stays at 240.
	int aDelta = theWidth % 80;
	if (aDelta > 0)
	{
	    aDelta = 80;
	}
	return 80 * (theWidth / 80) + aDelta;
    }
}
