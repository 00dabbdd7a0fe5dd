/*
 * Turns mouse and keyboard input on the grid panel of the open application into action codes and
 * runs them through a state machine in mainLoop, which selects nodes, draws a selection box, and
 * drags, resizes or connects resources. The selection lives in ObjectModel.INSTANCE; this
 * controller reads and clears it, and keeps its own state, mouse positions, offsets and flags from
 * one event to the next. As an observer it also paints the grid with the overlay for the current
 * state, reloads or refreshes the grid on node events, deletes resources locally or in the
 * parameter bank from menu choices, and checks and places dropped resources. Input listeners are
 * attached only by init, so init must run after construction.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.GridPanel;
import se.ixtetia.wmultra.ixtetia_views.GridScrollPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.ixtetia_views.PaintRequestedObserver;
import se.ixtetia.wmultra.ixtetia_views.ResourceDroppedObserver;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.Channel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.menu.MenuSelectedObserver;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ClonedNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.CurveNode;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.PBLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * This is the center of action. The main loop resides here.</br>
 * The state machine is also found here together with a slue of methods that is used to handle resources on the grid.
 */
public class GridController implements MenuSelectedObserver, NodeSelectedObserver, ButtonPressedObserver, PaintRequestedObserver, ResourceDroppedObserver {

    /**
     * The phases of a grid interaction. mainLoop picks its handling from itsCurrentState, and
     * paintRequested draws an extra overlay in DRAWING_CONNECTION_STATE and
     * DRAWING_SELECTIONBOX_STATE.
     */
    public enum State {

        IDLE_STATE("idle_state"),
        OBJECT_SELECTED_STATE("object_selected_state"),
        MANY_OBJECTS_SELECTED_STATE("many_object_selected_state"),
        DRAWING_CONNECTION_STATE("drawing_connection_state"),
        DRAWING_SELECTIONBOX_STATE("drawing_selectionbox_state"),
        MOVING_OBJECT_STATE("moving_object_state"),
        MOVING_MANY_OBJECTS_STATE("moving_many_object_state"),
        RESIZING_OBJECT_STATE("resizing_object_state"),;

        private final String itsState;

        State(String theState) {
            itsState = theState;
        }

    }
    private final static Logger LOGGER = Logger.getLogger("global");
    /**
     * Action codes that the listeners pass to mainLoop, where ONE and THREE mean mouse buttons 1
     * and 3. The values only have to be distinct, because mainLoop compares them only in switch
     * statements.
     */
    private static final int MOUSE_DOUBLECLICK_ACTION = 0;
    private static final int MOUSE_PRESSED_ONE_ACTION = 1;
    private static final int MOUSE_PRESSED_THREE_ACTION = 2;
    private static final int MOUSE_RELEASED_ONE_ACTION = 3;
    private static final int MOUSE_RELEASED_THREE_ACTION = 4;
    private static final int MOUSE_MOVED_ACTION = 5;
    private static final int MOUSE_DRAGGED_ACTION = 6;
    /**
     * Holds the state that was current before the last setCurrentState call.
     */
    private State itsPreviousState = State.IDLE_STATE;
    private State itsCurrentState = State.IDLE_STATE;
    /**
     * Position of the latest event, overwritten at the start of every mainLoop call.
     * paintRequested reads it through the getters as the loose end of the connection line being
     * drawn.
     */
    private int itsMouseXPos = 0;
    private int itsMouseYPos = 0;
    /**
     * Distance from the grabbed node to the press point, rounded down to whole cells.
     * moveSelectedObjectsTo ignores any position where x or y minus this offset would be below
     * zero, so a dragged node cannot pass the grid's top or left edge.
     */
    private int itsMouseXOffsetPos = 0;
    private int itsMouseYOffsetPos = 0;
    private GridScrollPanel itsGridScrollPane = null;
    private GridPanel itsGridPanel = null;
    private final ConnectionController itsConnectionController;
    /**
     * One rectangle that is reused for every selection box. It grows while dragging in
     * DRAWING_SELECTIONBOX_STATE and is set back to zero size on release. getSelectionRectangle
     * hands out this same instance.
     */
    private final Rectangle itsSelectionBoxRectangle = new Rectangle();
    /**
     * Raised whenever the grid content changes. recalculateLines lowers it again, but only outside
     * the moving and resizing states.
     */
    private boolean isGridChanged = true;
    /**
     * Taken from key events, not from mouse event modifiers, so it shows the Ctrl state from the
     * last key press or release the focused panel received.
     */
    private boolean isCtrlDown = false;
    /**
     * Node whose connection point was pressed. It becomes the source when the drag ends in
     * DRAWING_CONNECTION_STATE, and checkForLoop(ConnectionLineNode) tests it.
     */
    private TreeObjectNode itsFirstConnectionNode = null;
    /**
     * Set only when the pointer leaves the panel during a move, and cleared on enter and on
     * release. While it is set, moveSelectedObjectsTo asks the scroll pane to move its viewport.
     */
    private boolean isDraggingOutside = false;
    /**
     * When false, every key and mouse handler returns without acting. The only exceptions are the
     * cursor reset and flag clearing in mouseReleased, and the enter and exit flag updates.
     */
    private boolean isGridEnabled = true;
    /**
     * Cursor shown while the current move would make a selected node overlap another.
     */
    private Cursor itsInvalidCursor;

    /**
     * Creates the panel at the minimum centre size, registers this controller for paint and drop
     * callbacks and wraps the panel in the scroll pane. Mouse and key listeners are not added
     * here.
     */
    public GridController(ConnectionController theConnectionController) {
        itsConnectionController = theConnectionController;

        //General setup
        itsGridPanel = new GridPanel(WMultraBase.itsMinCenterPanelWidth, WMultraBase.itsMinCenterPanelHeight);
        // The panel must be focusable to receive key events. mousePressed requests focus so that
        // Delete and Ctrl reach the key listener.
        itsGridPanel.setFocusable(true);
        itsGridPanel.addPaintRequestListener(this);
        itsGridPanel.addResourceDroppedListener(this);
        itsGridScrollPane = new GridScrollPanel(itsGridPanel);

        //Setup transperancy.
        itsGridScrollPane.setBorder(null);

        //Get invalid cursor
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        // The cursor hotspot comes from the panel's position at construction time.
        Image image = IconLoader.loadBufferedImage("icons/invalid.png");
        itsInvalidCursor = toolkit.createCustomCursor(image, new Point(itsGridPanel.getX(), itsGridPanel.getY()), "img");

    }

    /**
     * Sizes the grid first and then attaches the listeners. Each call adds another set of
     * listeners, so it should run once.
     */
    public void init() {
        itsGridScrollPane.adjustGridSize();
        setupListeners();
    }

    /**
     * Every input handler checks this flag. The refresh repaints the panel straight away.
     */
    public void setGridEnabled(boolean isEnabled) {
        isGridEnabled = isEnabled;
        refreshGridPanel();
    }

