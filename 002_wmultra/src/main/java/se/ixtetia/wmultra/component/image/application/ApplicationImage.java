/*
 * Draws an application node as a rounded box whose fill, border, separator and text colours, and
 * whose status icon, follow the node's type string, run status and script status. The constructor,
 * setRunStatus and setScriptStatus each update the status fields and then call setStatusIcon and
 * setGUI, so the colour fields and the current icon already match the state when draw runs. draw
 * multiplies position and size by the grid zoom factor, and paints the fill, border, text,
 * separator line, centred image and status icon in that order. The nested colour enum gives opaque
 * base colours and translucent "ghost" copies of them.
 */
package se.ixtetia.wmultra.component.image.application;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.RescaleOp;

import se.ixtetia.wmultra.ixtetia_controllers.GridController;
import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.util.IconLoader;

public class ApplicationImage extends AbstractImage
{
	/**
	 * Palette for the box. Each _GHOST entry repeats its base RGB with an alpha of 50 out of 255,
	 * or 75 for the sub-application ghosts, so ghost fills let what lies beneath show through.
	 */
	public enum ApplicationColor
	{
		MAIN_APP                       ( new Color( 147, 193, 56 ) ),
		MAIN_APP_BORDER                ( new Color(  95, 132, 43 ) ),
		MAIN_APP_GHOST                 ( new Color( 147, 193, 56, 50 ) ),
		MAIN_APP_GHOST_BORDER          ( new Color(  95, 132, 43, 50 ) ),
		MAIN_APP_LINE                  ( new Color(  95, 132, 43 ) ),
		MAIN_APP_TEXT                  ( Color.WHITE ),
				
		SUB_APP                        ( new Color( 228, 250, 206 ) ),
		SUB_APP_BORDER                 ( new Color( 147, 193, 56 ) ),
		SUB_APP_GHOST                  ( new Color( 228, 250, 206, 75 ) ),
		SUB_APP_GHOST_BORDER           ( new Color( 147, 193, 56, 75 ) ),
		SUB_APP_LINE                   ( new Color( 147, 193, 56 ) ),
		SUB_APP_TEXT                   ( Color.BLACK ),
		
		DARK_BLUE                      ( new Color( 51, 102, 153) ),
		BLUE                           ( new Color( 102, 153, 204) ),		
		LIGHT_BLUE                     ( new Color( 220, 230, 242) ),
		DARK_PINK                      ( new Color( 179, 100, 141) ),
		PINK                           ( new Color( 197, 121, 178) ),
		DARK_GREY                      ( new Color( 88, 89, 91) ),
		GREY                           ( new Color( 109, 110, 113) ),
		LIGHT_GREY                     ( new Color( 147, 149, 152 )),
		GRID_LIGHT                     ( new Color( 235, 235, 235) ),
		GRID_DARK                      ( new Color( 187, 187, 187) ),
		GRID_ROOT_LIGHT                ( new Color( 210, 210, 210) ),
		GRID_ROOT_DARK                 ( new Color( 190, 190, 190) ),
		
		DARK_BLUE_GHOST                ( new Color( 51, 102, 153, 50) ),
		BLUE_GHOST                     ( new Color( 102, 153, 204, 50) ),		
		LIGHT_BLUE_GHOST               ( new Color( 220, 230, 242, 50) ),
		DARK_PINK_GHOST                ( new Color( 179, 100, 141, 50) ),
		PINK_GHOST                     ( new Color( 197, 121, 178, 50) ),
		DARK_GREY_GHOST                ( new Color( 88, 89, 91, 50) ),
		GREY_GHOST                     ( new Color( 109, 110, 113, 50) ),
		LIGHT_GREY_GHOST               ( new Color( 147, 149, 152, 50 ) ),
		GRID_LIGHT_GHOST               ( new Color( 235, 235, 235, 50) ),
		GRID_DARK_GHOST                ( new Color( 187, 187, 187, 50) );
		
		private Color itsColor;
		
		ApplicationColor( final Color theColor )
		{
			itsColor = theColor;
		}
		
		public Color getColor() { return itsColor; }
	};
	
	/**
	 * Stroke width for the box outline. It is used for the solid border unless the box is marked
	 * modified.
	 */
	protected int itsBorderWidth = 2;
	protected Color itsLineColor;
	/**
	 * The icon draw paints in the top-right corner. It points at one of the four loaded status
	 * icons and is chosen by setStatusIcon.
	 */
	protected BufferedImage itsCurrentStatusImage;
	protected BufferedImage itsRunningStatusImage;
	protected BufferedImage itsPausedStatusImage;
	protected BufferedImage itsStoppedStatusImage;
	protected BufferedImage itsScriptErrorStatusImage;
	
