package se.ixtetia.wmultra.ixtetia_views;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.Enumeration;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Scroll pane around a GridPanel. The scroll steps of 80 and 60 match the amounts the grid grows
 * by.
 */
public class GridScrollPanel extends JScrollPane {

    private final GridPanel itsGridPanel;
    
    private static final Logger LOGGER = Logger.getLogger("global");

    public GridScrollPanel( GridPanel theGridLayer ) {

        itsGridPanel = theGridLayer;

        setViewportView(theGridLayer);
        // Always show the scrollbars, with custom UI
        setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

        getVerticalScrollBar().setUI(new MyScrollBarUI(MyScrollBarUI.Scrollbar_Orientation.VERTICAL, this));
        getVerticalScrollBar().setUnitIncrement(60);
        
        getHorizontalScrollBar().setUI(new MyScrollBarUI(MyScrollBarUI.Scrollbar_Orientation.HORIZONTAL, this));
        getHorizontalScrollBar().setUnitIncrement(80);
    }

    public GridPanel getGridPanel() {
        return itsGridPanel;
    }
    /**
    * Handle user input and automatically scroll the grid
    * as long as possible.
    * @param   theButton : the scrollbar button event
    */
    public final void scrollBarButtonPressed( int theButton ) {
		// The "ViewPort" sizes are the logical grid size from GridPanel, and the "GridView" sizes
		// are the visible area.
		int aViewPortWidth = getViewport().getView().getWidth();
		int aGridViewWidth = getViewport().getWidth();
		int aViewPortHeight = getViewport().getView().getHeight();
		int aGridViewHeight = getViewport().getHeight();

		// The view's x and y are zero or negative while scrolled. For example, x = -160 with a
		// 400-wide viewport shows 160 to 560, which reaches the right edge of a 560-wide grid.
		int aGridViewX1 = Math.abs(getViewport().getView().getX());
		int aGridViewX2 = aGridViewX1 + aGridViewWidth;  
		int aGridViewY1 = Math.abs(getViewport().getView().getY());
		int aGridViewY2 = aGridViewY1 + aGridViewHeight; 
		
                switch(theButton){
                    // Button 1 released, Button 7 released 
                    case 1:
                    case 7:
                        adjustGridSize();
                        break;
                    // Button 3 pressed
                    case 3:
                        // Scroll right
                        if (aGridViewX2 >= aViewPortWidth) {
                            itsGridPanel.setWidth(itsGridPanel.getWidth() + 80);
                            ObjectModel.INSTANCE.addToCurrentApplicationWidth(80);
                        }
                        break;
                    case 5:
                        // Scroll down
                        if( aGridViewY2 >= aViewPortHeight ) {
                            itsGridPanel.setHeight(itsGridPanel.getHeight()+60);
                            ObjectModel.INSTANCE.addToCurrentApplicationHeight(60);
                        }
                        break;
                }
                refreshGridPanel();
	}

    private void refreshGridPanel() {
        // The panel is invalidated first so that validate recomputes the scroll ranges from the
        // new preferred size.
        itsGridPanel.invalidate(); //Validate the scrollpane de-validate the viewport
        this.validate(); //Validate the viewport along with scrollpane
        itsGridPanel.repaint(); //Repaint the viewport
    }
    /**
    * Scroll the viewport when the mouse pointer is near the edges of the frame.
    */
    public void checkIfViewPortNeedsToMove() {
        // Get current view size
	JViewport aViewPort = getViewport();
        // Get current frame size
        int aFrameWidth = WMultraBase.itsFrame.getWidth();
	int aFrameHeight = WMultraBase.itsFrame.getHeight();
        // Get current frame position
        Point aFramePosition = WMultraBase.itsFrame.getLocation();
	// Take a frame at x = 100, 1000 wide, with a 700-wide viewport. The view then scrolls left
	// when the pointer is left of 400 and right when it is past 1060.
	int x1 = aFramePosition.x + ( aFrameWidth -  aViewPort.getWidth() );
	int x2 = aFramePosition.x + aFrameWidth - 40 ;
	int y1 = aFramePosition.y + ( aFrameHeight -  aViewPort.getHeight() );
	int y2 = aViewPort.getLocationOnScreen().y + aViewPort.getHeight() - 60;
        // Get current mouse position
        Point aMousePosition = MouseInfo.getPointerInfo().getLocation();
        // Get current view position
        Point p = getViewport().getViewPosition();

	if(aMousePosition.y > y2 ) {
            p.y += 60;
	}
	if(aMousePosition.y < y1) {
            p.y -= 60;
	}
	if(aMousePosition.x > x2) {
            p.x += 80;
        }
	if(aMousePosition.x < x1) {
            p.x -= 80;
	}
        p.x = Math.max(0, p.x);
        p.y = Math.max(0, p.y);
        getViewport().setViewPosition(p);
    }

	/**
     * If the object on the grid would happen to be outside the viewport 
     * then increase the maximum size of the grid
     */
	public final void adjustGridSize() {

		boolean hasChanged = false;

			// The width is the rightmost child plus an 80 margin, never below the minimum. The
			// model is updated even when the size is unchanged.
			int aNewWidth = getRightMostObjectPos() + 80;
			if(aNewWidth < WMultraBase.itsMinCenterPanelWidth) {
				aNewWidth = WMultraBase.itsMinCenterPanelWidth;
			}
			hasChanged = itsGridPanel.setWidth(aNewWidth);
                        ObjectModel.INSTANCE.setApplicationImageWidth(aNewWidth);

			int aNewHeight = getBottomMostObjectPos() + 60;
			if(aNewHeight < WMultraBase.itsMinCenterPanelHeight) {
				aNewHeight = WMultraBase.itsMinCenterPanelHeight;
			}
			// setHeight comes first in the expression, so short-circuiting never skips it.
			hasChanged = itsGridPanel.setHeight(aNewHeight) || hasChanged;
                        ObjectModel.INSTANCE.setApplicationImageHeight(aNewHeight);

		if (hasChanged) {
                 /* * Ugly hack to force scroll bars to appear
                 * for some reason they wont appear unless the application is given a delay between changes
                 */
                  try {
                      // Blocks the calling thread for 100 ms, only when the size changed. An
                      // interrupt is logged and not restored.
                      Thread.sleep(100L); // Temporary fix to let GUI finish adjust its size
                  } catch (InterruptedException ex) {
                      LOGGER.log(Level.SEVERE, null, ex);
                  }                  
		}
	}

    /**
     * Looks only at direct children. Returns 0 when there are none, so the grid falls back to its
     * minimum width.
     */
    public final int getRightMostObjectPos() {
    	int aRigthMostXPos = 0;
    	Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();

    	while( anEnum.hasMoreElements() ) {
            TreeObjectNode aNode = (TreeObjectNode)anEnum.nextElement();
            int aRMXPos = aNode.getRightMostXPos();
            if(aRMXPos > aRigthMostXPos) {
				aRigthMostXPos = aRMXPos;
    		}
    	}
	    return aRigthMostXPos;
    }

    /**
     * Looks only at direct children. Returns 0 when there are none, so the grid falls back to its
     * minimum height.
     */
    public final int getBottomMostObjectPos() {
    	int aBottomMostYPos = 0;
    	Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();

    	while( anEnum.hasMoreElements() ) {
            TreeObjectNode aNode = (TreeObjectNode)anEnum.nextElement();
            int aBMYPos = aNode.getBottomMostYPos();
            if(aBMYPos > aBottomMostYPos) {
				aBottomMostYPos = aBMYPos;
    		}
    	}
	    return aBottomMostYPos;
    }
}
