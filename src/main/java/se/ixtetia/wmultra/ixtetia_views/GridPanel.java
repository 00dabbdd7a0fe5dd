/*
 * Draws the current application's node diagram on a grid of fixed logical size, answers hit tests
 * and tooltips for it, and accepts drops that observers turn into new content. Painting fills the
 * background and then hands the Graphics to each paint observer, which can call back into
 * drawObjects, drawConnectionLine and drawSelectionBox. Hit testing walks the current
 * application's children depth-first, and the same search serves tooltips, drag feedback and drop
 * checks. dragOver stores whether the pointer is over a node and drop reads that flag, so each
 * drop decision depends on the last dragOver call. Width and height live in fields set by the
 * constructor and the setters.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.swing.JPanel;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class GridPanel extends JPanel implements DropTargetListener{

    private int itsWidth;
    private int itsHeight;
    private Point itsDragPoint;
    private boolean isOntopOfAnotherNode = false;
    /**
     * A single dash length makes the stroke alternate 3 pixels drawn and 3 pixels skipped;
     * drawSelectionBox uses it for the rubber-band rectangle.
     */
    private static final float DASH[] = {3.0f};
    private static final BasicStroke DASH_STROKE = new BasicStroke(1.0f, BasicStroke.CAP_BUTT,
                                        BasicStroke.JOIN_MITER,
                                        10.0f, DASH, 0.0f);

    /**
     * Observers are called in registration order; nothing here removes them, and adding the same
     * observer twice makes it run twice per event.
     */
    private final List<PaintRequestedObserver> itsPaintRequestedObservers = new ArrayList<PaintRequestedObserver>();   
    private final List<ResourceDroppedObserver> itsResourceDroppedObservers = new ArrayList<ResourceDroppedObserver>();   

    private Cursor itsAddCursor;
    private Cursor itsInvalidCursor;
    
    public GridPanel(int theWidth, int theHeight) {
        setBackground(WMultraBase.BACKGROUND_COLOR);
        this.itsWidth = theWidth;
        this.itsHeight = theHeight;
        // The DropTarget attaches itself to this panel and routes drag and drop events to this
        // object's DropTargetListener methods.
        new DropTarget(this, this);
        // A non-null tooltip text registers the panel with Swing's tooltip manager, so the
        // overriding getToolTipText(MouseEvent) is asked for each pointer position.
        setToolTipText("");
        createCursors();
    }
    
	public void addPaintRequestListener(PaintRequestedObserver theObserver) {
		itsPaintRequestedObservers.add(theObserver);
	}

	private void firePaintRequestEvent( Graphics theGraphics ) {
		Iterator<PaintRequestedObserver> anIt = itsPaintRequestedObservers.iterator();
		while (anIt.hasNext()) {
			PaintRequestedObserver anObserver = anIt.next();
			anObserver.paintRequested(theGraphics);
		}
	}

	public void addResourceDroppedListener(ResourceDroppedObserver theObserver) {
		itsResourceDroppedObservers.add(theObserver);
	}

	private void fireResourceDroppedEvent( Point dragPoint ) {
		Iterator<ResourceDroppedObserver> anIt = itsResourceDroppedObservers.iterator();
		while (anIt.hasNext()) {
			ResourceDroppedObserver anObserver = anIt.next();
			anObserver.resourceDropped(dragPoint);
		}
	}

	/**
	 * The cursor hotspot is the panel's location read during construction.
	 */
	private void createCursors() {
		Toolkit aToolkit = Toolkit.getDefaultToolkit();
		Image anImage = aToolkit.getImage("/images/alarmIcon.png");
		itsAddCursor = aToolkit.createCustomCursor( anImage ,new Point(getX(), getY()),"img");
	}

	@Override
	public Dimension getPreferredSize() {
		// The scroll pane sizes the scrollable area from this, so the logical grid size decides
		// how far one can scroll, not the visible area.
		return new Dimension(itsWidth, itsHeight);
	}

	@Override
	public void paint( Graphics theGraphics ) {
		// Only the background is painted here; everything drawn on top comes from the paint
		// observers, in registration order.
		super.paintComponent(theGraphics);
		firePaintRequestEvent( theGraphics );
	}

	/**
	 * Draws the application, then each direct child, then the selected direct children a second
	 * time so they cover anything drawn over them; with no current application nothing is drawn.
	 */
	public void drawObjects( Graphics theGraphics ) {
		TreeObjectNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();
		if(aCurrentApplication == null ) {
			return;
		}
		aCurrentApplication.draw(theGraphics);

		for( int i = 0 ; i < aCurrentApplication.getChildCount() ; i++ ) {
			TreeObjectNode aTreeObjectNode = (TreeObjectNode)aCurrentApplication.getChildAt(i);
			aTreeObjectNode.draw(theGraphics);
		}
		// Draw the selected nodes again so they end up on top
		List<TreeObjectNode> aNodeList = getSelectedNodesInCurrentApplication();
		for( TreeObjectNode aTreeObjectNode : aNodeList ) {
			aTreeObjectNode.draw(theGraphics);
		}

		
	}
	
	/**
	 * Keeps only selected nodes whose parent is the current application itself, in selection
	 * order; selected nodes nested deeper or in other applications are dropped.
	 */
	public List<TreeObjectNode> getSelectedNodesInCurrentApplication() {
		List<TreeObjectNode> aTmpNodeList = new ArrayList<TreeObjectNode>();
		List<TreeObjectNode> aNodeList = ObjectModel.INSTANCE.getSelectedNodes();
		for( TreeObjectNode aTreeObjectNode : aNodeList ) {
			if( aTreeObjectNode.getParent() == ObjectModel.INSTANCE.getCurrentApplication() ) {
				aTmpNodeList.add(aTreeObjectNode);
			}
		}
		return aTmpNodeList;
	}
	
	/**
	 * The line starts at the first selected node's selected connection, offset 3 pixels in each
	 * direction; a connection at x 100 with delta 20 starts at x 123.
	 */
	public void drawConnectionLine( Graphics theGraphics, int theXPos, int theYPos ) {
		Graphics2D aGraphics2D = (Graphics2D)theGraphics;
		aGraphics2D.setColor(Color.LIGHT_GRAY);
		
		List<TreeObjectNode> aNodeList = ObjectModel.INSTANCE.getSelectedNodes();
		
		if( aNodeList.get(0) != null ) {
			DrawableObject aConnection = aNodeList.get(0).getSelectedConnection();
			aGraphics2D.drawLine(aConnection.getXPos()+aConnection.getDeltaXPos()+3, aConnection.getYPos()+aConnection.getDeltaYPos()+3, theXPos, theYPos);
		}


	}

	
    /**
     * @return the itsHeight
     */
    public int getHeight() {
        // Overriding the component's height means Swing and GridScrollPanel, which reads the
        // view's height, get the logical grid height.
        return itsHeight;
    }

    /**
     * @param theHeight the itsHeight to set
     * @return true if the height changed
     */
    public boolean setHeight(int theHeight) {
    	// The result lets callers skip relayout: with height 600, setHeight(600) returns false and
    	// setHeight(660) returns true.
    	boolean hasChanged = false;
    	if( itsHeight != theHeight ) {
    		hasChanged = true;
    		this.itsHeight = theHeight;
    	}
        return hasChanged;
    }

    /**
     * @return the itsWidth
     */
    public int getWidth() {
        // Like getHeight, this replaces the component's own width with the logical grid width.
        return itsWidth;
    }

    /**
     * @param theWidth the itsWidth to set
     * @return true if the width changed
     */
    public boolean setWidth(int theWidth) {
    	boolean hasChanged = false;
    	if( itsWidth != theWidth ) {
    		hasChanged = true;
    		this.itsWidth = theWidth;
    	}
        return hasChanged;
    }

	public void drawSelectionBox(Graphics theGraphics, Rectangle theSelectionRectangle ) {
		Graphics2D aGraphics2D = (Graphics2D)theGraphics;
		aGraphics2D.setColor(Color.GRAY);
		aGraphics2D.setStroke( DASH_STROKE );
		aGraphics2D.drawRect(theSelectionRectangle.x, theSelectionRectangle.y, theSelectionRectangle.width, theSelectionRectangle.height);
	}

    /**
     * Returns the first hit in enumeration order, searching each direct child depth-first;
     * useBigSquare is passed to isClicked to widen or narrow the hit area, and skipLinesInSearch
     * ignores connection lines directly under the application.
     */
    public TreeObjectNode getNodeAt(int theX, int theY, boolean useBigSquare, boolean skipLinesInSearch) {
        TreeObjectNode aFoundNode = null;

        if(ObjectModel.INSTANCE.getCurrentApplication() == null) {
            return null;
        }
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode aNode = (TreeObjectNode)anEnum.nextElement();
            if(skipLinesInSearch && aNode instanceof ConnectionLineNode) {
                continue;
            }
            aFoundNode = checkNodeAt(aNode, theX, theY, useBigSquare);
            if (aFoundNode != null) {
                break;
            }
        }
        // The application itself is only returned when no child matched, so children always win
        // over the application area behind them.
        if(aFoundNode == null && ObjectModel.INSTANCE.getCurrentApplication().isClicked(theX, theY, useBigSquare)){
            return ObjectModel.INSTANCE.getCurrentApplication();
        }
        return aFoundNode;
    }

    /**
     * A node matches when it has drawable objects, is hit and is not the current application;
     * otherwise its children are searched, parent before children.
     */
    private TreeObjectNode checkNodeAt(TreeObjectNode theParent, int theX, int theY, boolean useBigSquare) {
        TreeObjectNode aFoundNode = null;
        if (theParent.hasDOs() && theParent.isClicked(theX, theY, useBigSquare) && !theParent.equals(ObjectModel.INSTANCE.getCurrentApplication())) {
            aFoundNode = theParent;
        } else if (!theParent.getType().endsWith("APPLICATION")) {
            Enumeration anEnum = theParent.getChildren();
            while (anEnum.hasMoreElements()) {
                TreeObjectNode aNode = (TreeObjectNode)anEnum.nextElement();
                aFoundNode = checkNodeAt(aNode, theX, theY, useBigSquare);
                if (aFoundNode != null) {
                    break;
                }
            }
        }
        return aFoundNode;
    }

    public String getHint(int theXPos, int theYPos ) {
        TreeObjectNode aNode = getNodeAt(theXPos, theYPos, false, false);
        if(aNode != null) {
            return aNode.getHint();
        }
        return null;
    }

    @Override
    public final void dragEnter(DropTargetDragEvent event) {
    }
    @Override
    public final void dragOver(DropTargetDragEvent event) {
        itsDragPoint = event.getLocation();

        // The wider hit area is used while dragging, whereas drop uses the normal one.
        TreeObjectNode aTON = getNodeAt(itsDragPoint.x, itsDragPoint.y, true, false);
        isOntopOfAnotherNode =  aTON != null && aTON != ObjectModel.INSTANCE.getCurrentApplication();
    }
    @Override
    public final void dropActionChanged(DropTargetDragEvent event) {
 
    }
    @Override
    public final void dragExit(DropTargetEvent event) {
    }
    @Override
    public final void drop(DropTargetDropEvent event) {

        // Drops need a selected node; with an empty selection every drop is rejected.
        if (ObjectModel.INSTANCE.getSelectedNodes().isEmpty()) {
            event.rejectDrop();
            return;
        }
        TreeObjectNode aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
        aSelectedNode.getType();
        itsDragPoint = event.getLocation();
        // Check if this can be inserted in another node
        TreeObjectNode aTON = getNodeAt(itsDragPoint.x, itsDragPoint.y, false, false);

        // When the last dragOver found the pointer over a node, the drop is rejected unless the
        // node under the drop point is an ApplicationNode with a selected connection; drops over
        // empty grid pass this check.
        if( isOntopOfAnotherNode && !((aTON instanceof ApplicationNode && aTON.isConnectionSelected()) || !isOntopOfAnotherNode) ) {
            event.rejectDrop();
            return;
        }
        
        Transferable transferable = event.getTransferable(); 
        // Only string payloads are accepted; the drop is completed before observers run, and they
        // receive the drop point.
        if(transferable.isDataFlavorSupported(DataFlavor.stringFlavor)){ 
            event.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
            event.getDropTargetContext().dropComplete(true);
            fireResourceDroppedEvent(itsDragPoint);
        } else { 
            event.rejectDrop(); 
        }
        
    }

    @Override
	public final String getToolTipText(MouseEvent event) {
        String aTooltip = getHint(event.getX(), event.getY() );
        // An empty hint counts as no hint, and returning null makes Swing show no tooltip.
        if(aTooltip != null && !aTooltip.equals("")) {
            return aTooltip;
        }
        return null;
    }

    @Override
    public Point getToolTipLocation(MouseEvent theEvent) {
        Point aPoint = theEvent.getPoint();
        // Places the tooltip 15 pixels below the pointer.
        aPoint.y += 15;
        return aPoint;
    }
}