    private void setupListeners() {
        //Setup the keyboard listener
        itsGridPanel.addKeyListener(new KeyListener() {

            @Override
            public void keyTyped(KeyEvent e) {
            }

            @Override
            public void keyPressed(KeyEvent e) {
                // Key handling needs both an enabled grid and a logged-in parameter bank session.
                if (isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
                    // Updated on every key press, including the press of Ctrl itself.
                    isCtrlDown = e.isControlDown();
                    // Compares the typed character with the value of VK_DELETE. If any selected
                    // node is an ApplicationNode nothing is deleted. Otherwise okToDeleteDOs must
                    // approve every selected node before deleteSelectedDOs runs.
                    if (e.getKeyChar() == KeyEvent.VK_DELETE) {
                        List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
                        for (TreeObjectNode aNode : aSelectedNodes) {
                            if (aNode instanceof ApplicationNode) {
                                return;
                            }
                        }
                        if (okToDeleteDOs()) {
                            deleteSelectedDOs();
                        }
                    }
                }
            }

            @Override
            public void keyReleased(KeyEvent e) {
                if (isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
                    isCtrlDown = e.isControlDown();
                }
            }
        });

        //Setup the grid 
        itsGridPanel.addMouseListener(new MouseAdapter() {

            // Requests focus before dispatching. Button 1 is passed on only for a first click,
            // button 2 is ignored, and button 3 is always passed on.
            @Override
            public void mousePressed(MouseEvent e) {
                if (isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
                    itsGridPanel.requestFocus();
                    switch (e.getButton()) {
                        case MouseEvent.BUTTON1:
                            // The second press of a double-click has a click count of 2 and is not
                            // sent. The double-click is handled on release instead.
                            if (e.getClickCount() == 1) {
                                mainLoop(MOUSE_PRESSED_ONE_ACTION, e);
                            }
                            break;
                        case MouseEvent.BUTTON2:
                            ;
                            break;
                        case MouseEvent.BUTTON3:
                            mainLoop(MOUSE_PRESSED_THREE_ACTION, e);
                            break;
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                // The cursor and the outside-drag flag are reset even when the grid is disabled,
                // so a disabled grid never keeps the invalid cursor.
                itsGridPanel.setCursor(Cursor.getDefaultCursor());
                isDraggingOutside = false;
                if (isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
                    switch (e.getButton()) {
                        case MouseEvent.BUTTON1:
                            // A release after a drag counts 0 clicks on some platforms.
                            if (e.getClickCount() <= 1) {
                                mainLoop(MOUSE_RELEASED_ONE_ACTION, e);
                            }
                            // A release with a click count of 2 becomes a double-click action
                            // instead of a plain release. Releases with 3 or more clicks send
                            // nothing.
                            if (e.getClickCount() == 2) {
                                mainLoop(MOUSE_DOUBLECLICK_ACTION, e);
                            }
                            break;
                        case MouseEvent.BUTTON2:
                            ;
                            break;
                        case MouseEvent.BUTTON3:
                            mainLoop(MOUSE_RELEASED_THREE_ACTION, e);
                            break;
                    }
                }
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                isDraggingOutside = false;
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Leaving the panel matters only during a move, where it starts viewport
                // scrolling.
                if (itsCurrentState == State.MOVING_OBJECT_STATE || itsCurrentState == State.MOVING_MANY_OBJECTS_STATE) {
                    isDraggingOutside = true;
                }
            }
        });

        //Setup the grid's (panel) mouse motion listener
        itsGridPanel.addMouseMotionListener(new MouseAdapter() {

            @Override
            public void mouseMoved(MouseEvent e) {
                if (isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
                    mainLoop(MOUSE_MOVED_ACTION, e);
                }
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
                    mainLoop(MOUSE_DRAGGED_ACTION, e);
                }
            }
        });
    }
    /**
     * itsStartMouseXPos and itsStartMouseYPos hold the button-1 press point. They anchor the
     * selection box and are the point given to isHandleSelected when a drag begins.
     * itsStartMoving* holds the drag start snapped to the cell grid, and itsOldY holds the y at
     * which a resize began.
     */
    int itsStartMouseXPos = 0;
    int itsStartMouseYPos = 0;
    int itsStartMovingMouseXPos = 0;
    int itsStartMovingMouseYPos = 0;
    int itsOldY = 0;
    private boolean isHandleSelected = false;

    /**
     * Records the event position, then handles the action according to the current state, and may
     * switch state. Any action a state does not list is ignored. The panel is repainted after
     * every call, whether or not anything changed.
     */
    private void mainLoop(int theMouseAction, MouseEvent e) {
        itsMouseXPos = e.getX();
        itsMouseYPos = e.getY();
        TreeObjectNode aFoundNode = null;
        switch (itsCurrentState) {
            //<editor-fold defaultstate="collapsed" desc="IDLE_STATE">
            case IDLE_STATE:
                // Entering idle clears the offsets, so offsets from an earlier drag cannot block a
                // later move.
                itsMouseYOffsetPos = 0;
                itsMouseXOffsetPos = 0;
                switch (theMouseAction) {
                    case MOUSE_PRESSED_ONE_ACTION:
                        // The selection is rebuilt from scratch. A press on the open application's
                        // own background starts a selection box. A press on another node selects
                        // it and goes to OBJECT_SELECTED_STATE. A press that hits nothing leaves
                        // the state idle.
                        ObjectModel.INSTANCE.clearSelectedNodes();
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                        itsStartMouseXPos = itsMouseXPos;
                        itsStartMouseYPos = itsMouseYPos;
                        if (ObjectModel.INSTANCE.getCurrentApplication().equals(aFoundNode)) {
                            ObjectModel.INSTANCE.addToSelectedNodes(aFoundNode);
                            setCurrentState(State.DRAWING_SELECTIONBOX_STATE);
                        } else if (aFoundNode != null) {
                            // A press on a connection point records this node as the source of a
                            // possible connection drag.
                            if (aFoundNode.isConnectionSelected()) {
                                itsFirstConnectionNode = aFoundNode;
                            }
                            addNodeToSelected(itsMouseXPos, itsMouseYPos);
                            // The offset is rounded down to a whole cell. For example, with a cell
                            // width of 20 an offset of 47 becomes (47 / 20) * 20 = 40.
                            itsMouseXOffsetPos = aFoundNode.getOffsetXPos(itsMouseXPos);
                            itsMouseXOffsetPos = (itsMouseXOffsetPos / WMultraBase.CELL_WIDTH) * WMultraBase.CELL_WIDTH;
                            itsMouseYOffsetPos = aFoundNode.getOffsetYPos(itsMouseYPos);
                            itsMouseYOffsetPos = (itsMouseYOffsetPos / WMultraBase.CELL_HEIGHT) * WMultraBase.CELL_HEIGHT;
                            setCurrentState(State.OBJECT_SELECTED_STATE);
                        }
                        break;
                    case MOUSE_PRESSED_THREE_ACTION:
                    case MOUSE_RELEASED_THREE_ACTION:
                        // Both the press and the release of button 3 rebuild the selection from
                        // the click point and show the menu of the node that was hit. The state
                        // stays idle.
                        ObjectModel.INSTANCE.clearSelectedNodes();
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                        addNodeToSelected(itsMouseXPos, itsMouseYPos);
                        if (aFoundNode != null) {
                            aFoundNode.showMenuSelected(e);
                        }
                        break;
                    case MOUSE_DOUBLECLICK_ACTION:
                        // Reached when the background is double-clicked. The first press moves to
                        // DRAWING_SELECTIONBOX_STATE, its release finds an empty box and returns
                        // to idle, and the release with count 2 arrives here. The open application
                        // is then refreshed from the parameter bank and its lines are
                        // recalculated.
                        ObjectModel.INSTANCE.getCurrentApplication().updateNodeFromPB();
                        itsConnectionController.calculateLines();
                        break;
                    case MOUSE_RELEASED_ONE_ACTION:
                        break;
                }
                break;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="OBJECT_SELECTED_STATE">
            case OBJECT_SELECTED_STATE:
                switch (theMouseAction) {
                    case MOUSE_PRESSED_ONE_ACTION:
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                        itsStartMouseXPos = itsMouseXPos;
                        itsStartMouseYPos = itsMouseYPos;
                        // Pressing the background again drops the current selection and starts a
                        // selection box, with the application as the only selected node.
                        if (ObjectModel.INSTANCE.getCurrentApplication().equals(aFoundNode)) {
                            ObjectModel.INSTANCE.clearSelectedNodes();
                            ObjectModel.INSTANCE.addToSelectedNodes(aFoundNode);
                            setCurrentState(State.DRAWING_SELECTIONBOX_STATE);
                        } else if (aFoundNode != null) {
                            // With Ctrl held, the node that was hit is added to the existing
                            // selection and the state moves to MANY_OBJECTS_SELECTED_STATE.
                            if (isCtrlDown) {
                                addNodeToSelected(itsMouseXPos, itsMouseYPos);
                                setCurrentState(State.MANY_OBJECTS_SELECTED_STATE);
                            } else {
                                if (aFoundNode.isConnectionSelected()) {
                                    itsFirstConnectionNode = aFoundNode;
                                }
                                ObjectModel.INSTANCE.clearSelectedNodes();
                                addNodeToSelected(itsMouseXPos, itsMouseYPos);
                                itsMouseXOffsetPos = aFoundNode.getOffsetXPos(itsMouseXPos);
                                itsMouseXOffsetPos = (itsMouseXOffsetPos / WMultraBase.CELL_WIDTH) * WMultraBase.CELL_WIDTH;
                                itsMouseYOffsetPos = aFoundNode.getOffsetYPos(itsMouseYPos);
                                itsMouseYOffsetPos = (itsMouseYOffsetPos / WMultraBase.CELL_HEIGHT) * WMultraBase.CELL_HEIGHT;
                                setCurrentState(State.OBJECT_SELECTED_STATE);
                            }
                        }
                        break;
                    case MOUSE_PRESSED_THREE_ACTION:
                    case MOUSE_RELEASED_THREE_ACTION:
                        // In this state the menu opens only on the platform's popup trigger. The
                        // state returns to idle whether or not a menu was shown.
                        if (e.isPopupTrigger()) {
                            ObjectModel.INSTANCE.clearSelectedNodes();
                            aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                            addNodeToSelected(itsMouseXPos, itsMouseYPos);
                            if (aFoundNode != null) {
                                aFoundNode.showMenuSelected(e);
                            }
                        }
                        setCurrentState(State.IDLE_STATE);
                        break;
                    case MOUSE_DOUBLECLICK_ACTION:
                        // Double-clicking a node whose type ends with "APPLICATION" opens it as
                        // the current application. Double-clicking a connection line only flags
                        // the grid as changed. Both cases end in idle.
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                        if (aFoundNode != null && aFoundNode.getType().endsWith("APPLICATION")) {
                            ObjectModel.INSTANCE.clearSelectedNodes();
                            ObjectModel.INSTANCE.openApplication(aFoundNode);
                        } else if (aFoundNode != null && aFoundNode.getType().endsWith("CONNECTION_LINE")) {
                            isGridChanged = true;
                        }
                        setCurrentState(State.IDLE_STATE);
                        break;
                    // A release changes nothing, so the selection stays ready for a drag or a
                    // further press.
                    case MOUSE_RELEASED_ONE_ACTION: {
                        break;
                    }
                    case MOUSE_DRAGGED_ACTION: {
                        // The first selected node decides what a drag means. A selected connection
                        // point starts drawing a connection, a handle under the press point starts
                        // a resize, and anything else starts a move. List.get(0) throws if the
                        // selection is empty.
                        TreeObjectNode aTON = ObjectModel.INSTANCE.getSelectedNodes().get(0);
                        if (aTON.isConnectionSelected()) {
                            setCurrentState(State.DRAWING_CONNECTION_STATE);
                        } else if (aTON.isHandleSelected(itsStartMouseXPos, itsStartMouseYPos)) {
                            // Records the y at which the resize began.
                            itsOldY = e.getY();
                            setCurrentState(State.RESIZING_OBJECT_STATE);
                        } else {
                            // The snapshot lets restoreAllSelectedObjects undo the move if it ends
                            // on top of another node.
                            aTON.saveState();
                            // Snaps the drag start to the cell grid. With a cell width of 20, x =
                            // 123 becomes 120.
                            itsStartMovingMouseXPos = (itsMouseXPos / WMultraBase.CELL_WIDTH) * WMultraBase.CELL_WIDTH;
                            itsStartMovingMouseYPos = (itsMouseYPos / WMultraBase.CELL_HEIGHT) * WMultraBase.CELL_HEIGHT;

                            for (DrawableObject aDO : aTON.getSelectedDOs()) {
                                // Attached objects get a zero start delta. Free objects keep their
                                // distance from the snapped start point, so an object at x = 200
                                // with a start of 120 gets a delta of 80.
                                if (aDO.isAttached()) {
                                    aDO.setstartMoveDelta(0, 0);
                                } else {
                                    aDO.setstartMoveDelta(aDO.getXPos() - itsStartMovingMouseXPos, aDO.getYPos() - itsStartMovingMouseYPos);
                                }
                            }
                            setCurrentState(State.MOVING_OBJECT_STATE);
                        }
                        break;
                    }
                }
                break;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="MANY_OBJECTS_SELECTED_STATE">
            case MANY_OBJECTS_SELECTED_STATE:
                switch (theMouseAction) {
                    case MOUSE_PRESSED_ONE_ACTION:
                        // A press that hits nothing does nothing. With Ctrl, any node other than
                        // the current application is added. Without Ctrl, a press on a selected
                        // node keeps the group selected for a drag, while a press elsewhere clears
                        // the selection.
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                        if (aFoundNode != null) {
                            if (isCtrlDown) {
                                if (!ObjectModel.INSTANCE.getCurrentApplication().equals(aFoundNode)) {
                                    addNodeToSelected(itsMouseXPos, itsMouseYPos);
                                }
                            } else {
                                if (mouseHitSelectedObjects(itsMouseXPos, itsMouseYPos)) {
                                    itsMouseYOffsetPos = 0;
                                    itsMouseXOffsetPos = 0;
                                    // Uses the largest offset of all selected nodes so that none
                                    // of them can pass the top or left edge. For example, offsets
                                    // of 40 and 60 on x give 60.
                                    for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
                                        int aTmpXOffsetPos = aNode.getOffsetXPos(itsMouseXPos);
                                        aTmpXOffsetPos = (aTmpXOffsetPos / WMultraBase.CELL_WIDTH) * WMultraBase.CELL_WIDTH;
                                        if (aTmpXOffsetPos > itsMouseXOffsetPos) {
                                            itsMouseXOffsetPos = aTmpXOffsetPos;
                                        }
                                        int aTmpYOffsetPos = aNode.getOffsetYPos(itsMouseYPos);
                                        aTmpYOffsetPos = (aTmpYOffsetPos / WMultraBase.CELL_HEIGHT) * WMultraBase.CELL_HEIGHT;
                                        if (aTmpYOffsetPos > itsMouseYOffsetPos) {
                                            itsMouseYOffsetPos = aTmpYOffsetPos;
                                        }
                                    }
                                } else {
                                    ObjectModel.INSTANCE.clearSelectedNodes();
                                    itsStartMouseXPos = itsMouseXPos;
                                    itsStartMouseYPos = itsMouseYPos;
                                    // This tests the type and not equality with the current
                                    // application, so a press on a child application also starts a
                                    // selection box, with that node selected.
                                    if (aFoundNode.getType().endsWith("APPLICATION")) {
                                        ObjectModel.INSTANCE.addToSelectedNodes(aFoundNode);
                                        setCurrentState(State.DRAWING_SELECTIONBOX_STATE);
                                    } else {
                                        // A press on a node outside the selection clears it and
                                        // returns to idle. A further press is needed to select
                                        // that node.
                                        setCurrentState(State.IDLE_STATE);
                                    }
                                }
                            }
                        }
                        break;
                    // A right press is ignored here, so the group stays selected.
                    case MOUSE_PRESSED_THREE_ACTION:
                        break;
                    case MOUSE_DOUBLECLICK_ACTION:
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                        if (aFoundNode != null && aFoundNode.getType().endsWith("APPLICATION")) {
                            ObjectModel.INSTANCE.openApplication(aFoundNode);
                        }
                        setCurrentState(State.IDLE_STATE);
                        break;
                    case MOUSE_DRAGGED_ACTION: {
                        // Saves every selected node and sets start deltas for all of their
                        // selected objects. Unlike a single-object move, attached objects are not
                        // given a zero delta here.
                        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
                            aNode.saveState();
                        }
                        itsStartMovingMouseXPos = (itsMouseXPos / WMultraBase.CELL_WIDTH) * WMultraBase.CELL_WIDTH;
                        itsStartMovingMouseYPos = (itsMouseYPos / WMultraBase.CELL_HEIGHT) * WMultraBase.CELL_HEIGHT;
                        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
                            for (DrawableObject aDO : aNode.getSelectedDOs()) {
                                aDO.setstartMoveDelta(aDO.getXPos() - itsStartMovingMouseXPos, aDO.getYPos() - itsStartMovingMouseYPos);
                            }
                        }
                        setCurrentState(State.MOVING_MANY_OBJECTS_STATE);
                        break;
                    }
                    case MOUSE_RELEASED_ONE_ACTION:
                        break;
                    case MOUSE_RELEASED_THREE_ACTION:
                        break;
                }
                break;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="RESIZING_OBJECT_STATE">
            case RESIZING_OBJECT_STATE:
                // Each drag passes only the new y to the resize. On release the state returns to
                // OBJECT_SELECTED_STATE and the lines are recalculated for the new size.
                switch (theMouseAction) {
                    case MOUSE_DRAGGED_ACTION:
                        resizeSelectedObject(e.getY());
                        break;
                    case MOUSE_DOUBLECLICK_ACTION:
                        break;
                    case MOUSE_RELEASED_ONE_ACTION:
                        setCurrentState(State.OBJECT_SELECTED_STATE);
                        itsConnectionController.calculateLines();
                        break;
                    case MOUSE_RELEASED_THREE_ACTION:
                        break;
                }
                break;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="DRAWING_CONNECTION_STATE">
            case DRAWING_CONNECTION_STATE:
                // Only the release is handled. It is the only getNodeAt call in this class that
                // passes true as the last flag.
                switch (theMouseAction) {
                    case MOUSE_RELEASED_ONE_ACTION:
                        aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, true);
                        tryToMakeConnection(itsFirstConnectionNode, aFoundNode);
                        // The state goes back to idle and the lines are recalculated whether or
                        // not a connection was made.
                        setCurrentState(State.IDLE_STATE);
                        itsConnectionController.calculateLines();
                        break;
                }
                break;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="DRAWING_SELECTIONBOX_STATE">
            case DRAWING_SELECTIONBOX_STATE:
                switch (theMouseAction) {
                    case MOUSE_DRAGGED_ACTION:
                        int aBoxX;
                        int aBoxY;
                        // Builds the box from whichever corner is smaller. For example, a start of
                        // (100,80) and a mouse at (60,120) give x 60, y 80, width 40 and height
                        // 40.
                        if (itsMouseXPos < itsStartMouseXPos) {
                            aBoxX = itsMouseXPos;
                        } else {
                            aBoxX = itsStartMouseXPos;
                        }
                        if (itsMouseYPos < itsStartMouseYPos) {
                            aBoxY = itsMouseYPos;
                        } else {
                            aBoxY = itsStartMouseYPos;
                        }

                        itsSelectionBoxRectangle.setRect(aBoxX, aBoxY, Math.abs(itsMouseXPos - itsStartMouseXPos), Math.abs(itsMouseYPos - itsStartMouseYPos));
                        break;
                    case MOUSE_RELEASED_ONE_ACTION:
                        // Selects what getNodesIn reports inside the box. If that is nothing, an
                        // application under the release point is selected and the state returns to
                        // idle. The box is then zeroed so that no stale box is painted.
                        ObjectModel.INSTANCE.clearSelectedNodes();
                        List<TreeObjectNode> aNodeList = getNodesIn(itsSelectionBoxRectangle);
                        if (aNodeList.size() > 0) {
                            addNodesToSelected(aNodeList, itsSelectionBoxRectangle);
                            setCurrentState(State.MANY_OBJECTS_SELECTED_STATE);
                        } else {
                            aFoundNode = itsGridPanel.getNodeAt(itsMouseXPos, itsMouseYPos, false, false);
                            if (aFoundNode != null && aFoundNode.getType().endsWith("APPLICATION")) {
                                ObjectModel.INSTANCE.addToSelectedNodes(aFoundNode);
                            }
                            setCurrentState(State.IDLE_STATE);
                        }
                        itsSelectionBoxRectangle.setRect(0, 0, 0, 0);
                        break;
                }
                break;
            //</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="MOVING_OBJECT_STATE/MOVING_MANY_OBJECTS_STATE">
            case MOVING_OBJECT_STATE:
            case MOVING_MANY_OBJECTS_STATE:
                switch (theMouseAction) {
                    case MOUSE_RELEASED_ONE_ACTION:
                        //Moving is done, check if new position is ok.
                        if (isInvalidMove) {
                            restoreAllSelectedObjects();
                        } else {
                            ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
                            for (TreeObjectNode aTreeObjectNode : ObjectModel.INSTANCE.getSelectedNodes()) {
                                aTreeObjectNode.resetGhostImagePos();
                            }
                            isGridChanged = true;
                        }
                        itsConnectionController.calculateLines();
                        // Both move states end in OBJECT_SELECTED_STATE, even after a group move.
                        // The selected nodes remain in the model's selection.
                        setCurrentState(State.OBJECT_SELECTED_STATE);
                        break;
                    case MOUSE_DRAGGED_ACTION:
                        moveSelectedObjectsTo(itsMouseXPos, itsMouseYPos);
                        break;
                }
                break;
            //</editor-fold>
            default:
                break;
        }
        itsGridPanel.repaint();
    }

    /**
     * Paint requested by the grid.
     *
     * @param theGraphics Graphics to paint on.
     */
    @Override
    public void paintRequested(Graphics theGraphics) {
        // Draws the objects first and then the help lines and overlays, so the connection line
        // being dragged and the selection box appear on top.
        recalculateLines();
        itsGridPanel.drawObjects(theGraphics);
        if (WMultraBase.isDrawingHelpLines) {
            drawHelpLines(theGraphics);
        }
        if (getCurrentState() == State.DRAWING_CONNECTION_STATE) {
            itsGridPanel.drawConnectionLine(theGraphics, getMouseXPos(), getMouseYPos());
        }
        if (getCurrentState() == State.DRAWING_SELECTIONBOX_STATE) {
            itsGridPanel.drawSelectionBox(theGraphics, getSelectionRectangle());
        }
    }

    public void drawHelpLines(Graphics g) {
        itsConnectionController.drawHelpLines(g);
    }

    /**
     * Always records the outgoing state as the previous one, even when the new state is the same.
     */
    private void setCurrentState(State theNewState) {
        itsPreviousState = itsCurrentState;
        itsCurrentState = theNewState;
        if (itsPreviousState != itsCurrentState) {
        }
    }

    public State getCurrentState() {
        return itsCurrentState;
    }

    public int getMouseXPos() {
        return itsMouseXPos;
    }

    public int getMouseYPos() {
        return itsMouseYPos;
    }

    /**
     * Returns each selected node to the snapshot taken by saveState when the drag started.
     */
    private void restoreAllSelectedObjects() {
        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
            aNode.restoreState();
        }
    }

    private void restoreAllSelectedToPrevPos() {
        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
            aNode.restoreToPrevPos();
        }
    }

    /**
     * Returns the live rectangle, so a caller sees it change as the box is dragged and reset.
     */
    public Rectangle getSelectionRectangle() {
        return itsSelectionBoxRectangle;
    }

    //<editor-fold defaultstate="collapsed" desc="menuSelected">
    @Override
    public void menuSelected(String theSymbol, int theXPos, int theYPos) {
        // "DELETE" removes the selected drawable objects only from the grid. "DELETEINPB" also
        // deletes the first selected node's resource in the parameter bank, on a separate thread.
        // Any other symbol is ignored.
        switch (theSymbol) {
            //<editor-fold defaultstate="collapsed" desc="DELETE">
            case "DELETE":
                if (okToDeleteDOs()) {
                    deleteSelectedDOs();
                    ObjectModel.INSTANCE.notifyNodeObservers(NodeSelectedSubject.REFRESH_GUI);
                }
                break;
//</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="DELETEINPB">
            case "DELETEINPB":
                // The progress display is shown before the thread starts. The thread hides it on
                // every path, including a refusal by okToDeleteDOs and any exception.
                WMultraBase.setupProgress(WMultraBase.getResourceBundleString("DELETE_PROGRESS_TITLE"), WMultraBase.getResourceBundleString("DELETE_PROGRESS_LABEL"));
                WMultraBase.setProgressVisible(true);

                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        try {
                            if (okToDeleteDOs()) {
                                // The node and its parent are captured before deleteSelectedDOs
                                // clears the node's selection and may remove it from the model.
                                // get(0) needs a non-empty selection.
                                TreeObjectNode aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
                                TreeObjectNode aNodeParent = (TreeObjectNode) aSelectedNode.getParent();
                                deleteSelectedDOs();
                                deleteResourceInPB(aSelectedNode);
                                // The parent application is saved unless it is a script, and the
                                // GUI is refreshed only when the parent is an ApplicationNode.
                                if (aNodeParent instanceof ApplicationNode) {
                                    if (((ApplicationNode) aNodeParent).getScriptType() != ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
                                        IOController.INSTANCE.saveApplication((ApplicationNode) aNodeParent, false);
                                    }
                                    ObjectModel.INSTANCE.notifyNodeObservers(NodeSelectedSubject.REFRESH_GUI);
                                }
                            }
                            WMultraBase.setProgressVisible(false);
                        } catch (Exception e) {
                            LOGGER.log(Level.SEVERE, null, e);
                            TextController.INSTANCE.addInfoText("Error deleting resource! " + e.getMessage(), TextController.StatusType.ERROR);
                            WMultraBase.setProgressVisible(false);
                        }

                    }
                };

                thread.start();
                break;
