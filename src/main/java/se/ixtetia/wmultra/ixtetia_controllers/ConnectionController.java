/*
 * Routes connection lines between components on the current application's canvas by A* search over
 * two grids: a coarse grid of 40x60 pixel cells and a fine grid of 10 pixel cells. calculateLines
 * rebuilds both grids and then routes each connection line in sorted order. For each line it finds
 * a coarse path, opens a band of fine cells around that path, closes component cells, sets node
 * costs near connection points and blocks cells used by earlier paths, then searches the fine grid
 * and stores the fine path on the line. The grids, the path fields and the result lists persist
 * across the routing of successive lines in one pass, so the order of lines affects the routes
 * they get. Afterwards the straight segments of all paths are tested for crossings, and the
 * crossing nodes are flagged.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.component.image.ConnectionLineImage;
import se.ixtetia.wmultra.component.image.ConnectionLineSelectedImage;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.CommentNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.AStarNode;
import se.ixtetia.wmultra.util.AStarSearch;
import se.ixtetia.wmultra.util.BSPLine;

public class ConnectionController implements NodeSelectedObserver {

    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME); //$NON-NLS-1$
    /**
     * Big cell size in pixels.
     */
    private final int itsBigGridWidth = 40;
    /**
     * Coarse cell height in pixels. With the width of 40, pixel (130, 200) falls into coarse cell
     * (130/40, 200/60) = (3, 3).
     */
    private final int itsBigGridHeight = 60;

    /**
     * A single search object serves both grids; each findPath call receives start and end nodes
     * from one grid.
     */
    private AStarSearch itsAStarSearch = new AStarSearch();
    /**
     * Cell counts of both grids, set from the application size by the init methods. When no
     * current application exists, the values from the previous call are kept, starting at zero.
     */
    private int itsBigGridX;
    private int itsBigGridY;
    private int itsSmallGridX;
    private int itsSmallGridY;
    /**
     * Every node stores the pixel position of its cell's top-left corner (index times cell size),
     * so node.x / cell size maps a node back to its index.
     */
    private AStarNode[][] itsBigGrid = null; //(x col , y row)
    private AStarNode[][] itsSmallGrid = null; //(x col , y row)
    /**
     * Fine paths of routed lines in final order. clearLineObstacles blocks cells from this list,
     * and getIntersectingNodes searches it.
     */
    private List<List<AStarNode>> itsSearchResultList = new ArrayList<List<AStarNode>>();
    /**
     * Holds paths of consecutive lines that start from the same output point until that run ends.
     * clearLineObstacles reads only itsSearchResultList, so paths in a pending run do not block
     * one another.
     */
    private List<List<AStarNode>> itsTmpSearchResultList = new ArrayList<List<AStarNode>>();
    /**
     * Straight horizontal and vertical segments of every routed fine path, which
     * checkForIntersections compares pairwise.
     */
    private List<BSPLine> itsConnectionLines = new ArrayList<BSPLine>();

    /**
     * Node events trigger no work here. Routing runs only through calculateLines.
     */
    @Override
    public void nodeEvent(int theEventtype) {
    }

    /**
     * The steps must keep this order: the coarse grid must exist before searchAllConnections
     * indexes it, the fine grid is sized separately, and the crossing check needs the segments and
     * paths that the search collects.
     */
    public void calculateLines() {
        final long aStart = System.currentTimeMillis();
        anIndex = 0;
        initBigBSPTree();
        initSmallBSPTree();
        searchAllConnections();
        checkForIntersections();
    }

    /**
     * Needs a prior calculateLines, because itsSmallGrid starts as null and its length is read
     * here.
     */
    public void drawHelpLines(Graphics theGraphics) {
        final Graphics2D g2 = ((Graphics2D) theGraphics);
        if (itsSearchResultList != null) {
            for (List<AStarNode> list : itsSearchResultList) {
                for (AStarNode node : list) {
                }
            }
        }
        if (itsConnectionLines != null) {
            for (BSPLine line : itsConnectionLines) {
            }
        }
        // The fine-grid pass stops one short of the last column and the last row, and it skips
        // null entries. The two boolean arguments are swapped for the coarse pass below.
        for (int x = 0; x < itsSmallGrid.length - 1; x++) {
            for (int y = 0; y < itsSmallGrid[0].length - 1; y++) {
                AStarNode node1 = itsSmallGrid[x][y];
                if (node1 != null) {
                    node1.drawDirection(theGraphics, true, false);
                }
            }
        }

        for (int x = 0; x < itsBigGridX; x++) {
            for (int y = 0; y < itsBigGridY; y++) {
                itsBigGrid[x][y].drawDirection(theGraphics, false, true);
            }
        }

    }

    /**
     * Resets both endpoints to the DEFAULT image, which clears an INVALID image left by an earlier
     * failed route. The line's default and selected images then take the main colour of the from
     * point's default image. Only lines not connected to the application are made visible here.
     */
    private void setupLineVisuals(final ConnectionLine theLine) {
        if (!theLine.isConnectedToApplication()) {
            theLine.setVisibleInGraph(true);
        }
        final ConnectionPoint aFP = theLine.getFromConnectionPoint();
        final ConnectionPoint aTP = theLine.getToConnectionPoint();
        aFP.setCurrentImageType(DrawableObject.Image_Type.DEFAULT);
        aTP.setCurrentImageType(DrawableObject.Image_Type.DEFAULT);
        final ConnectionLineImage aImage = (ConnectionLineImage) theLine.getImage(DrawableObject.Image_Type.DEFAULT);
        aImage.setMainColor(aFP.getImage(DrawableObject.Image_Type.DEFAULT).getMainColor());
        ((ConnectionLineSelectedImage) theLine.getImage(DrawableObject.Image_Type.SELECTED)).setMainColor(aFP
                .getImage(DrawableObject.Image_Type.DEFAULT).getMainColor());
    }

    /**
     * Collects ConnectionLine drawables from the direct children of the current application that
     * are ConnectionLineNodes, so a current application must exist. A node holding other than
     * exactly one drawable is logged as a warning, but every ConnectionLine it holds is still
     * returned, and a node with no drawables adds nothing.
     */
    public List<ConnectionLine> getCurrentConnectionLines() {
        final List<ConnectionLine> aCLines = new ArrayList<ConnectionLine>();

        final Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();
        while (anEnum.hasMoreElements()) {
            final TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            if (anObject instanceof ConnectionLineNode) {
                final List<DrawableObject> anObjectList = anObject.getDrawableObjects();
                if (anObjectList.size() != 1) {
                    LOGGER.log(Level.WARNING,
                            "ConnectionController.getCurrentConnectionLines, Error wrong number of lines! {0}",
                            anObjectList.size());
                }
                for (final DrawableObject aDrawableObject : anObjectList) {
                    if (aDrawableObject instanceof ConnectionLine) {
                        aCLines.add((ConnectionLine) aDrawableObject);
                    }
                }
            }
        }
        return aCLines;
    }

    /**
     * Routes every current connection line, one at a time, sharing both grids between them. Grid
     * state changed for one line (decremented coarse counters, opened or blocked fine cells) is
     * not reset before the next line is routed.
     */
    private void searchAllConnections() {
        itsSearchResultList.clear();
        itsTmpSearchResultList.clear();
        itsConnectionLines.clear();
        itsCLines.clear();
        itsCLines = getCurrentConnectionLines();
        // Lines are sorted by their natural ordering. isNextConnectionFromSameObject compares only
        // neighbours in this list, so the grouping of same-source lines relies on this order
        // placing them together.
        Collections.sort(itsCLines);
        final int itsCLinesSize = itsCLines.size();
        for (int i = 0; i < itsCLinesSize; i++) {
            try {
                final ConnectionLine aLine = itsCLines.get(i);
                final ConnectionPoint aFP = aLine.getFromConnectionPoint();
                final ConnectionPoint aTP = aLine.getToConnectionPoint();
                // A line is routed only if both endpoints exist, neither parent is attached and
                // both endpoints are visible. Other lines are skipped and keep whatever draw line
                // they already had.
                if (aFP != null && !aFP.getConnectionParent().isAttached() && aFP.isVisibleInGraph() && aTP != null
                        && !aTP.getConnectionParent().isAttached() && aTP.isVisibleInGraph()) {

                    setupLineVisuals(aLine);

                    try {
                        AStarNode itsStartNode;
                        AStarNode itsEndNode;
                        // The start cell is the cell containing the from point's bottom-right
                        // corner. For example, x=100, dx=0, width=10, y=50, dy=0, height=10 gives
                        // (110/40, 60/60) = (2, 1). An index outside the grid throws, and the
                        // catch below turns it into a failed coarse search.
                        itsStartNode = itsBigGrid[(aFP.getXPos() + aFP.getDeltaXPos() + aFP.getWidth()) / itsBigGridWidth][(aFP
                                .getYPos() + aFP.getDeltaYPos() + aFP.getHeight()) / itsBigGridHeight];

                        // The end cell uses the same corner but one column further left. A to
                        // point whose corner is at (110, 60) gives column 110/40 - 1 = 1 and row
                        // 1. A corner in column 0 gives index -1, which throws.
                        itsEndNode = itsBigGrid[(aTP.getXPos() + aTP.getDeltaXPos() + aTP.getWidth()) / itsBigGridWidth - 1][(aTP
                                .getYPos() + aTP.getDeltaYPos() + aTP.getHeight()) / itsBigGridHeight];
                        itsBigPath = itsAStarSearch.findPath(itsStartNode, itsEndNode);
                    }
                    catch (Exception e) {
                        itsBigPath = null;
                        TextController.INSTANCE.addInfoText("Fel vid s\u00f6kning i big path!",
                                TextController.StatusType.ERROR);
                    }
                    // Cleared before the coarse result is checked, so a failed coarse search
                    // cannot leave the previous line's fine path in place.
                    itsSmallPath = null;
                    if (itsBigPath != null) {
                        // Opens fine cells around the coarse route. The obstacle steps run
                        // afterwards, so component cells inside the opened band are closed again.
                        setupSmallBSPTree(itsBigPath);
                        // Lowers the coarse cells' line counters along this path. The coarse grid
                        // is not reset between lines, so the decrements add up over the whole
                        // pass.
                        decreseVHLines(itsBigPath);

                        setupObstacles(ObjectModel.INSTANCE.getCurrentApplication());
                        // Blocks the cells of paths already in itsSearchResultList, which
                        // setupSmallBSPTree may just have reopened.
                        clearLineObstacles();
                        try {
                            AStarNode itsSmallGridStartNode = null;
                            AStarNode itsSmallGridEndNode = null;
                            // The fine cells use the same bottom-right corners divided by 10,
                            // without the column shift used for the coarse end cell. The from
                            // point above maps to (110/10, 60/10) = (11, 6).
                            itsSmallGridStartNode = itsSmallGrid[(aFP.getXPos() + aFP.getDeltaXPos() + aFP.getWidth())
                                    / 10][(aFP.getYPos() + aFP.getDeltaYPos() + aFP.getHeight())
                                    / 10];

                            itsSmallGridEndNode = itsSmallGrid[(aTP.getXPos() + aTP.getDeltaXPos() + aTP.getWidth())
                                    / 10][(aTP.getYPos() + aTP.getDeltaYPos() + aTP.getHeight())
                                    / 10];
                            itsSmallPath = itsAStarSearch.findPath(itsSmallGridStartNode, itsSmallGridEndNode);
                        }
                        catch (Exception e) {
                            itsSmallPath = null;
                            TextController.INSTANCE.addInfoText("Fel vid s\u00f6kning i small path!",
                                    TextController.StatusType.ERROR);
                        }
                    }
                    // A null or empty fine path counts as failure, including the case where the
                    // coarse search already failed.
                    if (itsSmallPath != null && !itsSmallPath.isEmpty()) {
                        itsConnectionLines.addAll(createIntersectionLines(itsSmallPath));
                        // Looks one line ahead: if the next sorted line starts from the same
                        // object and the same output index, this path is kept pending. Otherwise
                        // the pending run is flushed first, and then this path is added.
                        if (i + 1 < itsCLinesSize && isNextConnectionFromSameObject(aLine, itsCLines.get(i + 1))) {
                            itsTmpSearchResultList.add(itsSmallPath);
                        }
                        else {
                            if (!itsTmpSearchResultList.isEmpty()) {
                                itsSearchResultList.addAll(itsTmpSearchResultList);
                                itsTmpSearchResultList.clear();
                            }
                            itsSearchResultList.add(itsSmallPath);
                        }
                        aLine.setDrawLine(itsSmallPath);
                        // Blocks the collected paths again, now including this one unless it is
                        // still pending.
                        clearLineObstacles();
                    }
                    else {
                        // On failure, both endpoints show the INVALID image and the line is
                        // hidden. An informational warning text is added.
                        aFP.setCurrentImageType(DrawableObject.Image_Type.INVALID);
                        aTP.setCurrentImageType(DrawableObject.Image_Type.INVALID);
                        aLine.setVisibleInGraph(false);
                        TextController.INSTANCE.addInfoText("En koppling kunde inte ritas ut!",
                                TextController.StatusType.WARNING);
                    }
                }
            }
            catch (Exception e) {
                // Any other exception is logged, and the loop continues with the next line.
                LOGGER.log(Level.SEVERE, "ConnectionController.searchAllConnections: {0}", e);

            }
        }
        // Flushes a pending run that was still open when the last line was processed.
        itsSearchResultList.addAll(itsTmpSearchResultList);
    }

    /**
     * For each coarse path node, opens all four directions in a block of fine cells 12 columns
     * wide and 6 rows high, clipped to the grid. The block starts 4 columns left of the node's
     * fine column when that column is at least 4. For example, a node at pixel (80, 120) has fine
     * column 8, so the block covers columns 4..15 and rows 12..17. A node at x 0 opens columns
     * 0..11.
     */
    private void setupSmallBSPTree(final List<AStarNode> theList) {

        int anXPos;
        int anYPos;

        for (final AStarNode aNode : theList) {
            if ((anXPos = aNode.x / 10) >= 4) {
                anXPos -= 4;
            }

            anYPos = aNode.y / 10;
            for (int x = anXPos; x < anXPos + 12 && x < itsSmallGrid.length; x++) {
                for (int y = anYPos; y < anYPos + 6 && y < itsSmallGrid[x].length; y++) {
                    itsBSPNode = itsSmallGrid[x][y];

                    itsSmallGrid[x][y].isNAvailiable = true;
                    itsSmallGrid[x][y].isSAvailiable = true;
                    itsSmallGrid[x][y].isWAvailiable = true;
                    itsSmallGrid[x][y].isEAvailiable = true;
                }
            }
        }
    }

    /**
     * Each path node that has a parent is one step. An equal x means a vertical step, so the
     * vertical counter drops in both the node's cell and the parent's cell; otherwise the
     * horizontal counter drops. For example, node (40, 60) with parent (40, 0) lowers the vertical
     * counters of cells (1, 1) and (1, 0). The start node, which has no parent, is skipped.
     */
    private void decreseVHLines(List<AStarNode> theList) {
        for (final AStarNode aNode : theList) {
            if (aNode.itsParent != null) {
                if (aNode.x == aNode.itsParent.x) {
                    itsBigGrid[aNode.x / itsBigGridWidth][aNode.y / itsBigGridHeight].itsNumOfVerticalLines--;
                    itsBigGrid[aNode.itsParent.x / itsBigGridWidth][aNode.itsParent.y / itsBigGridHeight].itsNumOfVerticalLines--;
                }
                else {
                    itsBigGrid[aNode.x / itsBigGridWidth][aNode.y / itsBigGridHeight].itsNumOfHorizontalLines--;
                    itsBigGrid[aNode.itsParent.x / itsBigGridWidth][aNode.itsParent.y / itsBigGridHeight].itsNumOfHorizontalLines--;
                }
            }
        }
    }

    /**
     * Two lines match only when their from points have parents with the same id and the same
     * output point index. The differing start values (-1 against -2) keep two lines that both lack
     * a from point from matching. Each from point's parent must be an IOObject for the cast to
     * succeed.
     */
    private boolean isNextConnectionFromSameObject(final ConnectionLine theCurrentLine,
            final ConnectionLine theNextLine) {
        int aCurrentFromLineId = -1;
        int aNextFromLineId = -2;
        int aConnectionIndex1 = -1;
        int aConnectionIndex2 = -2;
        ConnectionPoint aCP;
        IOObject aDO;

        aCP = theCurrentLine.getFromConnectionPoint();
        if (aCP != null) {
            aDO = (IOObject) aCP.getConnectionParent();
            aConnectionIndex1 = aDO.getOutputPointIndex(aCP);
            aCurrentFromLineId = aCP.getConnectionParent().getId();
        }

        aCP = theNextLine.getFromConnectionPoint();
        if (aCP != null) {
            aDO = (IOObject) aCP.getConnectionParent();
            aConnectionIndex2 = aDO.getOutputPointIndex(aCP);
            aNextFromLineId = aCP.getConnectionParent().getId();
        }

        return aCurrentFromLineId == aNextFromLineId && aConnectionIndex1 == aConnectionIndex2;
    }

    /**
     * j starts at k, which always equals i. Each unordered pair of segments is therefore tested
     * once, and each segment is also tested against itself.
     */
    private void checkForIntersections() {
        if (itsConnectionLines.size() > 0) {
            int k = 0;
            for (int i = 0; i < itsConnectionLines.size(); i++) {
                final BSPLine aBSPLine1 = itsConnectionLines.get(i);
                for (int j = k; j < itsConnectionLines.size(); j++) {
                    final BSPLine aBSPLine2 = itsConnectionLines.get(j);
                    final Point2D.Float anIntersectionPoint = aBSPLine1.getIntersectionPoint(aBSPLine2);
                    if (anIntersectionPoint != null) {
                        // The float intersection point is truncated to int before it is compared
                        // with node coordinates, so only exact grid positions find nodes.
                        final List<AStarNode> aNodeList = getIntersectingNodes((int) anIntersectionPoint.x,
                                (int) anIntersectionPoint.y);
                        if (aNodeList != null) {
                            // The list holds pairs of a node and its successor. A pair with equal
                            // x is a vertical step: its first node is marked intersectsEnd and its
                            // second node intersectsStart.
                            for (int l = 0; l < aNodeList.size(); l += 2) {
                                if (aNodeList.get(l).x == aNodeList.get(l + 1).x) {
                                    aNodeList.get(l).intersectsEnd = true;
                                    aNodeList.get(l + 1).intersectsStart = true;
                                }
                            }
                        }
                    }

                }
                k++;
            }
        }
    }

    /**
     * 
     * @param theX
     * @param theY
     * @return List<AStarNodes>, pairs of nodes that intersects with x,y
     */
    private List<AStarNode> getIntersectingNodes(int theX, final int theY) {
        // Only a node that has a successor in its path can match, so the last node of a path never
        // matches and every match adds a complete pair. An empty list is returned when nothing
        // matches.
        final List aList = new ArrayList<AStarNode>();
        for (final List<AStarNode> list : itsSearchResultList) {
            for (int i = 0; i < list.size(); i++) {
                if (i + 1 < list.size() && list.get(i).x == theX && list.get(i).y == theY) {
                    aList.add(list.get(i));
                    aList.add(list.get(i + 1));
                }
            }
        }
        return aList;
    }

    /**
     * Results for the line currently being routed. Both are replaced by each findPath call or set
     * to null on failure.
     */
    private List<AStarNode> itsBigPath = new LinkedList<AStarNode>();
    private List<AStarNode> itsSmallPath = new LinkedList<AStarNode>();
    int anIndex = 0;
    /**
     * Scratch reference assigned by the grid loops just before use.
     */
    AStarNode itsBSPNode;
    long aStart;
    /**
     * The sorted connection lines of the current pass, replaced at the start of each
     * searchAllConnections.
     */
    private List<ConnectionLine> itsCLines = new ArrayList<ConnectionLine>();

    private boolean containsNode(final List<AStarNode> theList, final AStarNode theAStarNode) {
        for (final AStarNode anAStarNode : theList) {
            if (anAStarNode.x == theAStarNode.x && anAStarNode.y == theAStarNode.y
                    && anAStarNode.itsParent.x == theAStarNode.itsParent.x
                    && anAStarNode.itsParent.y == theAStarNode.itsParent.y) {
                return true;
            }
        }
        return false;

    }

    /**
     * Splits a fine path into straight runs: the first loop collects runs of nodes that share y,
     * and the second loop collects runs that share x. Each run becomes a BSPLine from its first
     * node to the last node on the same coordinate. A run whose start equals its end is dropped.
     * For example, nodes (0,0), (10,0), (20,0) followed by a turn give a horizontal segment from
     * (0,0) to (20,0). The path must not be empty, because get(0) is read first, and the caller
     * checks this.
     */
    private List<BSPLine> createIntersectionLines(final List<AStarNode> theList) {
        final List<BSPLine> aBSPLine = new ArrayList<BSPLine>();

        int aStartX, aEndX, aEndY, aStartY;

        AStarNode node;
        aEndX = 0;
        aEndY = 0;
        node = theList.get(0);
        for (Iterator<AStarNode> it = theList.iterator(); it.hasNext();) {
            aStartY = node.y;
            aStartX = node.x;
            for (AStarNode prevNode = node; it.hasNext() && node.y == prevNode.y; prevNode = node, node = it.next()) {
                aEndX = node.x;
                aEndY = node.y;
            }
            if (aStartY == aEndY && aStartX != aEndX) {
                aBSPLine.add(new BSPLine(aStartX, aStartY, aEndX, aEndY));
            }
        }

        for (Iterator<AStarNode> it = theList.iterator(); it.hasNext();) {
            aStartY = node.y;
            aStartX = node.x;
            for (AStarNode prevNode = node; it.hasNext() && node.x == prevNode.x; prevNode = node, node = it.next()) {
                aEndX = node.x;
                aEndY = node.y;
            }
            if (aStartX == aEndX && aStartY != aEndY) {
                aBSPLine.add(new BSPLine(aStartX, aStartY, aEndX, aEndY));
            }
        }
        return aBSPLine;
    }

    /**
     * Sizes the coarse grid as application size divided by cell size plus one. An 800x600
     * application gives 21 x 11 cells. Nodes are then linked to their four neighbours, reset, and
     * marked where components cover them.
     */
    private void initBigBSPTree() {
        final ApplicationNode anApplication = ObjectModel.INSTANCE.getCurrentApplication();
        if (anApplication != null) {
            itsBigGridX = (anApplication.getWidth() / itsBigGridWidth) + 1;
            itsBigGridY = (anApplication.getHeight() / itsBigGridHeight) + 1;
        }

        itsBigGrid = new AStarNode[itsBigGridX][itsBigGridY];
        for (int x = 0; x < itsBigGridX; x++) {
            for (int y = 0; y < itsBigGridY; y++) {
                itsBigGrid[x][y] = new AStarNode(x * itsBigGridWidth, y * itsBigGridHeight);
            }
        }
        setupNeighbours2(itsBigGrid);
        resetBigBSPTree(itsBigGrid);
        calculateNumOfHVLines();

    }

    /**
     * Same sizing with 10-pixel cells: an 800x600 application gives 81 x 61 cells. Unlike the
     * coarse grid, no component marking happens here. Obstacles are added per line during the
     * search.
     */
    private void initSmallBSPTree() {
        final ApplicationNode anApplication = ObjectModel.INSTANCE.getCurrentApplication();
        if (anApplication != null) {
            itsSmallGridX = (anApplication.getWidth() / 10) + 1;
            itsSmallGridY = (anApplication.getHeight() / 10) + 1;
        }

        itsSmallGrid = new AStarNode[itsSmallGridX][itsSmallGridY];
        for (int x = 0; x < itsSmallGridX; x++) {
            for (int y = 0; y < itsSmallGridY; y++) {
                itsSmallGrid[x][y] = new AStarNode(x * 10, y * 10);
            }
        }
        setupNeighbours2(itsSmallGrid);
        resetSmallBSPTree(itsSmallGrid);
    }

    /**
     * Neighbour slot 1 is the node above (y-1), 2 the node below (y+1), 3 the node to the left and
     * 4 the node to the right. Nodes on the grid edge get no neighbour in the slots that would
     * point outside.
     */
    private void setupNeighbours2(final AStarNode[][] theGrid) {
        for (int x = 0; x < theGrid.length; x++) {
            for (int y = 0; y < theGrid[0].length; y++) {
                itsBSPNode = theGrid[x][y];
                if (y > 0) {
                    itsBSPNode.setNeighbor(1, theGrid[x][y - 1]);
                }
                if (y < theGrid[0].length - 1) {
                    itsBSPNode.setNeighbor(2, theGrid[x][y + 1]);
                }
                if (x > 0) {
                    itsBSPNode.setNeighbor(3, theGrid[x - 1][y]);
                }
                if (x < theGrid.length - 1) {
                    itsBSPNode.setNeighbor(4, theGrid[x + 1][y]);
                }
            }
        }
    }

    private void setupNeighbours() {
        int x;
        int y;
        for (x = 1; x < itsBigGridX - 1; x++) {
            for (y = 6; y < itsBigGridY - 6; y += 6) {
                itsBSPNode = itsBigGrid[x][y];
                itsBSPNode.setNeighbor(1, itsBigGrid[x][y - 6]);
                itsBSPNode.setNeighbor(2, itsBigGrid[x][y + 6]);
                itsBSPNode.setNeighbor(3, itsBigGrid[x - 1][y]);
                itsBSPNode.setNeighbor(4, itsBigGrid[x + 1][y]);
            }
        }
        for (x = 8; x < itsBigGridX - 8; x += 8) {
            for (y = 1; y < itsBigGridY - 1; y++) {
                itsBSPNode = itsBigGrid[x][y];
                itsBSPNode.setNeighbor(1, itsBigGrid[x][y - 1]);
                itsBSPNode.setNeighbor(2, itsBigGrid[x][y + 1]);
                itsBSPNode.setNeighbor(3, itsBigGrid[x - 8][y]);
                itsBSPNode.setNeighbor(4, itsBigGrid[x + 8][y]);
            }
        }
        Enumeration anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();
        while (anEnum.hasMoreElements()) {
            final TreeObjectNode aTreeObject = (TreeObjectNode) anEnum.nextElement();
            final List<DrawableObject> anObjectList = aTreeObject.getDrawableObjects();
            int aWidth = aTreeObject.getWidth(DrawableObject.Image_Type.DEFAULT) / 10;
            int aHeight = aTreeObject.getHeight(DrawableObject.Image_Type.DEFAULT) / 10;
            for (final DrawableObject aDObject : anObjectList) {
                addNeighboursForComponent(aDObject, aWidth, aHeight);
            }

            if (!aTreeObject.getType().endsWith("APPLICATION")) {
                final Enumeration anotherEnum = aTreeObject.getChildren();
                while (anotherEnum.hasMoreElements()) {
                    final TreeObjectNode anObject = (TreeObjectNode) anotherEnum.nextElement();
                    final List<DrawableObject> anotherObjectList = anObject.getDrawableObjects();
                    aWidth = anObject.getWidth(DrawableObject.Image_Type.DEFAULT) / 10;
                    aHeight = anObject.getHeight(DrawableObject.Image_Type.DEFAULT) / 10;
                    for (final DrawableObject aDObject : anotherObjectList) {
                        addNeighboursForComponent(aDObject, aWidth, aHeight);
                    }
                }
            }

        }
    }

    private void addNeighboursForComponent(final DrawableObject theObject, final int theWidth, final int theHeight) {
        final int anXPos = theObject.getXPos() / 10;
        final int aDXPos = theObject.getDeltaXPos() / 10;
        final int anYPos = theObject.getYPos() / 10;
        final int aDYPos = theObject.getDeltaYPos() / 10;
        final int aStartXPos = anXPos - 8;
        final int anEndXPos = anXPos + aDXPos + theWidth + 8;
        final int aStartYPos = anYPos - 6;
        final int anEndYPos = anYPos + aDYPos + theHeight + 6;

        for (int x = aStartXPos; x <= anEndXPos; x++) {
            for (int y = aStartYPos; y <= anEndYPos; y++) {
                if (x > 0 && y > 0 && x < itsBigGridX - 1 && y < itsBigGridY - 1) {
                    itsBSPNode = itsBigGrid[x][y];
                    if (y > aStartYPos) {
                        itsBSPNode.setNeighbor(1, itsBigGrid[x][y - 1]);
                    }
                    if (y < anEndYPos) {
                        itsBSPNode.setNeighbor(2, itsBigGrid[x][y + 1]);
                    }
                    if (x > aStartXPos) {
                        itsBSPNode.setNeighbor(3, itsBigGrid[x - 1][y]);
                    }
                    if (x < anEndXPos) {
                        itsBSPNode.setNeighbor(4, itsBigGrid[x + 1][y]);
                    }
                }
            }
        }
    }

    private void resetBSPTrees() {
        resetBigBSPTree(itsBigGrid);
        resetSmallBSPTree(itsSmallGrid);
    }

    /**
     * Resets every cell, border included: 3 vertical and 5 horizontal lines, not occupied, all
     * four directions open, zero costs, no parent and no crossing flags.
     */
    private void resetBigBSPTree(AStarNode[][] theGrid) {
        for (int x = 0; x < theGrid.length; x++) {
            for (int y = 0; y < theGrid[0].length; y++) {
                theGrid[x][y].itsParent = null;
                theGrid[x][y].itsNumOfVerticalLines = 3;
                theGrid[x][y].itsNumOfHorizontalLines = 5;
                theGrid[x][y].isOccupiedByComponent = 0;
                theGrid[x][y].isNAvailiable = true;
                theGrid[x][y].isSAvailiable = true;
                theGrid[x][y].isWAvailiable = true;
                theGrid[x][y].isEAvailiable = true;
                theGrid[x][y].itsCostFromStart = 0;
                theGrid[x][y].itsEstimatedCostToGoal = 0;
                theGrid[x][y].itsTotalDistanceTraveled = 1f;
                theGrid[x][y].intersectsStart = false;
                theGrid[x][y].intersectsEnd = false;
                theGrid[x][y].itsNodeCost = 0;
            }
        }
    }

    /**
     * Reset smallGrid
     * @param theGrid 
     */
    private void resetSmallBSPTree(AStarNode[][] theGrid) {
        // The outer ring of cells is skipped and left as constructed. Every interior cell is
        // closed in all four directions, so fine paths can only use cells that setupSmallBSPTree
        // later opens.
        for (int x = 1; x < theGrid.length - 1; x++) {
            for (int y = 1; y < theGrid[0].length - 1; y++) {
                theGrid[x][y].itsParent = null;
                theGrid[x][y].isNAvailiable = false;
                theGrid[x][y].isSAvailiable = false;
                theGrid[x][y].isWAvailiable = false;
                theGrid[x][y].isEAvailiable = false;
                theGrid[x][y].itsCostFromStart = 0;
                theGrid[x][y].itsEstimatedCostToGoal = 0;
                theGrid[x][y].itsTotalDistanceTraveled = 1f;
                theGrid[x][y].intersectsStart = false;
                theGrid[x][y].intersectsEnd = false;
                theGrid[x][y].itsNodeCost = 0;
            }
        }
    }

    //marks big grid cells covered by components and limits the lines through them
    private void calculateNumOfHVLines() {

        final TreeObjectNode aNode = ObjectModel.INSTANCE.getCurrentApplication();
        if (aNode == null) {
            return;
        }

        final Enumeration anEnum = aNode.getChildren();
        while (anEnum.hasMoreElements()) {
            final TreeObjectNode aTreeObject = (TreeObjectNode) anEnum.nextElement();
            if (!(aTreeObject instanceof CommentNode)) {
                // The size comes from the tree node, and the position from each of its drawables.
                // The width truncates to whole cells, and the height gets one extra row. For
                // example, a component of 120x100 pixels covers 3 columns and 100/60+1 = 2 rows.
                final int aWidth = aTreeObject.getWidth(DrawableObject.Image_Type.DEFAULT) / itsBigGridWidth;
                final int aHeight = aTreeObject.getHeight(DrawableObject.Image_Type.DEFAULT) / itsBigGridHeight + 1;
                final List<DrawableObject> anObjectList = aTreeObject.getDrawableObjects();
                for (final DrawableObject anDObject : anObjectList) {
                    final int xPos = (anDObject.getXPos() + anDObject.getDeltaXPos()) / itsBigGridWidth;
                    final int yPos = (anDObject.getYPos() + anDObject.getDeltaYPos()) / itsBigGridHeight;
                    for (int x = xPos; x < xPos + aWidth && x < itsBigGrid.length; x++) {
                        final int yLen = itsBigGrid[x].length;
                        for (int y = yPos; y < yPos + aHeight && y < yLen; y++) {
                            itsBigGrid[x][y].isOccupiedByComponent = 1;
                            itsBigGrid[x][y].itsNumOfVerticalLines = 0;
                            // All covered cells lose their vertical lines. In the top row, an
                            // attached drawable lowers the horizontal count by one, while any
                            // other drawable sets it to exactly 1; the rows below get no
                            // horizontal lines.
                            if (y == yPos) {
                                if (anDObject.isAttached()) {
                                    itsBigGrid[x][y].itsNumOfHorizontalLines -= 1;
                                }
                                else {
                                    itsBigGrid[x][y].itsNumOfHorizontalLines = 1;
                                }
                            }
                            else {
                                itsBigGrid[x][y].itsNumOfHorizontalLines = 0;
                            }
                        }

                    }
                }
            }
        }
    }

    /**
     * Walks the tree below theParent. Drawables of comment nodes get no costs or obstacles, but
     * their children are still visited. A child whose type ends with "APPLICATION" is handled
     * itself but not descended into.
     */
    private void setupObstacles(final TreeObjectNode theParent) {
        TreeObjectNode aTreeObject;
        final Enumeration anEnum = theParent.getChildren();
        while (anEnum.hasMoreElements()) {
            aTreeObject = (TreeObjectNode) anEnum.nextElement();
            if (!(aTreeObject instanceof CommentNode)) {
                final List<DrawableObject> anObjectList = aTreeObject.getDrawableObjects();
                for (final DrawableObject anObject : anObjectList) {
                    createGravitaion(anObject);
                    createComponentObstacle(anObject);
                }
            }
            if (!aTreeObject.getType().endsWith("APPLICATION")) {
                setupObstacles(aTreeObject);
            }
        }
    }

    /**
     * Sets fine node costs in a 3-column by 5-row block near each connection point, from row
     * yPos-1 to row yPos+3. For an output point at pixel (200, 100), which is cell (20, 10),
     * columns 22, 23 and 24 receive 8, 4 and 2. An input point gets 2, 4 and 8 in columns xPos-2,
     * xPos-1 and xPos. Border cells are left unchanged, and later points overwrite overlapping
     * costs.
     */
    private void createGravitaion(DrawableObject anObject) {
        final int cCost1 = 8;
        final int cCost2 = 4;
        final int cCost3 = 2;
        if (anObject instanceof IOObject) {
            final IOObject anIOObject = (IOObject) anObject;
            final List<ConnectionPoint> aOutPList = anIOObject.getOutputPoints();
            for (final ConnectionPoint aConnectionPoint : aOutPList) {
                final int xPos = (aConnectionPoint.getXPos() + aConnectionPoint.getDeltaXPos()) / 10;
                final int yPos = (aConnectionPoint.getYPos() + aConnectionPoint.getDeltaYPos()) / 10;
                for (int x = xPos + 2; x <= xPos + 4; x++) {
                    for (int y = yPos - 1; y <= yPos + 3; y++) {
                        if (x > 0 && y > 0 && x < itsSmallGrid.length - 1 && y < itsSmallGrid[0].length - 1) {
                            if (x == xPos + 2) {
                                itsSmallGrid[x][y].itsNodeCost = cCost1;
                            }
                            else
                                if (x == xPos + 3) {
                                    itsSmallGrid[x][y].itsNodeCost = cCost2;
                                }
                                else {
                                    itsSmallGrid[x][y].itsNodeCost = cCost3;
                                }
                        }
                    }
                }
            }
            final List<ConnectionPoint> aInPList = anIOObject.getInputPoints();
            for (final ConnectionPoint aConnectionPoint : aInPList) {
                final int xPos = (aConnectionPoint.getXPos() + aConnectionPoint.getDeltaXPos()) / 10;
                final int yPos = (aConnectionPoint.getYPos() + aConnectionPoint.getDeltaYPos()) / 10;
                for (int x = xPos - 2; x <= xPos; x++) {
                    for (int y = yPos - 1; y <= yPos + 3; y++) {
                        if (x > 0 && y > 0 && x < itsSmallGrid.length - 1 && y < itsSmallGrid[0].length - 1) {
                            if (x == xPos - 2) {
                                itsSmallGrid[x][y].itsNodeCost = cCost3;
                            }
                            else
                                if (x == xPos - 1) {
                                    itsSmallGrid[x][y].itsNodeCost = cCost2;
                                }
                                else {
                                    itsSmallGrid[x][y].itsNodeCost = cCost1;
                                }
                        }
                    }
                }
            }
        }
    }

    /**
     * Closes all four directions on the fine cells under the object, starting at its cell
     * (x+dx)/10 and (y+dy)/10. It covers w+1 columns and h+1 rows, clipped at the right and bottom
     * of the grid. Connection lines are not treated as obstacles.
     */
    private void createComponentObstacle(final DrawableObject anObject) {
        if (!(anObject instanceof ConnectionLine)) {
            int x, y;
            final int xPos = anObject.getXPos() / 10;
            final int xDeltaPos = (anObject.getXPos() + anObject.getDeltaXPos()) / 10;
            final int yDeltaPos = (anObject.getYPos() + anObject.getDeltaYPos()) / 10;

            final int w = anObject.getWidth() / 10;
            final int h = anObject.getHeight() / 10;
            for (x = 0; x <= w && xDeltaPos + x < itsSmallGrid.length; x++) {
                final int yLen = itsSmallGrid[xDeltaPos + x].length;
                for (y = 0; y <= h && yDeltaPos + y < yLen; y++) {
                    itsSmallGrid[xDeltaPos + x][yDeltaPos + y].isNAvailiable = false;
                    itsSmallGrid[xDeltaPos + x][yDeltaPos + y].isSAvailiable = false;
                    itsSmallGrid[xDeltaPos + x][yDeltaPos + y].isWAvailiable = false;
                    itsSmallGrid[xDeltaPos + x][yDeltaPos + y].isEAvailiable = false;
                }
            }
            //the right edge stays open horizontally, except its top and bottom row
            final int yLen = xDeltaPos + w < itsSmallGrid.length ? itsSmallGrid[xDeltaPos + w].length : 0;
            // For h = 4, rows 1 to 3 of the right column are reopened horizontally, while rows 0
            // and 4 stay closed.
            for (y = 1; y < h && yDeltaPos + y < yLen; y++) {
                itsSmallGrid[xDeltaPos + w][yDeltaPos + y].isEAvailiable = true;
                itsSmallGrid[xDeltaPos + w][yDeltaPos + y].isWAvailiable = true;
            }
        }
    }

    /**
     * Applied to every routed path except its last node. Each cell gets cost 2, overwriting any
     * cost set by createGravitaion. A horizontal step (x differs from the parent's) closes west
     * and east; a vertical step or a node without a parent closes north and south.
     */
    private void clearLineObstacles() {
        for (int i = 0; i < itsSearchResultList.size(); i++) {
            final List aList = itsSearchResultList.get(i);
            for (int j = 0; j < aList.size() - 1; j++) {
                final AStarNode anAStarNode = (AStarNode) aList.get(j);
                final AStarNode aNode = itsSmallGrid[anAStarNode.x / 10][anAStarNode.y
                        / 10];
                itsSmallGrid[anAStarNode.x / 10][anAStarNode.y / 10].itsNodeCost = 2;
                if (anAStarNode.itsParent != null && anAStarNode.x != anAStarNode.itsParent.x) {
                    aNode.isWAvailiable = false;
                    aNode.isEAvailiable = false;
                }
                else {
                    aNode.isNAvailiable = false;
                    aNode.isSAvailiable = false;
                }
                if (j > 0) {//a node where the path turns is blocked in all directions
                    final AStarNode aNodeB = (AStarNode) aList.get(j - 1);
                    final AStarNode aNodeA = (AStarNode) aList.get(j + 1);
                    // A turn is a node where exactly one of its two path neighbours shares its x.
                    // For example, predecessor (10,0), node (20,0) and successor (20,10) form a
                    // turn, so the cell at (20,0) is closed in all four directions.
                    if (aNodeB.x != anAStarNode.x && aNodeA.x == anAStarNode.x || aNodeB.x == anAStarNode.x
                            && aNodeA.x != anAStarNode.x) {
                        aNode.isWAvailiable = false;
                        aNode.isEAvailiable = false;
                        aNode.isNAvailiable = false;
                        aNode.isSAvailiable = false;
                    }
                }

            }
        }
    }
}
