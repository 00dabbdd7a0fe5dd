package se.ixtetia.wmultra.ixtetia_views;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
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
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JToolTip;
import javax.swing.ToolTipManager;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 *
 * Canvas where all coordinates are set.
 */
public class GridPanel extends JPanel implements DropTargetListener {

// <editor-fold defaultstate="collapsed" desc="Static data">

	private static final float[] DASH = new float[]{3};

	/**
	 * Dashed 1-pixel stroke, 3 pixels on and 3 off, used for the selection box.
	 */
	private static final BasicStroke DASH_STROKE
			= new BasicStroke(1,
					BasicStroke.CAP_BUTT,
					BasicStroke.JOIN_MITER,
					10,
					DASH, 0);
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Fields">
	private int itsWidth;
	private int itsHeight;
	private Point itsDragPoint;
	private boolean isOntopOfAnotherNode = false;
	private final List<PaintRequestedObserver> itsPaintRequestedObservers
			= new ArrayList<>();
	private final List<ResourceDroppedObserver> itsResourceDroppedObservers
			= new ArrayList<>();
	private Cursor itsAddCursor;
	private Cursor itsInvalidCursor;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constructors">

	/**
	 * Default constructor
	 * @param theWidth
	 * @param theHeight
	 */
	public GridPanel(int theWidth, int theHeight) {
		setBackground(WMultraBase.BACKGROUND_COLOR);
		itsWidth = theWidth;
		itsHeight = theHeight;
		// Registering the panel as its own drop target is what makes dragOver and drop below get
		// called.
		new DropTarget(this, this);
		// A non-null tooltip text registers the panel with the ToolTipManager, so
		// getToolTipText(MouseEvent) is consulted.
		this.setToolTipText("");
		// A dismiss delay of 100000 ms keeps tooltips up for 100 seconds. This setting is shared
		// by every component in the application.
		ToolTipManager.sharedInstance().setDismissDelay(100000);
		createCursors();
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Observer methods">

	/**
	 * Instead of registering we add to the list
	 * @param theObserver
	 */
	public void addPaintRequestListener(PaintRequestedObserver theObserver) {
		// Duplicates are not checked, so an observer added twice is notified twice.
		itsPaintRequestedObservers.add(theObserver);
	}

	/*
	 * Notify all observers that a repaint is requested together with the
	 * current Graphics.
	 */
	private void firePaintRequestEvent(Graphics theGraphics) {
		for (PaintRequestedObserver anObserver : itsPaintRequestedObservers) {
			anObserver.paintRequested(theGraphics);
		}
	}

	/**
	 * Instead of registering we add to the list
	 * @param theObserver
	 */
	public void addResourceDroppedListener(ResourceDroppedObserver theObserver) {
		itsResourceDroppedObservers.add(theObserver);
	}

	/**
	 * Notify all observers of a resource dropped.
	 * @param thePoint
	 */
	private void fireResourceDroppedEvent(Point thePoint) {
		for (ResourceDroppedObserver anObserver : itsResourceDroppedObservers) {
			anObserver.resourceDropped(thePoint);
		}
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Private methods">

	/*
	 * Create a new Cursor
	 */
	private void createCursors() {
		Toolkit toolkit = Toolkit.getDefaultToolkit();
		Image image = toolkit.getImage("/images/alarmIcon.png");
		itsAddCursor = toolkit.createCustomCursor(image, new Point(this.getX(),
				this.getY()), "img");
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="override methods">

	@Override
	public Dimension getPreferredSize() {
		// Preferred size follows the stored grid size, not the laid-out size.
		return new Dimension(itsWidth, itsHeight);
	}

	/**
	 * Public method, requesting paint to be done by notifying the observers.
	 * @param theGraphics The current Graphics for this component.
	 */
	@Override
	public void paint(Graphics theGraphics) {
		// Only the background is painted here; borders and child components are not. All content
		// comes from the paint observers.
		super.paintComponent(theGraphics);
		firePaintRequestEvent(theGraphics);

	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="package methods">

	/**
	 * Utility method to draw() all nodes: the current application, its
	 * children and then the selected nodes in it.
	 * @param theGraphics Current Graphics object for this panel.
	 */
	public void drawObjects(Graphics theGraphics) {
		TreeObjectNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();

		if (aCurrentApplication == null) {
			return;
		}

		// Draw order sets the stacking: the application first, then its children, then the
		// selected nodes again so they end up on top.
		aCurrentApplication.draw(theGraphics);

		for (int i = 0; i < aCurrentApplication.getChildCount(); i++) {
			TreeObjectNode aTreeObjectNode = (TreeObjectNode) aCurrentApplication.getChildAt(i);
			aTreeObjectNode.draw(theGraphics);
		}

		List<TreeObjectNode> aNodeList = getSelectedNodesInCurrentApplication();

		for (TreeObjectNode aTreeObjectNode : aNodeList) {
			aTreeObjectNode.draw(theGraphics);
		}
	}


	/**
	 * Returns the selected nodes whose parent is the current application.
	 * @return
	 */
	public List<TreeObjectNode> getSelectedNodesInCurrentApplication() {
		List<TreeObjectNode> aTmpNodeList = new ArrayList<>();

		List<TreeObjectNode> aNodeList = ObjectModel.INSTANCE.getSelectedNodes();

		for (TreeObjectNode aTreeObjectNode : aNodeList) {
			// Identity comparison, so only direct children of the current application count and
			// nested selections are left out.
			if (aTreeObjectNode.getParent() == ObjectModel.INSTANCE.getCurrentApplication()) {
				aTmpNodeList.add(aTreeObjectNode);
			}
		}

		return aTmpNodeList;
	}


	/**
	 * Draw a connection line from the outlet of the selected node to the
	 * (theXPos, theYPos).
	 * @param theGraphics
	 * @param theXPos
	 * @param theYPos
	 */
	public void drawConnectionLine(Graphics theGraphics, int theXPos, int theYPos) {
		Graphics2D aGraphics2D = (Graphics2D) theGraphics;
		aGraphics2D.setColor(Color.LIGHT_GRAY);

		List<TreeObjectNode> aNodeList = ObjectModel.INSTANCE.getSelectedNodes();


		if (aNodeList.get(0) != null) {

			DrawableObject aConnection = aNodeList.get(0).getSelectedConnection();

			// The line starts at the selected connection of the first selected node, plus its
			// offset, shifted 3 pixels in x and y.
			aGraphics2D.drawLine(aConnection.getXPos()
					+ aConnection.getDeltaXPos() + 3, aConnection.getYPos()
					+ aConnection.getDeltaYPos() + 3, theXPos, theYPos);
		}
	}

	/**
	 * getHeight and getWidth return the stored grid size rather than the component bounds, so
	 * Swing code calling them sees these values.
	 */
	@Override
	public int getHeight() {
		return itsHeight;
	}

	/**
	 * Returns true if height is changed.
	 * @param theHeight
	 * @return
	 */
	public boolean setHeight(int theHeight) {

		// Only stores the value and never repaints or revalidates. The return value tells the
		// caller whether that is needed.
		boolean hasChanged = false;

		if (itsHeight != theHeight) {
			itsHeight = theHeight;
			hasChanged = true;

		}

		return hasChanged;
	}

	@Override
	public int getWidth() {
		return itsWidth;
	}

	/**
	 * Returns true if width is changed.
	 * @param theWidth
	 * @return
	 */
	public boolean setWidth(int theWidth) {

		boolean hasChanged = false;

		if (itsWidth != theWidth) {
			itsWidth = theWidth;
			hasChanged = true;
		}

		return hasChanged;
	}

	/**
	 * draw the selection box
	 * @param theGraphics
	 * @param theSelectionRectangle The dimension of the box
	 */
	public void drawSelectionBox(Graphics theGraphics,
			Rectangle theSelectionRectangle) {
		Graphics2D aGraphics2D = (Graphics2D) theGraphics;
		aGraphics2D.setColor(Color.GRAY);
		aGraphics2D.setStroke(DASH_STROKE);
		aGraphics2D.drawRect(theSelectionRectangle.x, theSelectionRectangle.y,
				theSelectionRectangle.width, theSelectionRectangle.height);
	}


	/**
	 * Returns the node found at the given pixel position. Traverses the nodes
	 * of the current application recursively; if none is found, the current
	 * application itself is checked.
	 *
	 * The useBigSquare is used for the selection box.
	 *
	 * @param theX Coordinate x
	 * @param theY Coordinate y
	 * @param useBigSquare
	 * @param theSkipLinesInSearch
	 * @return The found node
	 */
	public TreeObjectNode getNodeAt(int theX, int theY, boolean useBigSquare, boolean theSkipLinesInSearch) {

		TreeObjectNode aFoundNode = null;

		ApplicationNode anApp = ObjectModel.INSTANCE.getCurrentApplication();

		if (anApp != null) {
			Enumeration<? extends TreeObjectNode> anEnum = anApp.getChildren();

			while (anEnum.hasMoreElements()) {

				TreeObjectNode aNode = anEnum.nextElement();

				// With theSkipLinesInSearch set, connection lines are never returned, so the node
				// under a line is found instead.
				if (theSkipLinesInSearch && aNode instanceof ConnectionLineNode) {
					continue;
				}

				aFoundNode = checkNodeAt(aNode, theX, theY, useBigSquare);

				if (aFoundNode != null) {
					// The first match in child enumeration order wins.
					break;
				}
			}
		}



		// The application itself is only a fallback, so any child hit at the same point takes
		// precedence.
		if (aFoundNode == null && anApp != null) {
			TreeObjectNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();
			boolean aFound = aCurrentApplication.isADOClicked(theX, theY, useBigSquare);
			if (aFound) {
				return ObjectModel.INSTANCE.getCurrentApplication();
			}
		}

		return aFoundNode;
	}



	/*
	 * Recursive method
	 */
	private TreeObjectNode checkNodeAt(TreeObjectNode theParent, int theX,
			int theY, boolean useBigSquare) {
		TreeObjectNode aFoundNode = null;

		// A hit node is returned before its children are searched, so a parent covers its children
		// at the same point. The current application is never returned from here.
		if (theParent.hasDOs()
				&& theParent.isADOClicked(theX, theY, useBigSquare)
				&& !theParent.equals(ObjectModel.INSTANCE.getCurrentApplication())) {
			aFoundNode = theParent;
		} else {

			// Traverse the children recursively, but not into applications.
			if (!theParent.getType().endsWith("APPLICATION")) {

				Enumeration<? extends TreeObjectNode> anEnum = theParent.getChildren();

				while (anEnum.hasMoreElements()) {

					TreeObjectNode aNode = anEnum.nextElement();
					aFoundNode = checkNodeAt(aNode, theX, theY, useBigSquare);

					if (aFoundNode != null) {
						break;
					}
				}
			}
		}

		return aFoundNode;
	}


	/*
	 * Get tool tip from the node at (theXPos, theYPos)
	 */
	private String getHint(int theXPos, int theYPos) {
		TreeObjectNode aNode = getNodeAt(theXPos, theYPos, true, true);
		if (aNode != null) {
			return aNode.getHint();
		}

		return null;
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="implements DropTargetListener">


	@Override
	public final void dragEnter(DropTargetDragEvent theEvent) {
	}

	/**
	 * A drag is hovering over this grid panel.
	 * Check if there is a node there.
	 * @param theEvent
	 */
	@Override
	public final void dragOver(DropTargetDragEvent theEvent) {
		itsDragPoint = theEvent.getLocation();

		TreeObjectNode aTON = getNodeAt(itsDragPoint.x, itsDragPoint.y, true, false);

		// Kept for drop. Hovering over the application itself does not count as being on top of
		// another node.
		isOntopOfAnotherNode = aTON != null && aTON != ObjectModel.INSTANCE.getCurrentApplication();

	}

	@Override
	public final void dropActionChanged(DropTargetDragEvent theEvent) {
	}

	@Override
	public final void dragExit(DropTargetEvent theEvent) {
	}

	/**
	 * The mouse is released; the drop action has completed.
	 * @param theEvent
	 */
	@Override
	public final void drop(DropTargetDropEvent theEvent) {

		if (ObjectModel.INSTANCE.getSelectedNodes().isEmpty()) {
			theEvent.rejectDrop();
			return;
		}
		TreeObjectNode aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);

		aSelectedNode.getType();

		itsDragPoint = theEvent.getLocation();

		// If we're dropping ontop of another node (other than the
		// application and it's ouput side, then reject this drop.
		TreeObjectNode aTON = getNodeAt(itsDragPoint.x, itsDragPoint.y, false, false);
		// Empty branch: a drop on the application while its connection is selected goes ahead even
		// if dragOver flagged a node.
		if (aTON instanceof ApplicationNode
		    && aTON.isConnectionSelected()) {

		} else if (isOntopOfAnotherNode) {
			// This flag comes from the last dragOver, which searches with the big square, while
			// aTON above uses the small one.
			theEvent.rejectDrop();
			return;
		}




		Transferable transferable = theEvent.getTransferable();

		// Only string data is accepted. The drop is completed before observers are told the drop
		// point.
		if (transferable.isDataFlavorSupported(DataFlavor.stringFlavor)) {
			// accept copy or move
			theEvent.acceptDrop(DnDConstants.ACTION_COPY_OR_MOVE);
			theEvent.getDropTargetContext().dropComplete(true);

			fireResourceDroppedEvent(itsDragPoint);
		} else {
			theEvent.rejectDrop();
		}

	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Mouse methods">

	@Override
	public JToolTip createToolTip() {
		JToolTip tip = super.createToolTip();
		tip.setForeground(new Color(50, 50, 50));
		tip.setBackground(Color.WHITE);
		tip.setFont(new Font("Arial", Font.PLAIN, 16));
		return tip;
	}

	@Override
	public final String getToolTipText(MouseEvent theEvent) {
		String aTooltip = getHint(theEvent.getX(), theEvent.getY());
		if (aTooltip == null) {
			// Without a hint, the tooltip shows the grid cell as 80 by 60 pixel cells counted from
			// 1. For example, point (170, 130) gives "x:3 y:3".
			return "x:" + (theEvent.getX() / 80 + 1) + " y:"
					+ (theEvent.getY() / 60 + 1);
		} else if (aTooltip.equals("")) {
			return null;
		} else {
			return aTooltip;
		}
	}

	@Override
	public Point getToolTipLocation(MouseEvent theEvent) {
		Point aPoint = theEvent.getPoint();

		// The tooltip is placed 15 pixels below the pointer.
		aPoint.y += 15;
		return aPoint;
	}
// </editor-fold>
}