	protected String itsType;
	protected ApplicationNode.RUN_STATUS itsRunStatus = ApplicationNode.RUN_STATUS.STOPPED;
	protected ApplicationNode.SCRIPT_STATUS itsScriptStatus = ApplicationNode.SCRIPT_STATUS.OK;
	/**
	 * When true, draw outlines the box with the dashed stroke.
	 */
	protected boolean isModified = false;
	
	/**
	 * theType must not be null, because setStatusIcon calls equals on it. Type strings other than
	 * the four handled ones leave the colour fields unset and no status icon chosen.
	 */
	public ApplicationImage( final String theType )
	{
		itsType = theType;
		itsWidth = 200;
		itsMinHeight = 100;
		itsHeight = 100;
		itsMaxHeight = 10000;
		itsDeltaXPos = 40;
		itsDeltaYPos = 20;
		
		// The 24-pixel icons are loaded once here and reused. setStatusIcon only swaps references
		// between them.
		itsRunningStatusImage = IconLoader.loadBufferedImage( "status/StatusPlay24.png" );
		itsPausedStatusImage = IconLoader.loadBufferedImage( "status/StatusPause24.png" );
		itsStoppedStatusImage = IconLoader.loadBufferedImage( "status/StatusStop24.png" );
		itsScriptErrorStatusImage = IconLoader.loadBufferedImage( "status/StatusFail24.png" );
		setTextAlignment( TEXT_ALIGN.LEFT );
		
		// Picks the colours and the icon for the default state (STOPPED, OK) before the first
		// draw.
		setGUI();
		setStatusIcon();
	}
	
	public void scaleImage()
	{
		super.scaleImage();
		
		// Each icon is replaced by its scaled copy after the superclass has scaled its own image.
		itsRunningStatusImage = scale( itsRunningStatusImage );
		itsPausedStatusImage = scale( itsPausedStatusImage );
		itsStoppedStatusImage = scale( itsStoppedStatusImage );
		itsScriptErrorStatusImage = scale( itsScriptErrorStatusImage );
	}
	
	public boolean setHeight( final int theHeight )
	{
		// Both bounds are inclusive. With the defaults, 100 and 10000 are accepted, while 99
		// returns false and leaves the height unchanged.
		if ( theHeight < itsMinHeight || theHeight > itsMaxHeight )
		{
			return false;
		}
		
		itsHeight = theHeight;
		return true;
	}
	
	/**
	 * Setting the status recomputes both the icon and the colours, so a later draw shows the new
	 * state.
	 */
	public final void setRunStatus( final ApplicationNode.RUN_STATUS theRunStatus )
	{
		itsRunStatus = theRunStatus;
		setStatusIcon();
		setGUI();
	}
	
	public final void setScriptStatus( final ApplicationNode.SCRIPT_STATUS theScriptStatus )
	{
		itsScriptStatus = theScriptStatus;
		setStatusIcon();
		setGUI();
	}
	
	public final void setModified( boolean isModified )
	{
		this.isModified = isModified;
	}
	
	/**
	 * A script status of MISSINGFILE or ERROR overrides the run status and always gives the
	 * stopped colours. OK and REPARSE let RUNNING, PAUSED or STOPPED pick the palette.
	 */
	private void setGUI()
	{
		switch( itsScriptStatus )
		{
		case OK:
		case REPARSE:
			switch( itsRunStatus )
			{
			case RUNNING: setRunningGUI(); break;
			case PAUSED: setPausedGUI(); break;
			case STOPPED: setStoppedGUI(); break;
			}
			break;
		case MISSINGFILE:
		case ERROR:
			setStoppedGUI();
			break;
		}
	}
	
	private void setStatusIcon()
	{
		// Only main and script applications get a status icon. For sub-application types,
		// itsCurrentStatusImage keeps whatever value it had before.
		if ( itsType.equals( "MAINAPPLICATION" ) || itsType.equals( "SCRIPTAPPLICATION" ) ) 
		{
			switch( itsScriptStatus )
			{
			case OK:
			case REPARSE:
				switch( itsRunStatus )
				{
				case RUNNING: itsCurrentStatusImage = itsRunningStatusImage; break;
				case PAUSED: itsCurrentStatusImage = itsPausedStatusImage; break;
				case STOPPED: itsCurrentStatusImage = itsStoppedStatusImage; break;
				}
				break;
			case MISSINGFILE: 
			case ERROR:
				itsCurrentStatusImage = itsScriptErrorStatusImage;
				break;
			}
		}
	}

