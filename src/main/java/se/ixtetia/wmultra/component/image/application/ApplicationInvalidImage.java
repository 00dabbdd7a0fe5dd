/*
 * Draws an application box over a 240-pixel-wide invalid background band, and then covers the box
 * itself with the invalid colour. The band's height is rounded up to a multiple of 60.
 */
package se.ixtetia.wmultra.component.image.application;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ApplicationInvalidImage extends ApplicationImage
{
	public ApplicationInvalidImage( final String theType )
	{
		super( theType );
  	}
		
	public void draw(Graphics2D g2) 
	{
		g2.setColor( itsInvalidBackgroundColor );
    	g2.fill( new RoundRectangle2D.Double( itsXPos, 
    										  itsYPos, 
    										  240,
    										  getAdjustedHeight(), 
    										  0.0, 
    										  0.0 ) );
    	
    	// The full application box is painted over the band, and the invalid-colour fill then
    	// covers it.
    	super.draw( g2 );
    	
    	g2.setColor( itsInvalidColor );
    	g2.fill( new RoundRectangle2D.Double( itsXPos + itsDeltaXPos, 
    										  itsYPos + itsDeltaYPos, 
    										  itsWidth, 
    										  itsHeight, 
    										  CORNER_SIZE, 
    										  CORNER_SIZE ) );
	}
	
	/**
	 * Rounds itsHeight + 20 up to the next multiple of 60. A height of 100 gives 120, which is
	 * already a multiple, so the result is 120. A height of 110 gives 130, which has a remainder
	 * of 10, so the result is 120 + 60 = 180.
	 */
	private int getAdjustedHeight() 
	{
		int aDelta = (itsHeight + 20) % 60;
		
		if ( aDelta > 0 )
		{
			aDelta = 60;
		}
		
		int aTmpHeight = 60 * ((itsHeight + 20) / 60);  
		
		return aTmpHeight + aDelta;
	}
}
