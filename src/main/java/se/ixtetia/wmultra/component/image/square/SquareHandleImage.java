/*
 * Draws a square with a handle: a selected-colour backdrop, then the normal square, then a bar in
 * the border colour along its bottom edge holding a small white downward triangle.
 */
package se.ixtetia.wmultra.component.image.square;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.GeneralPath;
import java.awt.geom.RoundRectangle2D;

public class SquareHandleImage extends SquareImage
{

    private final Color itsHandleColor;

    public SquareHandleImage()
    {
	itsHandleColor = new Color(255, 255, 255);
    }

    @Override
    public void draw(Graphics2D theGraphics)
    {
	theGraphics.setColor(itsSelectedColor);
	// The backdrop is filled first, so the square and the handle paint over it.
	theGraphics.fill(new RoundRectangle2D.Double(itsXPos, itsYPos, itsWidth + itsDeltaXPos, itsHeight + itsDeltaYPos, 0, 0));
	super.draw(theGraphics);

	theGraphics.setColor(itsBorderColor);
	// The bar is the bottom 10 px of the box and has the same rounded corners.
	theGraphics.fill(new RoundRectangle2D.Double(itsXPos + itsDeltaXPos, itsYPos + itsDeltaYPos + itsHeight - 10, itsWidth, 10, CORNER_SIZE, CORNER_SIZE));

	// The triangle's base is 8 px above the box bottom. With size 6 its tip sits 2 px above the
	// bottom, inside the bar.
	Shape aHandle = createTriangle(itsXPos + itsDeltaXPos + itsWidth/2, itsYPos + itsDeltaYPos + itsHeight - 8, 6);
	theGraphics.setColor(itsHandleColor);
	theGraphics.fill(aHandle);
    }

    /**
     * The base has width s, is centred on theXPos and lies at theYPos, and the tip is s below it.
     * For s = 6 the base runs from x−3 to x+3 and the tip is at y+6.
     */
    static public Shape createTriangle(float theXPos, float theYPos, float s)
    {
	GeneralPath thePath = new GeneralPath();
	thePath.moveTo(theXPos - s / 2, theYPos);
	thePath.lineTo(theXPos + s / 2, theYPos);
	thePath.lineTo(theXPos, theYPos + s);
	thePath.closePath();
	return thePath;
    }
}