	/**
	 * Main and script applications are drawn green while running. Sub-applications get the same
	 * light-green palette in every state, so only main types change colour.
	 */
	private void setRunningGUI()
	{
		switch( itsType )
		{
		case "MAINAPPLICATION":
		case "SCRIPTAPPLICATION":
			itsMainColor = ApplicationColor.MAIN_APP.getColor();
			itsMainGhostColor = ApplicationColor.MAIN_APP_GHOST.getColor();
			itsSelectedColor = ApplicationColor.MAIN_APP_GHOST.getColor();
			itsBorderColor = ApplicationColor.MAIN_APP_BORDER.getColor();
			itsBorderGhostColor = ApplicationColor.MAIN_APP_GHOST_BORDER.getColor();
			itsLineColor = ApplicationColor.MAIN_APP_LINE.getColor();
			itsTextColor = ApplicationColor.MAIN_APP_TEXT.getColor();
			break;
		case "SUBAPPLICATION":
		case "SUBSCRIPTAPPLICATION":
			itsMainColor = ApplicationColor.SUB_APP.getColor();
			itsMainGhostColor = ApplicationColor.SUB_APP_GHOST.getColor();
			itsSelectedColor = ApplicationColor.SUB_APP_GHOST.getColor();
			itsBorderColor = ApplicationColor.SUB_APP_BORDER.getColor();
			itsBorderGhostColor = ApplicationColor.SUB_APP_GHOST_BORDER.getColor();
			itsLineColor = ApplicationColor.SUB_APP_LINE.getColor();
			itsTextColor = ApplicationColor.SUB_APP_TEXT.getColor();
			break;
		}
	}
	
	/**
	 * Stopped main and script applications use greys with white text.
	 */
	private void setStoppedGUI()
	{
		switch( itsType )
		{
		case "MAINAPPLICATION":
		case "SCRIPTAPPLICATION":
			itsMainColor = ApplicationColor.LIGHT_GREY.getColor();
			itsMainGhostColor = ApplicationColor.LIGHT_GREY_GHOST.getColor();
			itsSelectedColor = ApplicationColor.LIGHT_GREY_GHOST.getColor();
			itsBorderColor = ApplicationColor.GREY.getColor();
			itsBorderGhostColor = ApplicationColor.GREY_GHOST.getColor();
			itsLineColor = ApplicationColor.GREY.getColor();
			itsTextColor = Color.WHITE;
			break;
		case "SUBAPPLICATION":
		case "SUBSCRIPTAPPLICATION":
			itsMainColor = ApplicationColor.SUB_APP.getColor();
			itsMainGhostColor = ApplicationColor.SUB_APP_GHOST.getColor();
			itsSelectedColor = ApplicationColor.SUB_APP_GHOST.getColor();
			itsBorderColor = ApplicationColor.SUB_APP_BORDER.getColor();
			itsBorderGhostColor = ApplicationColor.SUB_APP_GHOST_BORDER.getColor();
			itsLineColor = ApplicationColor.SUB_APP_LINE.getColor();
			itsTextColor = ApplicationColor.SUB_APP_TEXT.getColor();
			break;
		}
	}
	
	/**
	 * Paused main and script applications use pinks with white text.
	 */
	private void setPausedGUI()
	{
		switch( itsType )
		{
		case "MAINAPPLICATION":
		case "SCRIPTAPPLICATION":
			itsMainColor = ApplicationColor.PINK.getColor();
			itsMainGhostColor = ApplicationColor.PINK_GHOST.getColor();
			itsSelectedColor = ApplicationColor.PINK_GHOST.getColor();
			itsBorderColor = ApplicationColor.DARK_PINK.getColor();
			itsBorderGhostColor = ApplicationColor.DARK_PINK_GHOST.getColor();
			itsLineColor = ApplicationColor.DARK_PINK.getColor();
			itsTextColor = Color.WHITE;
			break;
		case "SUBAPPLICATION":
		case "SUBSCRIPTAPPLICATION":
			itsMainColor = ApplicationColor.SUB_APP.getColor();
			itsMainGhostColor = ApplicationColor.SUB_APP_GHOST.getColor();
			itsSelectedColor = ApplicationColor.SUB_APP_GHOST.getColor();
			itsBorderColor = ApplicationColor.SUB_APP_BORDER.getColor();
			itsBorderGhostColor = ApplicationColor.SUB_APP_GHOST_BORDER.getColor();
			itsLineColor = ApplicationColor.SUB_APP_LINE.getColor();
			itsTextColor = ApplicationColor.SUB_APP_TEXT.getColor();
			break;
		}
	}

