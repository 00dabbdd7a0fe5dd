/*
 * Drives the editing grid. It owns a GridPanel inside a scroll pane and turns mouse actions into
 * steps of a small state machine held in currentState: idle, object selected, resizing, drawing a
 * connection, drawing a selection box, and moving. Paint requests, menu commands, tree-node
 * events, button presses and resources dropped onto the grid arrive through the observer
 * interfaces this class implements. Selection and model changes go through the shared ObjectModel
 * singleton. Persistent changes go through ParameterBankIO, and JSONObjectParser checks each
 * reply. Deleting in PB and building channel chains run on background threads while a progress
 * window is shown. Mouse and key input are only handled after init has been called.
 */
package se.ixtetia.wmultra.ui.grid;

import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.ConnectionController;
import se.ixtetia.wmultra.ixtetia_controllers.IOController;
import se.ixtetia.wmultra.ixtetia_controllers.ProgressWindowController;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_controllers.TreeController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.GridPanel;
import se.ixtetia.wmultra.ixtetia_views.GridScrollPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.PaintRequestedObserver;
import se.ixtetia.wmultra.ixtetia_views.ResourceDroppedObserver;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.Channel;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.menu.MenuSelectedObserver;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.ClonedNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.IxtetiaLogger;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class GridController implements MenuSelectedObserver, NodeSelectedObserver, ButtonPressedObserver,
        PaintRequestedObserver, ResourceDroppedObserver {

    /**
     * The global logger; it is used only to record a severe entry when building a channel chain
     * fails.
     */
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    private final ConnectionController connectionController;
    /**
     * Package-private, so classes in this package can reach the panel directly.
     */
    final GridPanel gridPanel;
    // The GridScrollPanel adds horizontal and vertical scrolling to the GridPanel.
    private final GridScrollPanel gridScrollPane;
    /**
     * Shown while a move would leave the selected nodes on top of another node. It is replaced by
     * the default cursor on the next valid drag step or when an invalid move is released.
     */
    private final Cursor invalidCursor;

    /**
     * Starts in IDLE_STATE and changes only through setCurrentState. handleAction dispatches on
     * it, and paintRequested reads it to decide whether to draw the pending connection line or the
     * selection box.
     */
    State currentState = State.IDLE_STATE;

    /**
     * The last pointer position in panel coordinates. handleAction sets it before dispatching, so
     * every state handler and the next paint see the coordinates of the current event.
     */
    private int mouseXPos = 0;
    private int mouseYPos = 0;
    /**
     * The largest grid-snapped pointer offset among the selected nodes, taken when a move starts.
     * moveSelectedObjectsTo ignores any drag where pointer minus offset is negative, which keeps
     * the moved objects from going past the left or top edge.
     */
    private int mouseXOffsetPos = 0;
    private int mouseYOffsetPos = 0;

    /**
     * One rectangle reused for every selection box. It is zeroed on release so that a later paint
     * shows no stale box.
     */
    private final Rectangle selectionBoxRectangle = new Rectangle();
    /**
     * When true, a left press in the object-selected state adds the node under the pointer to the
     * selection instead of replacing the selection.
     */
    boolean isCtrlDown = false;
    // helper variable for holding the first selected node when selecting two to connect
    private TreeObjectNode firstConnectionNode = null;
    /**
     * While true, each move step asks the scroll pane whether the viewport must follow the drag.
     */
    boolean isDraggingOutside = false;
    boolean isGridEnabled = true;
    boolean isReady = true;
    /**
     * The position of the last left press. It anchors the selection box corner and is used for the
     * handle hit test when a drag starts, because by then the pointer has already left the press
     * point.
     */
    private int startMouseXPos = 0;
    private int startMouseYPos = 0;
    /**
     * The press position snapped down to the 80x60 grid when a move starts. Each drawable object's
     * start-move delta is measured from here.
     */
    private int startMovingMouseXPos = 0;
    private int startMovingMouseYPos = 0;
    /**
     * Both flags are set during drag steps and read on release. An invalid move restores the saved
     * positions, and a valid move that changed something is committed. Both are cleared again so
     * the next move starts fresh.
     */
    private boolean isInvalidMove = false;
    private boolean hasSelectedBeenMoved = false;

    /**
     * Creates the panel at the minimum centre-panel size and registers this controller for its
     * paint and drop callbacks. It then wraps the panel in the scroll pane without a border and
     * builds the invalid-move cursor from an icon image.
     */
    public GridController(ConnectionController theConnectionController) {
        connectionController = theConnectionController;
        gridPanel = new GridPanel(WMultraBase.itsMinCenterPanelWidth, WMultraBase.itsMinCenterPanelHeight);
        gridPanel.setFocusable(true);
        gridPanel.addPaintRequestListener(this);
        gridPanel.addResourceDroppedListener(this);
        gridScrollPane = new GridScrollPanel(gridPanel);
        gridScrollPane.setBorder(null);

        // Custom icon cursor when nodes are detected to be on top of another node.
        Toolkit toolkit = Toolkit.getDefaultToolkit();
        Image image = IconLoader.loadBufferedImage("icons/invalid.png");
        invalidCursor = toolkit.createCustomCursor(image, new Point(gridPanel.getX(), gridPanel.getY()), "img");
    }

    /**
     * Sizes the grid and installs input handling. A single GridMouseListener instance receives
     * both plain mouse events and motion events, so press, drag and release all reach the same
     * listener.
     */
    public void init() {
        gridScrollPane.adjustGridSize();

        gridPanel.addKeyListener(new GridKeyListener(this));
        GridMouseListener aMouseListener = new GridMouseListener(this);
        gridPanel.addMouseListener(aMouseListener);
        gridPanel.addMouseMotionListener(aMouseListener);
    }

    /**
     * Stores the flag and then refreshes, so the panel is laid out again and repainted with the
     * new setting.
     */
    public void setGridEnabled(boolean theEnabledFlag) {
        isGridEnabled = theEnabledFlag;
        refreshGridPanel();
    }

    /**
     * Records the pointer position before dispatching, then always repaints. This way a moved
     * object, the pending connection line or the growing selection box appears after every event,
     * even one that the current state ignores.
     */
    void handleAction(MouseAction theMouseAction, MouseEvent theMouseEvent) {
        mouseXPos = theMouseEvent.getX();
        mouseYPos = theMouseEvent.getY();
        switch (currentState) {
            case IDLE_STATE -> idleHandleAction(theMouseAction, theMouseEvent);
            case OBJECT_SELECTED_STATE -> objectSelectedHandleAction(theMouseAction, theMouseEvent);
            case RESIZING_OBJECT_STATE -> resizingObjectHandleAction(theMouseAction, theMouseEvent);
            case DRAWING_CONNECTION_STATE -> drawingConnectionHandleAction(theMouseAction);
            case DRAWING_SELECTIONBOX_STATE -> drawingSelectionBoxHandleAction(theMouseAction);
            case MOVING_OBJECT_STATE -> movingObjectHandleAction(theMouseAction);
        }
        gridPanel.repaint();
    }

    /**
     * A left press records the anchor and selects the node under the pointer. If that node is the
     * current application itself, which is the grid background, a selection box starts. Otherwise
     * the node becomes selected, and it is remembered as the first connection end if one of its
     * connection points was hit. Button three opens the hit node's menu. A double click reloads
     * the current application from PB.
     */
    private void idleHandleAction(MouseAction aMouseAction, MouseEvent theMouseEvent) {
        switch (aMouseAction) {
            case PRESSED_ONE -> {
                startMouseXPos = mouseXPos; // store in case of a resize
                startMouseYPos = mouseYPos;
                TreeObjectNode aFoundNode = SelectionHelper.selectSingleNode(mouseXPos, mouseYPos);
                if (ObjectModel.INSTANCE.getCurrentApplication().equals(aFoundNode)) {
                    setCurrentState(State.DRAWING_SELECTIONBOX_STATE);
                } else {
                    if (aFoundNode.isConnectionSelected()) {
                        firstConnectionNode = aFoundNode;
                    }
                    setCurrentState(State.OBJECT_SELECTED_STATE);
                }
            }
            // Both press and release of button three are routed here. Without a popup-trigger
            // check, the menu is requested on each of them.
            case PRESSED_THREE, RELEASED_THREE -> {
                TreeObjectNode aFoundNode = SelectionHelper.selectSingleNode(mouseXPos, mouseYPos);
                if (aFoundNode != null) {
                    aFoundNode.showMenuSelected(theMouseEvent);
                }
            }
            case DOUBLECLICK ->
                    ObjectModel.INSTANCE.getCurrentApplication().updateNodeFromPB(); // to show the fresh PB Object the user tries to edit.
        }
    }

    /**
     * Handles events while something is selected. Presses change the selection, button three opens
     * a menu and returns to idle, a double click opens an application, and the first drag decides
     * between connecting, resizing and moving.
     */
    private void objectSelectedHandleAction(MouseAction aMouseAction, MouseEvent theMouseEvent) {
        switch (aMouseAction) {
            case PRESSED_ONE -> {
                startMouseXPos = mouseXPos; // store in case of a resize
                startMouseYPos = mouseYPos;
                TreeObjectNode aFoundNode = gridPanel.getNodeAt(mouseXPos, mouseYPos, false, false);
                if (aFoundNode != null) {
                    // With Ctrl held, the node under the pointer is added to the selection. The
                    // current application is never added, so the grid background cannot join a
                    // group selection.
                    if (isCtrlDown) {
                        if (!ObjectModel.INSTANCE.getCurrentApplication().equals(aFoundNode)) {
                            SelectionHelper.selectAdditionalNode(mouseXPos, mouseYPos);
                        }
                    } else if (!SelectionHelper.mouseHitSelectedObjects(mouseXPos, mouseYPos) || ObjectModel.INSTANCE.getSelectedNodes().size() == 1) {
                        TreeObjectNode aSelectedNode = SelectionHelper.selectSingleNode(mouseXPos, mouseYPos);
                        if (ObjectModel.INSTANCE.getCurrentApplication().equals(aSelectedNode)) {
                            setCurrentState(State.DRAWING_SELECTIONBOX_STATE);
                        } else {
                            if (aSelectedNode.isConnectionSelected()) {
                                // Remembered for drawingConnectionHandleAction, which uses it as
                                // the sending end when the button is released.
                                firstConnectionNode = aFoundNode;
                            }
                            setCurrentState(State.OBJECT_SELECTED_STATE);
                        }
                    }
                }
            }
            case PRESSED_THREE, RELEASED_THREE -> {
                // Java reports the popup trigger on press on some platforms and on release on
                // others. Both actions therefore come here, and isPopupTrigger decides whether the
                // menu appears. The state returns to idle either way.
                if (theMouseEvent.isPopupTrigger()) {
                    TreeObjectNode aFoundNode = SelectionHelper.selectSingleNode(mouseXPos, mouseYPos);
                    if (aFoundNode != null) {
                        aFoundNode.showMenuSelected(theMouseEvent);
                    }
                }
                setCurrentState(State.IDLE_STATE);
            }
            case DOUBLECLICK -> {
                TreeObjectNode aFoundNode = gridPanel.getNodeAt(mouseXPos, mouseYPos, false, false);
                // Only a node whose type ends with APPLICATION and is not locked is opened. The
                // selection is cleared first, so nodes of the grid being left do not stay selected
                // in the newly opened one.
                if (aFoundNode != null && aFoundNode.getType().endsWith("APPLICATION") && !aFoundNode.isLocked()) {
                    ObjectModel.INSTANCE.clearSelectedNodes();
                    ObjectModel.INSTANCE.openApplication(aFoundNode);
                    // Update Tree Node selections to show the newly opened application
                    TreeController.INSTANCE.selectNode(aFoundNode);
                }
                setCurrentState(State.IDLE_STATE);
            }
            case DRAGGED -> {
                /*
                    With a single selected node: a selected connection point starts a connection,
                    a selected handle starts a resize, otherwise the selection is moved.
                 */
                if (ObjectModel.INSTANCE.getSelectedNodes().size() == 1) {
                    TreeObjectNode node = ObjectModel.INSTANCE.getFirstSelectedNode();
                    if (node.isConnectionSelected()) {
                        setCurrentState(State.DRAWING_CONNECTION_STATE);
                    } else if (node.isHandleSelected(startMouseXPos, startMouseYPos)) {
                        setCurrentState(State.RESIZING_OBJECT_STATE);
                    } else {
                        initObjectMove();
                    }
                } else {
                    initObjectMove();
                }
            }
        }
    }

    /**
     * Only the vertical pointer position is passed on, so a resize changes height alone. Releasing
     * the button returns to the object-selected state.
     */
    private void resizingObjectHandleAction(MouseAction aMouseAction, MouseEvent theMouseEvent) {
        switch (aMouseAction) {
            case DRAGGED -> resizeSelectedObject(theMouseEvent.getY());
            case RELEASED_ONE -> setCurrentState(State.OBJECT_SELECTED_STATE);
        }
    }

    /**
     * Drag events are ignored here. Each one still updates mouseXPos and mouseYPos in
     * handleAction, and paintRequested uses those to draw the line to the pointer. On release, the
     * node under the pointer is tried as the second end, and the state goes back to idle whether
     * or not a connection was made.
     */
    private void drawingConnectionHandleAction(MouseAction aMouseAction) {
        switch (aMouseAction) {
            case RELEASED_ONE -> {
                TreeObjectNode aFoundNode = gridPanel.getNodeAt(mouseXPos, mouseYPos, false, true);
                tryToMakeConnection(firstConnectionNode, aFoundNode);
                setCurrentState(State.IDLE_STATE);
            }
        }
    }

    private void drawingSelectionBoxHandleAction(MouseAction aMouseAction) {
        switch (aMouseAction) {
            case DRAGGED -> {
                //paintRectangle
                int aRectXPos = Math.min(mouseXPos, startMouseXPos);
                int aRectYPos = Math.min(mouseYPos, startMouseYPos);
                selectionBoxRectangle.setRect(aRectXPos, aRectYPos, Math.abs(mouseXPos - startMouseXPos), Math.abs(mouseYPos - startMouseYPos));
            }
            case RELEASED_ONE -> {
                // The box replaces the previous selection. If it catches no node, the current
                // application is selected instead and the state returns to idle.
                ObjectModel.INSTANCE.clearSelectedNodes();
                List<TreeObjectNode> aNodeList = SelectionHelper.selectNodesIn(ObjectModel.INSTANCE.getCurrentApplication(), selectionBoxRectangle);
                if (aNodeList.size() > 0) {
                    setCurrentState(State.OBJECT_SELECTED_STATE);
                } else {
                    ObjectModel.INSTANCE.addToSelectedNodes(ObjectModel.INSTANCE.getCurrentApplication());
                    setCurrentState(State.IDLE_STATE);
                }
                selectionBoxRectangle.setRect(0, 0, 0, 0); //clear selectionBox
            }
        }
    }

    /**
     * Each drag step moves the selection. On release, an invalid move restores the positions saved
     * by initObjectMove and resets the cursor. A valid move that changed something marks the
     * application as modified, resets each node's ghost image and resizes the grid to fit. The
     * state then returns to object-selected in every case.
     */
    private void movingObjectHandleAction(MouseAction aMouseAction) {
        switch (aMouseAction) {
            case DRAGGED -> moveSelectedObjectsTo(mouseXPos, mouseYPos);
            case RELEASED_ONE -> {
                if (isInvalidMove) {
                    restoreAllSelectedObjects();
                    isInvalidMove = false;
                    hasSelectedBeenMoved = false;
                    gridPanel.setCursor(Cursor.getDefaultCursor());
                } else if (hasSelectedBeenMoved) {
                    hasSelectedBeenMoved = false; // important to reset for correct state handling!
                    ObjectModel.INSTANCE.setCurrentApplicationAsModified();
                    ObjectModel.INSTANCE.getSelectedNodes().forEach(TreeObjectNode::resetGhostImagePos);
                    gridScrollPane.adjustGridSize();
                }
                setCurrentState(State.OBJECT_SELECTED_STATE);
            }
        }
    }

    /**
     * Prepares a move. It snaps the pointer offsets and start point to the grid, saves every
     * selected node's state so an invalid drop can be undone, and stores each selected drawable
     * object's distance from the snapped start. Attached objects get a zero delta.
     */
    private void initObjectMove() {
        // offsets and the move start position are snapped to the 80x60 grid
        mouseXOffsetPos = ObjectModel.INSTANCE.getSelectedNodes().stream().mapToInt(node -> node.getOffsetXPos(mouseXPos) / 80 * 80).max().orElse(0);
        mouseYOffsetPos = ObjectModel.INSTANCE.getSelectedNodes().stream().mapToInt(node -> node.getOffsetYPos(mouseYPos) / 60 * 60).max().orElse(0);
        ObjectModel.INSTANCE.getSelectedNodes().forEach(TreeObjectNode::saveState);
        startMovingMouseXPos = mouseXPos / 80 * 80;
        startMovingMouseYPos = mouseYPos / 60 * 60;
        ObjectModel.INSTANCE.getSelectedNodes().forEach(selectedNode ->
                selectedNode.getSelectedDOs().forEach(drawableObject -> {
                    if (drawableObject.isAttached()) {
                        drawableObject.setstartMoveDelta(0, 0);
                    } else {
                        drawableObject.setstartMoveDelta(drawableObject.getXPos() - startMovingMouseXPos,
                                drawableObject.getYPos() - startMovingMouseYPos);
                    }
                }));
        setCurrentState(State.MOVING_OBJECT_STATE);
    }

    /**
     * Draws the grid objects first and any help lines next, then the pending connection line or
     * selection box, so these overlays appear on top of the objects.
     */
    @Override
    public void paintRequested(Graphics theGraphics) {
        gridPanel.drawObjects(theGraphics);
        if (WMultraBase.isDrawingHelpLines) {
            connectionController.drawHelpLines(theGraphics);
        }
        if (currentState == State.DRAWING_CONNECTION_STATE) {
            gridPanel.drawConnectionLine(theGraphics, mouseXPos, mouseYPos);
        }
        if (currentState == State.DRAWING_SELECTIONBOX_STATE) {
            gridPanel.drawSelectionBox(theGraphics, selectionBoxRectangle);
        }
    }

    void setCurrentState(State theState) {
        currentState = theState;
    }

    /**
     * Returns every selected node to the state saved by saveState in initObjectMove.
     */
    private void restoreAllSelectedObjects() {
        ObjectModel.INSTANCE.getSelectedNodes().forEach(TreeObjectNode::restoreState);
    }

    /**
     * DELETE removes the selected drawable objects locally, and only if every selected node allows
     * it. The application is marked modified only when something was actually removed. DELETEINPB
     * confirms on the calling thread, then shows a progress window and runs the PB deletion on a
     * separate thread. The finally block hides the window on every path, including after an
     * exception.
     */
    @Override
    public void menuSelected(String theSymbol, int theXPos, int theYPos) {
        switch (theSymbol) {
            case "DELETE" -> {
                if (okToDeleteDOs()) {
                    if (deleteSelectedDOs()) {
                        ObjectModel.INSTANCE.setCurrentApplicationAsModified();
                    }
                }
            }
            case "DELETEINPB" -> {
                // Only the first selected node is offered for removal. If the user declines,
                // nothing happens.
                TreeObjectNode aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
                if (!userWantsToRemoveApplication(aSelectedNode)) {
                    return;
                }
                ProgressWindowController.INSTANCE.showProgressWindow(WMultraBase.getResourceBundleString("DELETE_PROGRESS_TITLE"), WMultraBase.getResourceBundleString("DELETE_PROGRESS_LABEL"));
                Thread thread = new Thread("Delete in PB") {
                    @Override
                    public void run() {
                        TreeObjectNode aSelectedNode = null;
                        TreeObjectNode aNodeParent = null;
                        try {
                            if (okToDeleteDOs()) {
                                // The node is read again inside the thread, and okToDeleteDOs is
                                // checked again, because the selection is shared state and is read
                                // at the time the thread runs.
                                aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
                                aNodeParent = aSelectedNode.getParent();
                                // The index and type are captured before deleteResourceInPB
                                // removes the node from the model. removeIOChannel needs them
                                // afterwards.
                                int aNodeIndex = aSelectedNode.getIndex();
                                String aNodeType = aSelectedNode.getType();
                                // This flag is set before the delete. It makes nodeEvent reload
                                // this application from PB the next time its parent's grid is
                                // opened.
                                aNodeParent.getParentApplication().setInOutputNumChanged(true);
                                // Local drawable objects and the parent's IO channel are removed
                                // only after PB confirms the deletion, so the grid never drops a
                                // resource that PB still holds.
                                if (deleteResourceInPB(aSelectedNode)) {
                                    deleteSelectedDOs();
                                    if (aNodeParent instanceof ApplicationNode) {
                                        ((ApplicationNode) aNodeParent).removeIOChannel(aNodeIndex, aNodeType);
                                        // For non-script parents, removing the channel changes the
                                        // application, so it is saved and then reloaded to pick up
                                        // the result. Script applications are left as they are.
                                        if (((ApplicationNode) aNodeParent).getScriptType() != ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
                                            // IO channel removed, save the parent application and reload it.
                                            IOController.INSTANCE.saveApplication(((ApplicationNode) aNodeParent), true);
                                            aNodeParent.updateNodeFromPB();
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // aNodeParent and aSelectedNode may still be null here if the failure
                            // happened before they were assigned. The log then records null for
                            // them.
                            String[] anArgumentNameArray = new String[]{"Parent application", "Selected Node", "Stacktrace"};
                            Object[] anArgumentArray = new Object[]{aNodeParent, aSelectedNode, e};
                            IxtetiaLogger.logError("GridController, Error DELETEINPB!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
                        } finally {
                            ProgressWindowController.INSTANCE.hideProgressWindow();
                        }
                    }
                };
                thread.start();
            }
        }
    }

    /**
     * Returns false without a dialog for a null node. Only an explicit Yes counts as consent; No
     * or closing the dialog both return false.
     */
    private static boolean userWantsToRemoveApplication(TreeObjectNode theNode) {
        if (theNode == null) {
            return false;
        }
        int anAnswer = JOptionPane.showConfirmDialog(
                WMultraBase.itsFrame,
                WMultraBase.getResourceBundleString("REMOVE_OBJECT") + " " + theNode.getName() + "?",
                WMultraBase.getResourceBundleString("REMOVE"),
                JOptionPane.YES_NO_OPTION);

        return anAnswer == JOptionPane.YES_OPTION;
    }

    /**
     * Posts an info line for each node that allows removal and stops at the first one that
     * refuses, after posting a warning. Nodes after it are not checked. An empty selection returns
     * true.
     */
    boolean okToDeleteDOs() {
        List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
        for (TreeObjectNode aNode : aSelectedNodes) {
            if (!aNode.okToRemoveSelectedDOs()) {
                TextController.INSTANCE.addInfoText("You can't delete \"" + aNode.getName() + "\"", TextController.StatusType.WARNING);
                return false;
            }
            TextController.INSTANCE.addInfoText("Ok to delete \"" + aNode.getName() + "\"", TextController.StatusType.INFO);
        }
        return true;
    }

    /**
     * For each selected node, connections are removed before the drawable objects, and then the
     * node's selection flags are cleared. Connection-line and cloned nodes left without drawable
     * objects are also removed from the model. The result is true if any node removed anything.
     */
    boolean deleteSelectedDOs() {
        boolean doDeleted = false;
        List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
        for (TreeObjectNode aNode : aSelectedNodes) {
            ProgressWindowController.INSTANCE.addProgressText("Deleting " + aNode.getName() + "!");
            aNode.removeDOConnections();
            // The OR-assignment keeps a true from an earlier node even when a later node removes
            // nothing.
            doDeleted |= aNode.removeSelectedDOs();
            // updates all local selected DOs to false!
            // this is important otherwise we will attempt to delete
            // nodes from other parents when nested applications are deleted.
            aNode.clearSelected();
            if (!aNode.hasDOs() && (aNode instanceof ConnectionLineNode || aNode instanceof ClonedNode)) {
                ObjectModel.INSTANCE.removeNode(aNode);
            }
        }
        gridPanel.repaint();
        return doDeleted;
    }

    /**
     * Refuses IO units, and refuses any node whose parent application is not stopped. In the
     * second case it hides the progress window, posts a warning and shows a message dialog.
     * Otherwise it asks PB to delete the resource. On success it removes the node from the model
     * and returns true. On failure it reports the parser's latest error code and message and
     * returns false.
     */
    private static boolean deleteResourceInPB(TreeObjectNode theNode) {
        String aType = theNode.getType();
        if (aType.equals("IOUNIT")) {
            return false;
        } // can't delete IOUNit's
        ApplicationNode aParentApplication = theNode.getParentApplication();
        if (aParentApplication.getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
            ProgressWindowController.INSTANCE.hideProgressWindow();
            TextController.INSTANCE.addInfoText("Can't delete \"" + theNode.getName() + "\", \"" + theNode.getParentApplication().getName() + "\" is running!", TextController.StatusType.WARNING);
            JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING,_YOU_CAN_NOT_DELETE") + " \"" + theNode.getName() + "\".");
            return false;
        }
        String aResult = ParameterBankIO.INSTANCE.deleteResource(theNode);
        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            ObjectModel.INSTANCE.removeNode(theNode);
            TextController.INSTANCE.addInfoText(theNode.getName() + " (" + theNode.getIdentifier() + ") deleted!", TextController.StatusType.INFO);
            return true;
        } else {
            // The parser keeps only the latest error, so it is read straight after the failing
            // check, before any other reply is parsed.
            String anErrorText = JSONObjectParser.INSTANCE.getLatestErrorMessage();
            int anErrorCode = JSONObjectParser.INSTANCE.getLatestErrorCode();
            TextController.INSTANCE.addInfoText("Error deleting \"" + theNode.getName() + "\" " + anErrorText, TextController.StatusType.ERROR);
            TextController.INSTANCE.addErrorText("Error when deleting \"" + theNode.getName() + "\", Errorcode from PB, Code (" + anErrorCode + ") = \"" + anErrorText + "\"", TextController.StatusType.ERROR);
            return false;
        }
    }

    /**
     * Every button simply triggers a refresh; the button number is not used.
     */
    @Override
    public void buttonPressed(int theButtonPressed) {
        refreshGridPanel();
    }

    /**
     * The panel is invalidated and the scroll pane validated so that a changed panel size reaches
     * the scroll bars before the repaint.
     */
    private void refreshGridPanel() {
        gridPanel.invalidate();
        gridScrollPane.validate();
        gridPanel.repaint();
    }

    @Override
    public void nodeEvent(int theEventType, TreeObjectNode theNode) {
        ApplicationNode anApplicationNode = ObjectModel.INSTANCE.getCurrentApplication();
        if (anApplicationNode == null || anApplicationNode.getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
            return;
        }
        switch (theEventType) {
            case 10, 14 -> {
                ObjectModel.INSTANCE.clearSelectedNodes();
                // The panel takes the application's stored size before the children are processed.
                anApplicationNode.setOpen(); // sets isOpen to true
                gridPanel.setWidth(anApplicationNode.getWidth());
                gridPanel.setHeight(anApplicationNode.getHeight());
                // detect modified children and extract DO information
                for (ApplicationNode anAppNode : anApplicationNode.getChildrenApplications()) {
                    // A child application that was modified, or whose number of inputs or outputs
                    // changed, is reloaded from PB and its flag cleared. Other children only have
                    // their IO points recalculated, which avoids a PB round trip.
                    if (anAppNode.isModified() || anAppNode.isInOutputNumChanged()) {
                        anAppNode.setInOutputNumChanged(false);
                        anAppNode.updateNodeFromPB();
                        SelectionHelper.moveDOsDown(anAppNode.getDrawableObject(0));
                    } else {
                        anAppNode.recalculateIOPoints();
                    }
                }
                gridScrollPane.adjustGridSize();
                SelectionHelper.deselectEverything();
            }
            case 13 -> {
                List<TreeObjectNode> aSelectedNodeList = ObjectModel.INSTANCE.getSelectedNodes();
                aSelectedNodeList.forEach(TreeObjectNode::update);
            }
            case 11 -> {
                gridPanel.setWidth(anApplicationNode.getWidth());
                gridPanel.setHeight(anApplicationNode.getHeight());
            }
            case 40 -> SelectionHelper.deselectEverything();
            case 20 -> {
                List<TreeObjectNode> aTONList = ObjectModel.INSTANCE.getSelectedNodes();
                for (TreeObjectNode aTreeObjectNode : aTONList) {
                    if (!aTreeObjectNode.equals(anApplicationNode)) {
                        aTreeObjectNode.markSelectedAsSelected();
                    }
                }
            }
        }
        refreshGridPanel();
    }

    /**
     * Connects the selected connection points of two nodes. Invalid ends clear the selection and
     * stop. Two inputs, two outputs, or a point already in an attached connection stop without
     * clearing the selection. Otherwise any existing lines between the two are removed and a new
     * line is built. A resource joined to an application becomes attached when neither point has
     * other connections. If setConnection succeeds, the line is checked for loops and stored. The
     * selection is cleared at the end.
     */
    private void tryToMakeConnection(TreeObjectNode theFirstConnectionNode, TreeObjectNode theSecondConnectionNode) {
        // The checks run in order: a missing end, the same node at both ends, or either node
        // without a selected connection point all count as an invalid pair.
        if (theFirstConnectionNode == null || theSecondConnectionNode == null || theSecondConnectionNode.equals(theFirstConnectionNode) || !(theFirstConnectionNode.isConnectionSelected() && theSecondConnectionNode.isConnectionSelected())) {
            // if not a valid sender/receiver then return.
            ObjectModel.INSTANCE.clearSelectedNodes();
            return;
        }
        if (ConnectionHelper.isBothInputs(theFirstConnectionNode, theSecondConnectionNode) || ConnectionHelper.isBothOutputs(theFirstConnectionNode, theSecondConnectionNode)) {
            return;
        }

        // the selected connection points of both nodes
        ConnectionPoint aFirstCP = (ConnectionPoint) theFirstConnectionNode.getSelectedConnection();
        ConnectionPoint aSecondCP = (ConnectionPoint) theSecondConnectionNode.getSelectedConnection();

        if (aFirstCP.memberOfAAttachedConnection() || aSecondCP.memberOfAAttachedConnection()) {
            TextController.INSTANCE.addInfoText("You can not connect to/from a directly connected connection point.", TextController.StatusType.WARNING);
            return;
        }
        ConnectionHelper.removeExistingconnectionLines(theFirstConnectionNode, theSecondConnectionNode);

        ConnectionLineNode aConnectionLine = ConnectionHelper.createConnectionLine(theFirstConnectionNode, theSecondConnectionNode);

        // only set attached when no other connection exist.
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

        // if a connection is successfully created then add it to the model.
        if (aConnectionLine.setConnection(theFirstConnectionNode, theSecondConnectionNode)) {
            checkForLoop(aConnectionLine, theFirstConnectionNode);
            // Only connections in the root application are created in PB right away. PB returns
            // the created connection as JSON, which is copied into the line before it is reloaded
            // and added to the model. The node returned by addNodeByIdentifier is used from then
            // on.
            if (theFirstConnectionNode.getRealParentApplication().equals(ObjectModel.INSTANCE.getRoot())) {
                // Creating a connection inside the Root application. Connections in the Root application are stored.
                String aResult = ParameterBankIO.INSTANCE.createConnection(theFirstConnectionNode, theSecondConnectionNode);
                if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                    // receives a json object with the created connection. Needs to update the node with the data and add it to the model.
                    JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
                    JSONObject aJSONObject = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJSONResult);
                    aConnectionLine.updateNodeWithJSONData(aJSONObject);
                    aConnectionLine.updateNodeFromPB();
                    aConnectionLine = (ConnectionLineNode) ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getRoot(), aConnectionLine);
                    TextController.INSTANCE.addInfoText("Connection created!", TextController.StatusType.INFO);
                } else {
                    TextController.INSTANCE.addInfoText("Error creating connection!" + JSONObjectParser.INSTANCE.getLatestErrorMessage(), TextController.StatusType.ERROR);
                }
            } else {
                // Creating a connection outside the root application.
                // Will need to realize the node inside its real parent when the real parent is saved
                aConnectionLine.setIdentifier("" + aConnectionLine.getIndex());
                aConnectionLine = (ConnectionLineNode) ObjectModel.INSTANCE.addNodeByIdentifier(theFirstConnectionNode.getRealParentApplication(), aConnectionLine);
            }
        }
        ObjectModel.INSTANCE.clearSelectedNodes();
    }

    /**
     * Looks only at the first selected drawable object of the node. An attached IO object that is
     * not an Application is detached from its application once the pointer is no longer over one
     * of that application's drawable objects. It runs on each drag step, so dragging a resource
     * off its application breaks the attachment.
     */
    private static void detachFromApplication(TreeObjectNode treeNode, int x, int y) {
        List<DrawableObject> selectedDoList = treeNode.getSelectedDOs();
        DrawableObject firstDo = selectedDoList.get(0);

        if (firstDo instanceof IOObject ioObject && !(firstDo instanceof Application)) {
            TreeObjectNode applicationNode = ioObject.getConnectedNode();
            if (applicationNode != null && ioObject.isAttached() && !applicationNode.isADOClicked(x, y, true)) {
                ((ApplicationNode) applicationNode).detachResourceObject(ioObject);
            }
        }
    }

    /**
     * Matches by type suffix, which covers all four application types handled in resourceDropped.
     */
    private static boolean isApplication(TreeObjectNode theNode) {
        return theNode.getType().endsWith("APPLICATION");
    }

    private void checkForLoop(ConnectionLineNode connectionLine, TreeObjectNode firstNode) {
        // The connection line stays in the model and is drawn as invalid until the queued task has
        // shown the warning and removed it.
        if (ConnectionHelper.checkForLoop(firstNode)) {
            connectionLine.setSelectedInvalid();
            refreshGridPanel();
            // using invokeLater will make sure that paint has been called between creation and removal of the connection line.
            // this will make the user see the invalid connection before it is removed.
            SwingUtilities.invokeLater(() -> {
                TextController.INSTANCE.addInfoText("Felaktig koppling!", TextController.StatusType.WARNING);
                JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("LOOP_WARNING"), "Varning", JOptionPane.WARNING_MESSAGE);
                ObjectModel.INSTANCE.removeNode(connectionLine);
            });
        }
    }

    /**
     * Only the first selected node can be resized, and only when it is a multi-input component.
     * Other selections ignore the drag.
     */
    private void resizeSelectedObject(int y) {
        if (ObjectModel.INSTANCE.getSelectedNodes().get(0) != null && ObjectModel.INSTANCE.getSelectedNodes().get(0).isMultiInputComponent()) {
            ObjectModel.INSTANCE.getSelectedNodes().get(0).resize(y);
        }
    }

    /**
     * The parameters carry the same values as the fields of the same name. If the pointer minus
     * the stored offset is negative on either axis, the whole step is skipped. For example, with
     * an X offset of 160 and the pointer at x=150, nothing moves. Otherwise each node is first
     * checked for detachment, then moved, and the overlap test decides the cursor and the release
     * outcome.
     */
    private void moveSelectedObjectsTo(int mouseXPos, int mouseYPos) {
        // First do some offset detections.
        if ((mouseXPos - mouseXOffsetPos < 0) || (mouseYPos - mouseYOffsetPos < 0)) {
            return;
        }
        if (isDraggingOutside) {
            gridScrollPane.checkIfViewPortNeedsToMove();
        }
        for (TreeObjectNode aNode : ObjectModel.INSTANCE.getSelectedNodes()) {
            detachFromApplication(aNode, mouseXPos, mouseYPos);
            // The OR-assignment keeps the moved flag true once any node has moved during this
            // drag.
            hasSelectedBeenMoved |= aNode.moveSelectedWithDelta(mouseXPos, mouseYPos);
        }
        // Set cursor to a no-go symbol if invalid move
        isInvalidMove = SelectionHelper.isSelectedNodesOntopAnotherNode();
        if (isInvalidMove) {
            gridPanel.setCursor(invalidCursor);
        } else {
            gridPanel.setCursor(Cursor.getDefaultCursor());
        }
    }

    /**
     * Returned for placing in the window; the grid panel itself is reached only through this
     * scroll pane.
     */
    public JScrollPane getGridScrollPane() {
        return gridScrollPane;
    }

    @Override
    public void resourceDropped(Point theDragPoint) {
        boolean isChannelConnected = false;

        TreeObjectNode aDroppedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
        TreeObjectNode aDroppedNodeParent = aDroppedNode.getParent();
        ApplicationNode aCurrentParent = ObjectModel.INSTANCE.getCurrentApplication();
        // Computed before any change, because the IO-channel cases choose between placing the
        // channel directly and building a chain from this value.
        boolean isRoot = ObjectModel.INSTANCE.getCurrentApplication().equals(ObjectModel.INSTANCE.getRoot());

        ConnectionPoint anAppConnectionPoint = null;

        // get connection point in the application
        TreeObjectNode aDroppedOnNode = gridPanel.getNodeAt(theDragPoint.x, theDragPoint.y, false, false);
        // Compared by identity with the root, so dropping onto the root background never yields a
        // connection target.
        if (aDroppedOnNode != ObjectModel.INSTANCE.getRoot() && aDroppedOnNode instanceof ApplicationNode) {
            anAppConnectionPoint = (ConnectionPoint) ((ApplicationNode) aDroppedOnNode).getSelectedConnection();
        }
        ObjectModel.INSTANCE.clearSelectedNodes();

        String aDroppedNodeType = aDroppedNode.getType();
        switch (aDroppedNodeType) {
            case "IOUNIT" -> {
                TextController.INSTANCE.addInfoText("An IO-Unit can not be place on the grid. Use its IO-Channels.", TextController.StatusType.WARNING);
                return;
            }
            case "IONODE" -> {
                TextController.INSTANCE.addInfoText("An IO-Node can not be place on the grid. Right click the node to use its settings.", TextController.StatusType.WARNING);
                return;

            }
            case "ALARM" -> {
                // An alarm's grid is its grandparent, so that node replaces the direct parent in
                // the grid check.
                aDroppedNodeParent = aDroppedNode.getParent().getParent();
                if (aDroppedNodeParent != aCurrentParent) {
                    TextController.INSTANCE.addInfoText("A resource must be placed on its parents grid.", TextController.StatusType.INFO);
                    return;
                }
                addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
            }
            case "ALARMGROUP", "PARAMETER", "TIMESCHEDULE", "CURVE" -> {
                // only allow creation on its parents grid
                if (aDroppedNodeParent != aCurrentParent) {
                    TextController.INSTANCE.addInfoText("A resource must be placed on its parents grid.", TextController.StatusType.INFO);
                    return;
                }
                // only allow connections to inputs of the application
                if (anAppConnectionPoint != null && anAppConnectionPoint.isOutput()) {
                    TextController.INSTANCE.addInfoText("You can't connect to an output of an application.", TextController.StatusType.WARNING);
                    return;
                }
                addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
            }
            case "MAINAPPLICATION", "SUBAPPLICATION", "SCRIPTAPPLICATION", "SUBSCRIPTAPPLICATION" -> {
                // An application that already has a drawable object is refused, so each
                // application appears on the grid at most once.
                if (aDroppedNode.hasDOs()) {
                    TextController.INSTANCE.addInfoText("It is not allowed to place the same application on the grid more than once.", TextController.StatusType.WARNING);
                    return;
                }
                // only allow creation on its parents grid
                if (aDroppedNodeParent != aCurrentParent) {
                    TextController.INSTANCE.addInfoText("An application must be placed on its parents grid.", TextController.StatusType.INFO);
                    return;
                }
                addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
            }
            case "CHANNEL" -> {
                // only allow creation on its parents grid
                if (aDroppedNodeParent != aCurrentParent) {
                    TextController.INSTANCE.addInfoText("A resource must be placed on its parents grid.", TextController.StatusType.INFO);
                    return;
                }
                // is the channel already receiving values from somewhere?
                for (DrawableObject aDO : aDroppedNode.getDrawableObjects()) {
                    if (((Channel) aDO).hasInputs()) {
                        isChannelConnected = true;
                        break;
                    }
                }
                // if there is an incoming connection to the channel.
                if (isChannelConnected) {
                    if (anAppConnectionPoint != null && anAppConnectionPoint.isOutput()) {
                        TextController.INSTANCE.addInfoText("It is not allowed to write to the same channel more than once.", TextController.StatusType.WARNING);
                        return;
                    }
                }
                addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                if (isChannelConnected) {
                    DrawableObject aDO = aDroppedNode.getLastDrawableObject();
                    if (aDO != null) {
                        Channel aChannel = (Channel) aDO;
                        aChannel.setAsInputOnly();
                    }
                }
                makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
            }
            case "INCHANNEL" -> {
                // only allow creation on its parents grid
                if (aDroppedNodeParent != aCurrentParent) {
                    TextController.INSTANCE.addInfoText("A resource must be placed on its parents grid.", TextController.StatusType.INFO);
                    return;
                }
                // Adding an input or output channel changes the application's interface. The flag
                // makes nodeEvent reload the application when its parent's grid is next opened.
                aCurrentParent.setInOutputNumChanged(true);
                addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
            }
            case "OUTCHANNEL" -> {
                // only allow creation on its parents grid
                if (aDroppedNodeParent != aCurrentParent) {
                    TextController.INSTANCE.addInfoText("A resource must be placed on its parents grid.", TextController.StatusType.INFO);
                    return;
                }
                if (aDroppedNode.hasDOs()) {
                    TextController.INSTANCE.addInfoText("It is not allowed to place the same output Channel on the grid more than once.", TextController.StatusType.WARNING);
                    return;
                }
                aCurrentParent.setInOutputNumChanged(true);
                addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
            }
            case "INIOCHANNEL" -> {
                String[] anInChannelTypeArray = new String[]{"INIOCHANNEL", "INCHANNEL"};
                ChainObject anInChainObject = new ChainObject(anInChannelTypeArray, 3, aDroppedNode, aCurrentParent, null, theDragPoint.x, theDragPoint.y);
                // On the root grid, the IO channel is placed directly, connected only when it was
                // dropped on an application point, and the root is saved. In a nested application,
                // a chain of channels is built on a background thread instead.
                if (isRoot) {
                    addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                    // check if we have a destination on the root grid.
                    if (anAppConnectionPoint != null) {
                        makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
                    }
                    IOController.INSTANCE.saveRoot();
                    return;
                }
                createChannelChain(anInChainObject);
                // the channel and all its parents will be saved in a thread after the new chain has been completed.
                return;
            }
            case "OUTIOCHANNEL" -> {
                // The output IO channel follows the same path as the input one, but an output IO
                // channel that already has a drawable object is refused first.
                if (aDroppedNode.hasDOs()) {
                    TextController.INSTANCE.addInfoText("It is not allowed to place the same output IO-Channel on the grid more than once.", TextController.StatusType.WARNING);
                    return;
                }
                String[] anOutChannelTypeArray = new String[]{"OUTIOCHANNEL", "OUTCHANNEL"};
                ChainObject anOutChainObject = new ChainObject(anOutChannelTypeArray, 4, aDroppedNode, aCurrentParent, null, theDragPoint.x, theDragPoint.y);
                if (isRoot) {
                    addDO(aDroppedNodeType, aDroppedNode, theDragPoint.x, theDragPoint.y);
                    // check if we have a destination on the root grid.
                    if (anAppConnectionPoint != null) {
                        makeConnection(anAppConnectionPoint, aDroppedNode, aDroppedOnNode);
                    }
                    IOController.INSTANCE.saveRoot();
                    return;
                }
                createChannelChain(anOutChainObject);
                // the channel and all its parents will be saved in a thread after the new chain has been completed.
                return;
            }
        }
    }

    /**
     * An application input is paired with output point 0 of the dropped node's last drawable
     * object, and an application output with input point 0. Both points are then selected and
     * tryToMakeConnection does the checks and creation. Nothing happens when there is no target
     * point, or when the target is neither an input nor an output.
     */
    private void makeConnection(ConnectionPoint theAppConnectionPoint, TreeObjectNode theDroppedNode, TreeObjectNode theDroppedOnNode) {
        // check which type of connection it is and then make the actual connection
        if (theAppConnectionPoint != null) {
            ConnectionPoint aNodeConnectionPoint = null;
            if (theAppConnectionPoint.isInput()) {
                // get first available receiver
                DrawableObject aDO = theDroppedNode.getLastDrawableObject();
                aNodeConnectionPoint = ((IOObject) aDO).getOutputPoint(0);
            } else if (theAppConnectionPoint.isOutput()) {
                DrawableObject aDO = theDroppedNode.getLastDrawableObject();
                aNodeConnectionPoint = ((IOObject) aDO).getInputPoint(0);
            }
            if (aNodeConnectionPoint != null) {
                // create the connection
                theDroppedNode.setSelectedConnection(aNodeConnectionPoint);
                theDroppedOnNode.setSelectedConnection(theAppConnectionPoint);
                tryToMakeConnection(theDroppedNode, theDroppedOnNode);
            }
        }
    }


    /**
     * Adds a DrawableObject of the given type to the node and places it at the given position.
     */
    private static void addDO(String theType, TreeObjectNode theNode, int theXPos, int theYPos) {
        // The factory is chosen from the type string. The new drawable object is then placed at
        // the given position through setPosForSelected.
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theType);
        aFactory.addDrawableObject(theNode, true);
        theNode.setPosForSelected(theXPos, theYPos);
    }

    /**
     * Creates, in a background thread, the Channels needed to bring an IOChannel down to the current application.
     */
    private void createChannelChain(ChainObject theChainObject) {
        String aTitle = WMultraBase.getResourceBundleString("CREATING", true) + " " + WMultraBase.getResourceBundleString("CHANNELS", false);
        ProgressWindowController.INSTANCE.showProgressWindow(aTitle, aTitle);
        Thread thread = new Thread("Create channel chain") {
            @Override
            public void run() {
                ApplicationNode anApplication = null;
                try {
                    anApplication = (ApplicationNode) theChainObject.currentParent;
                    createChannels(theChainObject, null);
                } catch (Exception e) {
                    String[] anArgumentNameArray = new String[]{"Chain Object", "Stacktrace"};
                    Object[] anArgumentArray = new Object[]{theChainObject, e};
                    IxtetiaLogger.logError("GridController, Error creating Channel chain!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
                    StringBuilder aStringBuilder = new StringBuilder();
                    aStringBuilder.append("<b>GridController, Error creating Channel chain!</b>").append("</br>");
                    aStringBuilder.append("<b>Chain Object:</b> ").append(theChainObject).append("</br>");
                    aStringBuilder.append("<b>Stacktrace:</b> ").append(e).append("</br>");
                    StackTraceElement[] aATEArray = e.getStackTrace();
                    for (StackTraceElement aSTE : aATEArray) {
                        aStringBuilder.append(aSTE).append("</br>");
                    }
                    LOGGER.log(Level.SEVERE, aStringBuilder.toString());
                } finally {
                    if (anApplication != null) {
                        IOController.INSTANCE.saveRoot(); // update tree
                        IOController.INSTANCE.startSave(null, anApplication.getMainApplication(), true);
                    }
                    ProgressWindowController.INSTANCE.hideProgressWindow();
                }
            }
        };
        thread.start();
    }

    /**
     * Walks recursively from the current application up through getParent until it reaches the
     * root. Each level creates a channel in PB and in the model, named after the dropped IO
     * channel, and connects it to the application below through the previous channel's index. For
     * example, with a current application C under B under root: a channel is made in C with no
     * connection, a channel in B is connected to C's drawable object, and at the root the IO
     * channel is placed and connected to B's drawable object.
     */
    private void createChannels(ChainObject theChainObject, TreeObjectNode thePrevChannel) {
        // reached the root: place the dropped IO channel itself and connect it
        if (theChainObject.currentParent.equals(ObjectModel.INSTANCE.getRoot())) {
            // channelTypes[0] is the dropped IO channel's own type. No position is set here,
            // unlike the channels created for the levels below the root.
            AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theChainObject.channelTypes[0]);
            aFactory.addDrawableObject(theChainObject.droppedNode, true);
            makeConnection(theChainObject.channelTypes[1], theChainObject.droppedNode, thePrevChannel, theChainObject.prevParent);
        } else {
            ProgressWindowController.INSTANCE.addProgressText(WMultraBase.getResourceBundleString("CREATING", true) + " " + theChainObject.droppedNode.getName() + " " + WMultraBase.getResourceBundleString("IN") + " " + theChainObject.currentParent.getName());
            TreeObjectNode aNode = createNode(theChainObject);
            // PB creates the channel under the parent's index, and the reply fills in the node's
            // identity. This must happen before the settings are written and the node is added to
            // the model by identifier.
            saveInPB(aNode, theChainObject.droppedNode.getName(), theChainObject.currentParent.getIndex(), theChainObject.pbChannelType);
            copyChannelData(aNode, theChainObject.droppedNode);
            updateChannelInPB(aNode);
            aNode = ObjectModel.INSTANCE.addNodeByIdentifier(theChainObject.currentParent, aNode);
            // At the first level there is no previous parent, so the first channel has no
            // connection yet.
            if (theChainObject.prevParent != null) {
                makeConnection(theChainObject.channelTypes[1], aNode, thePrevChannel, theChainObject.prevParent);
            }
            theChainObject.currentParent.updateNodeFromPB(); // enables reloading of the grid to modified application
            // The previous parent is advanced before the recursion, so the next level connects its
            // channel to the application just handled.
            theChainObject.prevParent = theChainObject.currentParent;
            theChainObject.currentParent = theChainObject.currentParent.getParent();
            createChannels(theChainObject, aNode);
        }
    }

    /**
     * Acts only when the pair really is a ChannelNode and an IOChannelNode. The IO channel is
     * reloaded from PB first, so the copied unit, MO fields and display settings are current.
     */
    private static void copyChannelData(TreeObjectNode theChannelNode, TreeObjectNode theIOChannelNode) {
        if (theChannelNode instanceof ChannelNode && theIOChannelNode instanceof IOChannelNode) {
            ChannelNode aChannelNode = (ChannelNode) theChannelNode;
            IOChannelNode anIOChannelNode = (IOChannelNode) theIOChannelNode;
            anIOChannelNode.updateNodeFromPB();
            aChannelNode.setUnit(anIOChannelNode.getUnit());
            aChannelNode.setMOAllowed(anIOChannelNode.getMOAllowed());
            aChannelNode.setMODuration(anIOChannelNode.getMODuration());
            aChannelNode.setShowResType(anIOChannelNode.getShowResType());
            aChannelNode.setDecimals(anIOChannelNode.getDecimals());
            aChannelNode.setScientific(anIOChannelNode.getScientific());
            aChannelNode.setBase(anIOChannelNode.getBase());
            aChannelNode.setDigits(anIOChannelNode.getDigits());
            aChannelNode.setList(anIOChannelNode.getList());
        }
    }

    /**
     * Makes two PB writes. The first edits the channel's unit and MO fields and reloads the node
     * on success. The second sets the result display definition for show types 1 to 5; any other
     * type sends a body with no fields. For example, type 3 with 4 digits and base 16 sends
     * Type=3;Decimals=0;Digits=4;Base=16;. Failures are logged rather than thrown, and the second
     * write is attempted even if the first failed.
     */
    private static void updateChannelInPB(TreeObjectNode theChannelNode) {
        if (theChannelNode instanceof ChannelNode) {
            ChannelNode aChannelNode = (ChannelNode) theChannelNode;
            StringBuilder anEditString = new StringBuilder();
            anEditString.append("{");
            anEditString.append("EDIT CHANNEL(").append(aChannelNode.getIndex()).append(") {");
            anEditString.append("Unit=\"").append(aChannelNode.getUnit()).append("\";");
            anEditString.append("MOAllowed=").append(aChannelNode.getMOAllowed()).append(";");
            anEditString.append("MODuration=").append(aChannelNode.getMODuration()).append(";");
            anEditString.append("}}");
            String aResult = ParameterBankIO.INSTANCE.putData(anEditString.toString());

            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                theChannelNode.updateNodeFromPB();
            } else {
                String[] anArgumentNameArray = new String[]{"JSON", "Result"};
                Object[] anArgumentArray = new Object[]{anEditString.toString(), aResult};
                IxtetiaLogger.logError("Error when copying data from IOChannel to Channel", null, anArgumentNameArray, anArgumentArray);
            }

            StringBuilder anShowResString = new StringBuilder();
            anShowResString.append("{");
            anShowResString.append("EDIT SHOWRESDEF(CHANNEL(").append(aChannelNode.getIndex()).append(")) {");
            switch (aChannelNode.getShowResType()) {
                case 1 -> {
                    anShowResString.append("Type=1;");
                    anShowResString.append("Decimals=").append(aChannelNode.getDecimals()).append(";");
                }
                case 2 -> {
                    anShowResString.append("Type=2;");
                    anShowResString.append("Scientific=").append(aChannelNode.getScientific()).append(";");
                }
                case 3 -> {
                    anShowResString.append("Type=3;");
                    anShowResString.append("Decimals=0;");
                    anShowResString.append("Digits=").append(aChannelNode.getDigits()).append(";");
                    anShowResString.append("Base=").append(aChannelNode.getBase()).append(";");
                }
                case 4 -> {
                    anShowResString.append("Type=4;");
                    anShowResString.append("Decimals=").append(aChannelNode.getDecimals()).append(";");
                    anShowResString.append("List=\"").append(aChannelNode.getList()).append("\";");
                }
                case 5 -> {
                    anShowResString.append("Type=5;");
                    anShowResString.append("List=\"").append(aChannelNode.getList()).append("\";");
                }
            }
            anShowResString.append("}}");
            String aShowResResult = ParameterBankIO.INSTANCE.putData(anShowResString.toString());
            if (!JSONObjectParser.INSTANCE.isNoError(aShowResResult)) {
                String[] anArgumentNameArray = new String[]{"JSON", "Result"};
                Object[] anArgumentArray = new Object[]{anShowResString.toString(), aShowResResult};
                IxtetiaLogger.logError("Error when copying ShowResDef from IOChannel to Channel", null, anArgumentNameArray, anArgumentArray);
            }

        }
    }


    /**
     * channelTypes[1] chooses both the factory and the new node's identifier. The node gets a
     * drawable object placed at the chain's drop point.
     */
    private static TreeObjectNode createNode(ChainObject theChainObject) {
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theChainObject.channelTypes[1]);
        TreeObjectNode aNode = aFactory.createNodeByIdentifier(theChainObject.channelTypes[1]);
        aFactory.addDrawableObject(aNode, true);
        aNode.setPosForSelected(theChainObject.x, theChainObject.y);
        return aNode;
    }

    /**
     * Copies the first element of the reply's RESULT array into the node. The reply is not checked
     * for errors here, so any exception from an unexpected reply propagates to the catch block in
     * createChannelChain.
     */
    private static void saveInPB(TreeObjectNode theNode, String theName, int theParentIndex, int theChannelType) {
        String aResult = ParameterBankIO.INSTANCE.createNewChannel(theName, theParentIndex, theChannelType);
        JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray aComponentArray = (JSONArray) aJSONResult.get("RESULT");
        JSONObject anObject = (JSONObject) aComponentArray.get(0);
        theNode.updateNodeWithJSONData(anObject);
    }

    /**
     * For an INCHANNEL, the channel's output point 0 is used; for any other type, its input point
     * 0. The application's connection point is chosen by the previous channel's index, and the
     * connection is made from the channel to the application.
     */
    private void makeConnection(String theChannelType, TreeObjectNode theChannel, TreeObjectNode thePrevChannel, TreeObjectNode theApplication) {
        ConnectionPoint aCP1;
        ConnectionPoint aCP2;
        IOObject anInputChannelDO = (IOObject) theChannel.getLastDrawableObject();
        if (theChannelType.equals("INCHANNEL")) {
            aCP1 = anInputChannelDO.getOutputPoint(0);
        } else {
            aCP1 = anInputChannelDO.getInputPoint(0);
        }
        theChannel.setSelectedConnection(aCP1);
        Application anAppDO = (Application) theApplication.getDrawableObject(0);
        aCP2 = anAppDO.getConnectionPos(thePrevChannel.getIndex());
        theApplication.setSelectedConnection(aCP2);
        tryToMakeConnection(theChannel, theApplication);
    }
}
