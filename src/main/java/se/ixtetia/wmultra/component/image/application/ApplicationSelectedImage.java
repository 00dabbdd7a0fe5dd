/*
 * Draws an application box on a band of the selected colour that is 240 pixels wide and starts at
 * the unoffset position. The band's height is rounded up to a multiple of 60.
 */
package se.ixtetia.wmultra.component.image.application;

import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;

public class ApplicationSelectedImage extends ApplicationImage
{
	public ApplicationSelectedImage( final String theType )
	{
		super( theType );
  	}
	
	public void draw(Graphics2D g2) 
	{
    	g2.setColor( itsSelectedColor );
    	g2.fill( new RoundRectangle2D.Double( itsXPos, 
    										  itsYPos, 
    										  240,
    										  getAdjustedHeight(), 
    										  0.0, 
    										  0.0 ) );
    	
    	// Painted after the band so that the box covers it.
    	super.draw( g2 );
	}
	
	/**
	 * Same rounding as for invalid boxes: itsHeight + 20 is rounded up to a multiple of 60, so a
	 * height of 100 gives 120 and a height of 110 gives 180.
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