	/**
	 * A dash array with one element makes the dashes and gaps equal, so the modified outline is 10
	 * pixels drawn and then 10 pixels left blank, 2 pixels wide.
	 */
	private final float dashwidth[] = { 10.0f };
	private final BasicStroke itsDashedStroke = new BasicStroke( 2.0f, BasicStroke.CAP_BUTT,
                                            						BasicStroke.JOIN_MITER, 
                                            						10.0f, dashwidth, 0.0f );
    
    @Override
	public void draw(Graphics2D g2) 
	{
    	super.draw(g2);
    	
    	// Model coordinates are multiplied by the zoom factor. For example, itsXPos 3 with
    	// itsDeltaXPos 40 at zoom 2 gives a box left edge of 6 + 80 = 86. The fixed pixel offsets
    	// used further down are not multiplied by the zoom factor.
    	int aTmpXPos = itsXPos * GridController.itsZoomFactor;
    	int aTmpDeltaXPos = itsDeltaXPos * GridController.itsZoomFactor;
    	int aTmpYPos = itsYPos * GridController.itsZoomFactor;
    	int aTmpDeltaYPos = itsDeltaYPos * GridController.itsZoomFactor;
    	int aTmpWidth = itsWidth * GridController.itsZoomFactor;
    	int aTmpHeight = itsHeight * GridController.itsZoomFactor;
    	
    	g2.setColor( itsMainColor );
    	// The solid border stroke is set here. The dashed stroke replaces it only when the box is
    	// modified, and it stays on g2 after draw returns.
    	g2.setStroke( new BasicStroke( itsBorderWidth ) );
    	g2.fill( new RoundRectangle2D.Double( aTmpXPos + aTmpDeltaXPos, 
    										  aTmpYPos + aTmpDeltaYPos, 
    										  aTmpWidth, 
    										  aTmpHeight, 
    										  5.0, 
    										  5.0 ) );
    	
    	
    	g2.setColor( itsBorderColor );
		if ( isModified  )
		{
			g2.setStroke( itsDashedStroke );
		}
    	g2.draw( new RoundRectangle2D.Double( aTmpXPos + aTmpDeltaXPos, 
    										  aTmpYPos + aTmpDeltaYPos, 
    										  aTmpWidth, 
    										  aTmpHeight, 
    										  5.0, 
    										  5.0 ) );
    	
    	// Text starts 10 pixels in from the box's top-left corner.
    	drawText(g2, aTmpXPos + aTmpDeltaXPos + 10, aTmpYPos + aTmpDeltaYPos + 10);
    	
    	g2.setColor( itsLineColor );
    	// The separator runs 20 pixels below the top edge and stops 28 pixels short of the right
    	// edge. That leaves room for the 24-pixel status icon, which is drawn 26 pixels in from
    	// the right edge.
    	g2.drawLine( aTmpXPos + aTmpDeltaXPos + 5, 
    				 aTmpYPos + aTmpDeltaYPos + 20, 
    				 aTmpXPos + aTmpDeltaXPos + aTmpWidth - 28, 
    				 aTmpYPos + aTmpDeltaYPos + 20);
    	
    	float[] scales = { 1.0f, 1.0f, 1.0f, .10f };
    	float[] offsets = new float[4];
    	RescaleOp aImageOp = new RescaleOp(scales, offsets, null);
    	
    	// The offsets 22 and 23 move the image from the box's centre point up and to the left.
    	drawImage( g2, null, aTmpXPos + aTmpDeltaXPos + aTmpWidth / 2 - 22, aTmpYPos + aTmpDeltaYPos + aTmpHeight / 2 - 23 );
    	
    	// The status icon sits 2 pixels below the top edge, inside the space the separator line
    	// leaves free.
    	g2.drawImage( itsCurrentStatusImage, null, aTmpXPos + aTmpDeltaXPos + aTmpWidth - 26, aTmpYPos + aTmpDeltaYPos + 2 );
	}
}