//</editor-fold>
        }
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="okToDeleteDOs">

    private boolean okToDeleteDOs() {
        // Stops at the first node that refuses removal and reports it. Nodes checked before that
        // have already been reported as ok.
        List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
        for (TreeObjectNode aNode : aSelectedNodes) {
            if (!(aNode.okToRemoveSelectedDOs())) {
                TextController.INSTANCE.addInfoText("Not ok to delete " + aNode.getName() + "!", TextController.StatusType.INFO);
                return false;
            }
            TextController.INSTANCE.addInfoText("Ok to delete " + aNode.getName() + "!", TextController.StatusType.INFO);
        }
        return true;
    }

//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="deleteSelectedDOs">
    private void deleteSelectedDOs() {
        // For each selected node, its connections are removed before its selected objects, and
        // then its selection is cleared. A cloned node that is not a curve and has no objects left
        // is removed from the model. The grid and application are flagged as changed only if at
        // least one node reported a removal.
        List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
        boolean isAnyRemoved = false;
        for (TreeObjectNode aNode : aSelectedNodes) {
            WMultraBase.setProgressText("Deleting " + aNode.getName() + "!");
            aNode.removeDOConnections();
            if (aNode.removeSelectedDOs()) {
                isAnyRemoved = true;
            }
            aNode.clearSelected();
            if (aNode.hasDOs() == false && aNode instanceof ClonedNode && !(aNode instanceof CurveNode)) {
                ObjectModel.INSTANCE.removeNode(aNode);
            }
        }
        if (isAnyRemoved) {
            isGridChanged = true;
            ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
        }
        itsGridPanel.repaint();
    }

    private void deleteResourceInPB(TreeObjectNode theNode) {
        // IO units are never deleted in the parameter bank. The node leaves the model only when
        // the bank's reply has no error, and otherwise the parser's latest error is reported.
        String aType = theNode.getType();
        if (aType.equals("IOUNIT")) {
            return;
        }
        String aResult = ParameterBankIO.INSTANCE.deleteResource(theNode);
        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            ObjectModel.INSTANCE.removeNode(theNode);
            TextController.INSTANCE.addInfoText(theNode.getName() + " deleted!", TextController.StatusType.INFO);
        } else {
            TextController.INSTANCE.addInfoText("Error deleting " + theNode.getName() + "! " + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }
    }

//</editor-fold>
    @Override
    public void buttonPressed(int theButtonPressed) {
        // Any button refreshes the panel, and the button code is not used.
        refreshGridPanel();
    }

    /**
     * Invalidates the panel and then validates the scroll pane, so a changed grid size is laid out
     * again before the repaint.
     */
    private void refreshGridPanel() {
        itsGridPanel.invalidate();
        itsGridScrollPane.validate();
        itsGridPanel.repaint();
    }

    //<editor-fold defaultstate="collapsed" desc="nodeEvent">
    @Override
    public void nodeEvent(int theEventType) {
        // Events are ignored while the current application is a script, because the script view
        // handles them. For any other application, every event type, including ones not listed,
        // ends with the grid flagged as changed and refreshed.
        ApplicationNode anApplicationNode = ObjectModel.INSTANCE.getCurrentApplication();
        //If this is handled by the script view, do not bother the grid.
        if (anApplicationNode.getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
            return;
        }
        switch (theEventType) {

            case NodeSelectedSubject.APPLICATION_OPENED:
            case NodeSelectedSubject.APPLICATION_RELOADED: {
                // On open or reload, the panel takes the application's size. Each child
                // application is updated from the parameter bank and resources below it are pushed
                // down, and then the grid size, lines and selection marks are rebuilt.
                ObjectModel.INSTANCE.clearSelectedNodes();
                anApplicationNode.setOpen();
                //<editor-fold defaultstate="collapsed" desc="Setup panel">
                itsGridPanel.setWidth(anApplicationNode.getWidth());
                itsGridPanel.setHeight(anApplicationNode.getHeight());

                //<editor-fold defaultstate="collapsed" desc="Update all Application Nodes">
                Enumeration anEnum = anApplicationNode.getChildren();
                while (anEnum.hasMoreElements()) {
                    TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
                    if (aNode instanceof ApplicationNode) {
                        ((ApplicationNode) aNode).updateNodeFromPB();
                        moveResourcesBelowApplication(aNode);
                    }
                }
                itsGridScrollPane.adjustGridSize();
                itsConnectionController.calculateLines();
                deselectEverything();
                //</editor-fold>
//</editor-fold>
                break;
            }

            // Only the panel size follows the application, and nothing else is recalculated.
            case NodeSelectedSubject.APPLICATION_RESIZED: {
                itsGridPanel.setWidth(anApplicationNode.getWidth());
                itsGridPanel.setHeight(anApplicationNode.getHeight());
                break;
            }
            case NodeSelectedSubject.APPLICATION_MODIFIED:
            case NodeSelectedSubject.REFRESH_GUI: {
                // Each selected node updates itself. Nodes that are not selected are left alone.
                List<TreeObjectNode> aSelectedNodeList = ObjectModel.INSTANCE.getSelectedNodes();
                for (TreeObjectNode aTreeObjectNode : aSelectedNodeList) {
                    aTreeObjectNode.update();
                }
                break;
            }
            case NodeSelectedSubject.NODE_SELECTED: {
                // Marks the selected objects of each selected node, skipping the current
                // application.
                List<TreeObjectNode> aTONList = ObjectModel.INSTANCE.getSelectedNodes();
                for (TreeObjectNode aTreeObjectNode : aTONList) {
                    if (!aTreeObjectNode.equals(anApplicationNode)) {
                        aTreeObjectNode.markSelectedAsSelected();
                    }
                }
                break;
            }
            case NodeSelectedSubject.NODE_DELETED:
            case NodeSelectedSubject.NODE_ADDED: {
                itsConnectionController.calculateLines();
                break;
            }
            case NodeSelectedSubject.SELECTED_NODES_CLEARED: {
                deselectEverything();
                break;
            }
            case NodeSelectedSubject.APPLET_STARTED: {
                itsConnectionController.calculateLines();
                break;
            }

        }
        isGridChanged = true;
        refreshGridPanel();
    }

    /**
     * Pushes resources down until theApplication no longer overlaps anything on the current grid.
     * Each pass moves, by 60, every sibling whose first object starts at or below the
     * application's saved bottom edge. For non-application siblings, the objects of their children
     * move too. The application is saved after every pass that moves something; a pass that
     * moves nothing ends the loop. theApplication must be an
     * ApplicationNode with a parent.
     */
    public void moveResourcesBelowApplication(TreeObjectNode theApplication) {
        DrawableObject aDO = theApplication.getObject(0);
        if (aDO == null) {
            return;
        }
        // The bottom edge is measured once, before the loop. For example, y 100, delta 20 and
        // saved height 200 give 320, and any sibling whose first object starts at y 320 or more
        // moves.
        int aSavedLowestYPos = (aDO.getYPos() + aDO.getDeltaYPos() + aDO.getSavedHeight());
        theApplication.setAllDrawableObjectsAsSelected();
        // Overlap is tested against the whole current application, while the nodes that move are
        // the siblings under the application's parent.
        while (isOntopOfAnother(theApplication, ObjectModel.INSTANCE.getCurrentApplication())) {
            //Go through all on current application and move
            Enumeration anEnum = ((TreeObjectNode) theApplication.getParent()).getChildren();
            boolean isAnyMoved = false;

            while (anEnum.hasMoreElements()) {
                TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
                DrawableObject aDObject = aNode.getObject(0);
                if (aDObject != null && aDObject.getYPos() >= aSavedLowestYPos) {
                    // Objects keep moving in steps of 60 while the application still overlaps
                    // something. Siblings already moved still meet the threshold, so they move
                    // again on later passes.
                    aDObject.move(0, 60);
                    isAnyMoved = true;
                    aDObject.resetGhostImagePos();
                    if (!aNode.getType().endsWith("APPLICATION")) {
                        Enumeration anotherEnum = aNode.getChildren();
                        while (anotherEnum.hasMoreElements()) {
                            TreeObjectNode anObject = (TreeObjectNode) anotherEnum.nextElement();
                            List<DrawableObject> anotherObjectList = anObject.getDrawableObjects();
                            for (DrawableObject anAlarm : anotherObjectList) {
                                anAlarm.move(0, 60);
                                anAlarm.resetGhostImagePos();
                            }
                        }
                    }
                }
            }
            if (!isAnyMoved) {
                break;
            }
            //Save application when resources are moved in the grid
            IOController.INSTANCE.saveApplication((ApplicationNode) theApplication, false);
        }
        theApplication.setDefault();
        theApplication.clearSelected();
    }

//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="addNodeToSelected">
    private void addNodeToSelected(int x, int y) {
        // Searches the current application's children in order and stops at the first hit. If no
        // child is hit, the application selects its own clicked object when the click is on it.
        boolean aHit = false;
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
            aHit = addFoundNodeToSelected(aNode, x, y);
            if (aHit) {
                break;
            }
        }
        if (!aHit) {
            if (ObjectModel.INSTANCE.getCurrentApplication().isClicked(x, y, false)) {
                ObjectModel.INSTANCE.getCurrentApplication().addClickedToSelected(x, y);
            }
        }
    }

    /**
     * Depth-first search that does not go into application nodes, so a child application is
     * selected as a whole. The current application itself is never added here.
     */
    private boolean addFoundNodeToSelected(TreeObjectNode theParent, int x, int y) {
        boolean aHit = false;
        if (theParent.isClicked(x, y, false) && !theParent.equals(ObjectModel.INSTANCE.getCurrentApplication())) {
            theParent.addClickedToSelected(x, y);
            ObjectModel.INSTANCE.addToSelectedNodes(theParent);
            aHit = true;
        } else if (!theParent.getType().endsWith("APPLICATION")) {
            Enumeration anEnum = theParent.getChildren();
            while (anEnum.hasMoreElements()) {
                TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
                aHit = addFoundNodeToSelected(aNode, x, y);
                if (aHit) {
                    break;
                }
            }
        }
        return aHit;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="addNodesToSelected">

    private void addNodesToSelected(List<TreeObjectNode> aNodeList, Rectangle theRectangle) {
        // Nodes whose first object is attached are left out of the box selection. Each node must
        // have an object at index 0.
        for (TreeObjectNode aNode : aNodeList) {
            if (!aNode.getObject(0).isAttached()) {
                aNode.addInsideToSelected(theRectangle);
                ObjectModel.INSTANCE.addToSelectedNodes(aNode);
            }
        }
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="getNodesIn(Rectangle)">

    private List<TreeObjectNode> getNodesIn(Rectangle theRectangle) {
        // Gathers nodes inside the rectangle from every top-level child of the current
        // application.
        List<TreeObjectNode> aNodeList = new ArrayList<>();
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();
        while (anEnum.hasMoreElements()) {
            aNodeList.addAll(getNodesIn((TreeObjectNode) anEnum.nextElement(), theRectangle));
        }
        return aNodeList;
    }

    /**
     * A parent and its children can all be listed. Application nodes are tested themselves, but
     * their children are not searched.
     */
    private List<TreeObjectNode> getNodesIn(TreeObjectNode theParent, Rectangle theRectangle) {
        List<TreeObjectNode> aNodeList = new ArrayList<>();
        if (theParent.isObjectInsideRectangle(theRectangle)) {
            aNodeList.add(theParent);
        }
        if (!theParent.getType().endsWith("APPLICATION")) {
            Enumeration anEnum = theParent.getChildren();
            while (anEnum.hasMoreElements()) {
                aNodeList.addAll(getNodesIn((TreeObjectNode) anEnum.nextElement(), theRectangle));
            }
        }
        return aNodeList;
    }
//</editor-fold>    
    //<editor-fold defaultstate="collapsed" desc="tryToMakeConnection">

    private void tryToMakeConnection(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        // Needs both nodes to be non-null, different, and each with a selected connection point.
        // An input-to-input or output-to-output pair is dropped silently. The selection is always
        // cleared at the end.
        if (theFirstConnectionNode != null && theSecondConnectionNode != null) {
            if (theSecondConnectionNode.equals(theFirstConnectionNode)) {
                //Same object, no connection possible
            } else {
                if (theFirstConnectionNode.isConnectionSelected() && theSecondConnectionNode.isConnectionSelected()) {
                    if (isBothInputs(theFirstConnectionNode, theSecondConnectionNode)) {
                        return;
                    }
                    if (isBothOutputs(theFirstConnectionNode, theSecondConnectionNode)) {
                        return;
                    }
                    ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
                    ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();
                    
                    //<editor-fold defaultstate="collapsed" desc="Check connection">
                    if (aFirstCP.memberOfAAttachedConnection() || aSecondCP.memberOfAAttachedConnection()) {
                        TextController.INSTANCE.addInfoText("You can not connect to/from a directly connected connection point.", TextController.StatusType.WARNING);
                        return;
                    }
//</editor-fold>
                    removeExistingconnectionLines(theFirstConnectionNode, theSecondConnectionNode);

                    ConnectionLineNode aConnectionLine = createConnectionLine(theFirstConnectionNode, theSecondConnectionNode);

                    // Checked after the old input line has been removed. When neither point is
                    // connected and one side is an application, a resource on the other side is
                    // marked attached.
                    if (!aFirstCP.hasConnection() && !aSecondCP.hasConnection()) {
                        if (isApplication(theFirstConnectionNode)) {
                            if (ObjectModel.INSTANCE.getObjectType(theSecondConnectionNode) == ObjectModel.Object_Type.RESOURCE) {
                                aSecondCP.getConnectionParent().setAttached(true);
                            }
                        } else if (isApplication(theSecondConnectionNode)) {
                            if (ObjectModel.INSTANCE.getObjectType(theFirstConnectionNode) == ObjectModel.Object_Type.RESOURCE) {
                                aFirstCP.getConnectionParent().setAttached(true);
                            }
                        }
                    }

                    if (aConnectionLine.setConnection(theFirstConnectionNode, theSecondConnectionNode)) {
                        // Stores the source here, and checkForLoop(ConnectionLineNode) then reads
                        // it. This matters for drops, where tryToMakeConnection is called without
                        // a press having set it.
                        itsFirstConnectionNode = theFirstConnectionNode;
                        boolean isLoop = checkForLoop(aConnectionLine);

                        // On the root grid a connection that makes no loop is created in the
                        // parameter bank first. The node is then filled from the reply before it
                        // joins the model. Otherwise it gets its own index as identifier and stays
                        // local.
                        if (ObjectModel.INSTANCE.getCurrentApplication() == ObjectModel.INSTANCE.getRoot() && !isLoop) {
                            String aResult = ParameterBankIO.INSTANCE.createConnection(theFirstConnectionNode, theSecondConnectionNode);
                            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                                JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
                                JSONObject aJSONObject = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJSONResult);
                                aConnectionLine.updateNodeWithJSONData(aJSONObject);
                                aConnectionLine.updateNodeFromPB();
                                aConnectionLine = (ConnectionLineNode) ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getRoot(), aConnectionLine);
                                TextController.INSTANCE.addInfoText("Connection created!", TextController.StatusType.INFO);
                                IOController.INSTANCE.saveApplication(ObjectModel.INSTANCE.getRoot(), true);
                            } else {
                                TextController.INSTANCE.addInfoText("Error creating connection!" + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
                            }
                        } else {
                            // Off the root grid, or for a line that makes a loop, the node's index
                            // becomes its identifier and the node is added under the current
                            // application.
                            aConnectionLine.setIdentifier("" + aConnectionLine.getIndex());
                            aConnectionLine = (ConnectionLineNode) ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getCurrentApplication(), aConnectionLine);
                        }
                    }
                }
            }
            // Flags the grid as changed whenever both nodes were non-null, even if no connection
            // was made.
            isGridChanged = true;
        }
        ObjectModel.INSTANCE.clearSelectedNodes();
    }

    /**
     * The second node becomes the target and the first node the source. The factory adds the
     * line's drawable object before the node is returned.
     */
    private ConnectionLineNode createConnectionLine(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        ConnectionLineNode aConnectionLine;
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("CONNECTION_LINE");
        aConnectionLine = (ConnectionLineNode) aFactory.createNodeByIdentifier("CONNECTION_LINE");
        aConnectionLine.setTargetIndex(theSecondConnectionNode.getIndex());
        aConnectionLine.setTargetIdentifier(theSecondConnectionNode.getIdentifier());
        aConnectionLine.setSourceIndex(theFirstConnectionNode.getIndex());
        aConnectionLine.setSourceIdentifier(theFirstConnectionNode.getIdentifier());
        aFactory.addDrawableObject(aConnectionLine, true);
        return aConnectionLine;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="detachFromApplication">

    private void detachFromApplication(TreeObjectNode theResourceNode, int x, int y) {
        // Only for IOObjects that are not Applications. The object is detached when it is attached
        // and the pointer is no longer over its connected application. The node must have at least
        // one selected object.
        List<DrawableObject> itsObjects = theResourceNode.getSelectedDOs();
        DrawableObject aDO = itsObjects.get(0);

        if (aDO instanceof IOObject && !(aDO instanceof Application)) {
            IOObject aConnectedObject = (IOObject) aDO;
            TreeObjectNode anApplicationNode = aConnectedObject.getConnectedNode();

            if (anApplicationNode != null) {
                if (aConnectedObject.isAttached() && anApplicationNode.isClicked(x, y, true) == false) {
                    ((ApplicationNode) anApplicationNode).detachResourceObject(aConnectedObject);
                }
            }
        }
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isApplication">

    private boolean isApplication(TreeObjectNode theNode) {
        return theNode.getType().endsWith("APPLICATION");
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="checkForLoop(ConnectionLineNode)">

    private boolean checkForLoop(ConnectionLineNode theConnectionLine) {
        // Tests the node held in itsFirstConnectionNode, not the line's own source. Returns
        // whether the line makes a loop.
        boolean isLoop = checkForLoop(itsFirstConnectionNode);
        // A line that makes a loop is marked invalid and repainted at once. The warning dialog
        // runs later on the event thread and blocks, so the line is removed only after the user
        // closes it.
        if (isLoop) {
            theConnectionLine.setSelectedInvalid();
            refreshGridPanel();
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    TextController.INSTANCE.addInfoText("Felaktig koppling!", TextController.StatusType.WARNING);
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, "Kopplingen du just gjorde inneb\u00e4r en loop och "
                            + "kommer att tas bort!.", "Varning", JOptionPane.WARNING_MESSAGE);
                    ObjectModel.INSTANCE.removeNode(theConnectionLine);
                }
            });

        }
        return isLoop;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="checkForLoop(TreeObjectNode)">

    public boolean checkForLoop(TreeObjectNode theNode) {
        // A loop is checked only when the node's first selected object is a ConnectionPoint. The
        // check is passed to the IOObject that owns that point. A null node, an empty selection or
        // any other object gives false.
        if (theNode == null) {
            return false;
        } else if (theNode.getSelectedDOs().size() > 0) {
            DrawableObject aDO = theNode.getSelectedDOs().get(0);
            if (aDO instanceof ConnectionPoint) {
                DrawableObject aDOParent = ((ConnectionPoint) aDO).getConnectionParent();
                return ((IOObject) aDOParent).checkForLoop(false);
            }
        }
        return false;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isBothInputs">

    private boolean isBothInputs(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        // True only when both selected connection points are inputs.
        ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
        ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();
        if (aFirstCP.isInput() && aSecondCP.isInput()) {
            return true;
        }
        return false;
    }
//</editor-fold>    
    //<editor-fold defaultstate="collapsed" desc="isBothOutputs">

    private boolean isBothOutputs(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        // True only when both selected connection points are outputs.
        ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
        ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();
        if (aFirstCP.isOutput() && aSecondCP.isOutput()) {
            return true;
        }
        return false;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="getConnectionLineNode">

    private ConnectionLineNode getConnectionLineNode(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
        ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();

        if (aFirstCP.isInput()) {
            return (ConnectionLineNode) aFirstCP.getConnectionLine().getParentNode();
        } else if (aSecondCP.isInput()) {
            return (ConnectionLineNode) aSecondCP.getConnectionLine().getParentNode();
        }
        return null;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="removeExistingconnectionLines">

    private int removeExistingconnectionLines(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        // Both line indexes are read before anything is removed. Only the input side is cleared,
        // the first point taking priority. The result is the removed line's connection index, or
        // -1 when nothing was removed.
        ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
        ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();

        int aFirstCLindex = -1;
        int aSecondCLindex = -1;

        if (aFirstCP.getConnectionLine() != null) {
            aFirstCLindex = ((ConnectionLineNode) aFirstCP.getConnectionLine().getParentNode()).getConnectionIndex();
        }
        if (aSecondCP.getConnectionLine() != null) {
            aSecondCLindex = ((ConnectionLineNode) aSecondCP.getConnectionLine().getParentNode()).getConnectionIndex();
        }

        if (aFirstCP.isInput()) {
            if (removeLine(aFirstCP)) {
                return aFirstCLindex;
            }
        } else if (aSecondCP.isInput()) {
            if (removeLine(aSecondCP)) {
                return aSecondCLindex;
            }
        }
        return -1;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="removeLine">

    private boolean removeLine(ConnectionPoint theCP) {
        // Success means the point has fewer lines after the node is removed. For example, 2 lines
        // before and 1 after gives true.
        ConnectionLine aCL = theCP.getConnectionLine();
        if (aCL != null) {
            int aNumOfLinesBefore = theCP.getConnectionLines().size();
            ObjectModel.INSTANCE.removeNode(aCL.getParentNode());
            int aNumOfLinesAfter = theCP.getConnectionLines().size();
            if (aNumOfLinesBefore > aNumOfLinesAfter) {
                return true;
            }
        }
        return false;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="deselectEverything">

    private void deselectEverything() {
        //Deselect old objects, but not application node.
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().depthFirstEnumeration();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            if (anObject.equals(ObjectModel.INSTANCE.getCurrentApplication()) == false) {
                anObject.setDefault();
                anObject.clearSelected();
                anObject.clearSelectedConnections();
            }
        }
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="markAsSelected">

    public void markAsSelected(boolean b) {
        //Select or unselect all nodes except the current application node.
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().depthFirstEnumeration();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            if (anObject.equals(ObjectModel.INSTANCE.getCurrentApplication()) == false) {
                if (b) {
                    anObject.setAllDrawableObjectsAsSelected();
                } else {
                    anObject.setDefault();
                }
            }
        }

    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="mouseHitSelectedObjects">

    private boolean mouseHitSelectedObjects(int x, int y) {
        // True when any selected node is under (x, y).
        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
            if (aNode.isClicked(x, y, false)) {
                return true;
            }
        }
        return false;
    }
//</editor-fold>    
    //<editor-fold defaultstate="collapsed" desc="resizeSelectedObject">

    public void resizeSelectedObject(int y) {
        // Only multi-input components are resized, and only the first selected node. An empty
        // selection makes get(0) throw.
        if (ObjectModel.INSTANCE.getSelectedNodes().get(0) != null) {
            if (ObjectModel.INSTANCE.getSelectedNodes().get(0).isMultiInputComponent()) {
                ObjectModel.INSTANCE.getSelectedNodes().get(0).resize(y);
                isGridChanged = true;
            }
        }
    }
//</editor-fold>

    private boolean isInvalidMove = false;
    private boolean shouldMove = true;

    //<editor-fold defaultstate="collapsed" desc="moveSelectedObjectsTo">
    public void moveSelectedObjectsTo(int x, int y) {

        // Positions that would put the grabbed point past the top or left edge are ignored. For
        // example, x 25 with an offset of 40 gives -15, so nothing moves.
        if (x - itsMouseXOffsetPos < 0 || y - itsMouseYOffsetPos < 0) {
            return;
        }

        if (isDraggingOutside) {
            itsGridScrollPane.checkIfViewPortNeedsToMove();
        }

        //Check for collisions with other resources.
        isInvalidMove = isNodeOntopAnotherNode();

        // The move still happens while the cursor shows the collision. The release handler undoes
        // it if isInvalidMove is still set.
        if (isInvalidMove) {
            itsGridPanel.setCursor(itsInvalidCursor);
        } else {
            itsGridPanel.setCursor(Cursor.getDefaultCursor());
        }

        //Move selected objects 
        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
            detachFromApplication(aNode, x, y);
            aNode.moveSelectedWithDelta(x, y);
        }


        itsGridScrollPane.adjustGridSize();
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isXInsideGrid">

    private boolean isXInsideGrid(TreeObjectNode theNode, int theMoveDeltaX) {
        int aGridWidth = ObjectModel.INSTANCE.getCurrentApplication().getObject(0).getWidth();

        return theNode.isXInsideGrid(theMoveDeltaX, aGridWidth);
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isYInsideGrid">

    private boolean isYInsideGrid(TreeObjectNode theNode, int theMoveDeltaY) {
        int aGridHeight = ObjectModel.INSTANCE.getCurrentApplication().getObject(0).getHeight();

        return theNode.isYInsideGrid(theMoveDeltaY, aGridHeight);
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isNodeOntopAnotherNode">

    private boolean isNodeOntopAnotherNode() {
        // True when any selected node overlaps a node in the current application. All selected
        // nodes are checked.
        boolean isOntop = false;

        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
            if (isOntopOfAnother(aNode, ObjectModel.INSTANCE.getCurrentApplication())) {
                isOntop = true;
            }
        }
        return isOntop;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="isOntopOfAnother">

    private boolean isOntopOfAnother(TreeObjectNode theNode, TreeObjectNode theParent) {
        // Checks the children of theParent in order and goes into each child that is not an
        // application. It stops at the first overlap.
        boolean isOntop = false;
        Enumeration anEnum = theParent.getChildren();

        while (anEnum.hasMoreElements()) {
            TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();

            if (theNode.isOntopOff(aNode)) {
                isOntop = true;
            } else if (!aNode.getType().endsWith("APPLICATION")) {
                isOntop = isOntopOfAnother(theNode, aNode);
            }

            if (isOntop) {
                break;
            }
        }
        return isOntop;
    }
//</editor-fold>

    //<editor-fold defaultstate="collapsed" desc="recalculateLines">
    public void recalculateLines() {
        // Only lowers the flag. While a move or resize is running it stays raised, so later paints
        // still see the grid as changed.
        if (isGridChanged) {
            if (itsCurrentState != State.MOVING_OBJECT_STATE && itsCurrentState != State.MOVING_MANY_OBJECTS_STATE && itsCurrentState != State.RESIZING_OBJECT_STATE) {
                isGridChanged = false;
            }
        }
    }
//</editor-fold>

    public JScrollPane getGridScrollPane() {
        return itsGridScrollPane;
    }

    //<editor-fold defaultstate="collapsed" desc="resourceDropped">
    @Override
    public void resourceDropped(Point theDragPoint) {
        // The dropped resource is the first selected node. Before anything is placed it must pass
        // type checks, rules that depend on whether the root grid is open, and a parent check.
        // Each failure reports a message and returns.
        boolean droppedChannelHasInputs = false;

        TreeObjectNode aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
        String aType = aSelectedNode.getType();

        if (aType.equals("IOUNIT")) {
            TextController.INSTANCE.addInfoText("An IO-Unit can not be place on the grid. Use its IO-Channels.", TextController.StatusType.INFO);
            return;
        } else if (aType.equals("IONODE")) {
            TextController.INSTANCE.addInfoText("An IO-Node can not be place on the grid. Right click the node to use its settings.", TextController.StatusType.INFO);
            return;
        }
        //<editor-fold defaultstate="collapsed" desc="Check for input channel">
        if (aType.equals("CHANNEL")) {
            // Only for channels: set when any of the node's drawable objects has inputs.
            if (aSelectedNode.hasDOs()) {
                List<DrawableObject> aDOList = aSelectedNode.getDrawableObjects();
                for (DrawableObject aDO : aDOList) {
                    Channel aChannel = (Channel) aDO;
                    if (aChannel.hasInputs()) {
                        droppedChannelHasInputs = true;
                        break;
                    }
                }
            }
        }
//</editor-fold>
        //<editor-fold defaultstate="collapsed" desc="Root tests">
        if (ObjectModel.INSTANCE.getCurrentApplication().equals(ObjectModel.INSTANCE.getRoot())) {
            //<editor-fold defaultstate="collapsed" desc="Channel test">
            if (aType.equals("CHANNEL") && droppedChannelHasInputs) {
                // On the root grid, a channel with inputs dropped on an application's selected
                // output point is refused.
                TreeObjectNode aFoundNode = itsGridPanel.getNodeAt(theDragPoint.x, theDragPoint.y, false, false);
                if (aFoundNode != ObjectModel.INSTANCE.getRoot()) {
                    if (aFoundNode instanceof ApplicationNode) {
                        ConnectionPoint aConnection = (ConnectionPoint) ((ApplicationNode) aFoundNode).getSelectedConnection();
                        if (aConnection != null) {
                            if (aConnection.isOutput()) {
                                TextController.INSTANCE.addInfoText("It is not allowed to write to the same channel more than once.", TextController.StatusType.INFO);
                                return;
                            }
                        }
                    }
                }
            }
//</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="OUTIOChannel test">
            if (aType.equals("OUTIOCHANNEL")) {
                // On the root grid, an output IO channel that already has an object on the grid is
                // refused.
                if (aSelectedNode.hasDOs()) {
                    TextController.INSTANCE.addInfoText("It is not allowed to place the same output IO-Channel on the grid more than once.", TextController.StatusType.INFO);
                    return;
                }
            }
//</editor-fold>
            //<editor-fold defaultstate="collapsed" desc="ALARM test">
            if (aType.equals("ALARM")) {
            }
            //</editor-fold>
        } //</editor-fold>
        else {
            //<editor-fold defaultstate="collapsed" desc="Not root tests">
            if (aType.equals("INIOCHANNEL") || aType.equals("OUTIOCHANNEL")) {
                // Off the root grid, IO channels are refused. An output channel is refused if it
                // already has an object on the grid.
                TextController.INSTANCE.addInfoText("A IO-Channel can only be placed on the root grid.", TextController.StatusType.INFO);
                return;
            } else if (aType.equals("OUTCHANNEL")) {
                if (aSelectedNode.hasDOs()) {
                    TextController.INSTANCE.addInfoText("It is not allowed to place the same output Channel on the grid more than once.", TextController.StatusType.INFO);
                    return;
                }
            }
            //</editor-fold>        
        }

        TreeObjectNode aP;
        // The grid the resource belongs on is normally its parent's. For IO channels it is the
        // root, and for alarms it is the grandparent. The current application must be exactly that
        // node.
        aP = (TreeObjectNode) aSelectedNode.getParent();
        if (aType.equals("INIOCHANNEL") || aType.equals("OUTIOCHANNEL")) {
            aP = ObjectModel.INSTANCE.getRoot();
        } else if (aType.equals("ALARM")) {
            aP = (TreeObjectNode) aSelectedNode.getParent().getParent();
        }

        TreeObjectNode aCP = ObjectModel.INSTANCE.getCurrentApplication();
        if (aP != aCP) {
            TextController.INSTANCE.addInfoText("A resource must be placed on its parents grid.", TextController.StatusType.INFO);
            return;
        }
        if (aType.endsWith("APPLICATION")) {
            TextController.INSTANCE.addInfoText("A application can not be dropped on the grid.", TextController.StatusType.INFO);
            return;
        }

        // Clears the selection, has the factory add a new drawable object to the node, and places
        // the selected object at the drop point.
        ObjectModel.INSTANCE.clearSelectedNodes();
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(aSelectedNode.getType());

        aFactory.addDrawableObject(aSelectedNode, true);
        aSelectedNode.setPosForSelected(theDragPoint.x, theDragPoint.y);

        // When the drop lands on an application with a selected connection point, the new object
        // uses its opposite point. An application input pairs with the new object's output point
        // 0, an output with its input point 0, and the two are then connected.
        TreeObjectNode aFoundNode = itsGridPanel.getNodeAt(theDragPoint.x, theDragPoint.y, false, false);
        //If a resource is dropped on a application.
        if (aFoundNode != ObjectModel.INSTANCE.getRoot()) {
            if (aFoundNode instanceof ApplicationNode) {
                ConnectionPoint aConnection = (ConnectionPoint) ((ApplicationNode) aFoundNode).getSelectedConnection();
                if (aConnection != null) {
                    ConnectionPoint aConnectionPoint = null;
                    if (aConnection.isInput()) {
                        aConnectionPoint = getFirstSelectedObject(aSelectedNode).getOutputPoint(0);
                    } else if (aConnection.isOutput()) {
                        aConnectionPoint = getFirstSelectedObject(aSelectedNode).getInputPoint(0);
                    }
                    if (aConnectionPoint != null) {
                        aSelectedNode.setSelectedConnection(aConnectionPoint);
                        tryToMakeConnection(aSelectedNode, aFoundNode);
                    }
                } else {
                    // An IO channel dropped on an application without a selected connection point
                    // is reported. The method returns before lines are recalculated and before the
                    // application is marked modified.
                    if (aType.equals("INIOCHANNEL")) {
                        TextController.INSTANCE.addInfoText("Droped a in IO-Channel on a application.", TextController.StatusType.INFO);
                        return;
                    } else if (aType.equals("OUTIOCHANNEL")) {
                        TextController.INSTANCE.addInfoText("Droped a out IO-Channel on a application.", TextController.StatusType.INFO);
                        return;
                    }
                }
            }
        }
        
        // A channel with inputs has its newest drawable object made input-only.
        if (aType.equals("CHANNEL") && droppedChannelHasInputs) {
            DrawableObject aDO = aSelectedNode.getLastDrawableObject();
            if (aDO != null) {
                Channel aChannel = (Channel) aDO;
                aChannel.setAsInputOnly();
            }
        }

        itsConnectionController.calculateLines();
        ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);

    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="getFirstSelectedObject">

    public IOObject getFirstSelectedObject(TreeObjectNode theNode) {
        // Gives the IOObject behind the node's first selected object. For a ConnectionPoint that
        // is the object owning the point, for anything else the object itself, and null when
        // nothing is selected.
        DrawableObject aDrawableObject = null;
        if (theNode.getSelectedDOs().size() > 0) {
            DrawableObject aDO = theNode.getSelectedDOs().get(0);

            if (aDO instanceof ConnectionPoint) {
                aDrawableObject = ((ConnectionPoint) aDO).getConnectionParent();
            } else {
                aDrawableObject = aDO;
            }
        }
        return (IOObject) aDrawableObject;
    }
//</editor-fold>
    //<editor-fold defaultstate="collapsed" desc="copyIOChannelToChannel">

    private boolean copyIOChannelToChannel(TreeObjectNode theIOChannel, TreeObjectNode theApplication, int theChannelType) {
        IOChannelNode ioc = (IOChannelNode) theIOChannel;
        ApplicationNode app = (ApplicationNode) theApplication;

        StringBuilder aNewChannelStr = new StringBuilder();
        aNewChannelStr.append("{NEW CHANNEL{")
                .append("AppIndex=").append(app.getIndex()).append(";")
                .append("Name=\"").append(ioc.getName()).append("\";")
                .append("Type=").append(theChannelType).append(";")
                .append("}}");

        ParameterBankIO.INSTANCE.putData(aNewChannelStr.toString());

        try {
            PBLoader.INSTANCE.addResourcesToModel((ApplicationNode) theApplication);

        } catch (PBLoader.ModelException ex) {
            LOGGER.log(Level.SEVERE, null, ex.getMsg());
        }


        return true;
    }

    
//</editor-fold>
}
