/*
 * An abstract Swing tree node that also owns the drawable objects shown for it in a graph editor.
 * Each node takes a unique number from a static counter shared by all nodes. Callers load the
 * counter past saved numbers through setIndex and setIdentifier. Path, application and hint
 * lookups walk up the parent chain, while draw and child queries walk down over direct children.
 * Mouse handling fills itsSelectedDrawableObjects and itsSelectedConnection through the click and
 * box checks. Move, resize, menu and state methods then act on that selection, and several of them
 * read its first element, so they need a non-empty selection.
 */
package se.ixtetia.wmultra.nodes;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.Icon;
import javax.swing.tree.DefaultMutableTreeNode;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;

/**
 * Subclasses inherit every behaviour below and can override the empty hooks such as
 * updateNodeFromPB, updateNodeWithJSONData, connectionMade and getGraphData.
 */
public abstract class TreeObjectNode extends DefaultMutableTreeNode {

    /**
     * Used only for an INFO entry when setIdentifier cannot parse a number and for SEVERE entries
     * when a position cannot be set.
     */
    private static final Logger LOGGER = Logger.getLogger("global");

    /**
     * theParent must not be null. DefaultMutableTreeNode.add appends this node as the last child
     * and first detaches it from any earlier parent.
     */
    public void setParentNode(TreeObjectNode theParent) {
        theParent.add(this);
        setParent(theParent);
    }

    protected JSONParser itsParser = null;

    protected boolean isVisibleInTree = false;
    /**
     * Numeric id drawn from itsGlobalIndex at construction. It takes part in equals, is appended
     * to variable names in update and is written into the dialog parameters.
     */
    protected int itsIndex;
    /**
     * Starts as the text of itsIndex, but setIdentifier can later replace it without touching
     * itsIndex. toString, getName's placeholder and getIdentifierPath read it.
     */
    protected String itsIdentifier;
    protected int itsParentIndex;
    /**
     * equals compares this raw value. getName substitutes a placeholder only when it is empty, not
     * when it still holds the default.
     */
    protected String itsName = "<noname>";
    /**
     * getHint prints this value, truncating it for alarm types. getBuffer truncates it to an int
     * before substituting it.
     */
    protected double itsValue = 0.0;
    protected String itsShowResValue = "0.0";

    /**
     * Everything this node draws, in insertion order. The first element counts as the primary
     * object for width, height, graph visibility and the multi-input checks.
     */
    protected List<DrawableObject> itsDrawableObjects = new ArrayList<>();
    /**
     * Set only through setSelectedConnection and only to a ConnectionPoint; null means no
     * connection point is selected.
     */
    protected DrawableObject itsSelectedConnection;
    /**
     * Filled by clicks, selection boxes or select-all. The add paths other than
     * setAllDrawableObjectsAsSelected never check for duplicates, and nothing here removes entries
     * except clearSelected.
     */
    protected List<DrawableObject> itsSelectedDrawableObjects = new ArrayList<>();
    protected String itsType;
    protected String itsHint = "";

    protected Icon itsSmallIcon = null;
    /**
     * Base variable names. update rebuilds itsNewVars from them by appending itsIndex.
     */
    protected List<String> itsVars = new ArrayList<>();
    protected List<String> itsNewVars = new ArrayList<>();
    /**
     * Template text for getBuffer. Every occurrence of itsBufferVar and of N_INPUTS in it is
     * substituted on each read.
     */
    protected String itsBuffer;
    protected String itsBufferVar;
    protected JSONObject itsParameter;
    protected String itsDialogParams = "";

    /**
     * Next number to hand out, shared across all nodes and starting at 1. The constructor consumes
     * it, and setIndex and setIdentifier raise it so later nodes never reuse a loaded number.
     */
    private static int itsGlobalIndex = 1;
    private boolean isSavedInFile = false;
    private boolean isExpressionUsed = false;

    private boolean isOpenInTree = false;

    /**
     * @return the isOpenInTree
     */
    public boolean getIsOpenInTree() {
        return isOpenInTree;
    }

    public void setIsOpenInTree(boolean b) {
        isOpenInTree = b;
    }

    public TreeObjectNode(String theType) {
        // Post-increment: with the counter at 1, the first node gets index 1 and identifier "1"
        // and leaves the counter at 2.
        itsIndex = itsGlobalIndex++;
        itsIdentifier = "" + itsIndex;
        itsType = theType;
        itsParser = new JSONParser();

        Collections.list(children());
    }

    /**
     * Eleven type strings count as resources; any other type returns false. A null itsType throws
     * NullPointerException in the string switch.
     */
    public boolean isResource() {
        switch (itsType)
        {
            case "IOUNIT":
                return true;
            case "INIOCHANNEL":
                return true;
            case "OUTIOCHANNEL":
                return true;
            case "CHANNEL":
                return true;
            case "PARAMETER":
                return true;
            case "INCHANNEL":
                return true;
            case "OUTCHANNEL":
                return true;
            case "CONSTANT":
                return true;
            case "ALARM":
                return true;
            case "ALARMGROUP":
                return true;
            case "IONODE":
                return true;
            default:
                return false;
        }
    }

    /**
     * Each selected object is removed from itsDrawableObjects by equality. The result is true if
     * at least one of them was found there. The selection list itself is left as it was.
     */
    public boolean removeSelectedDOs() {
        boolean removed = false;
        for (DrawableObject aDrawableObject : itsSelectedDrawableObjects) {
            aDrawableObject.isToBeRemoved();
            boolean isRemoved = removeDO(aDrawableObject);
            removed = removed || isRemoved;
        }
        return removed;
    }

    public String getSortString() {
        return itsName;
    }

    public boolean okToRemoveSelectedDOs() {
        return true;
    }

    /**
     * First strips connection lines from the selected IO objects. Then, only for nodes whose type
     * does not end in APPLICATION, it strips them from every IO object owned by a direct child.
     */
    public void removeDOConnections() {
        // First remove all lines for selected
        for (DrawableObject aDrawableObject : itsSelectedDrawableObjects) {

            if (aDrawableObject instanceof IOObject) {
                ((IOObject) aDrawableObject).removeConnectionLines();
            }
        }

        // Also remove lines to selected
        if (!this.getType().endsWith("APPLICATION")) {
            // Each child is cast to TreeObjectNode, so a child of another node type would throw
            // ClassCastException.
            Enumeration anEnum = this.getChildren();

            while (anEnum.hasMoreElements()) {
                TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
                for (DrawableObject aDrawableObject : anObject.itsDrawableObjects) {

                    if (aDrawableObject instanceof IOObject) {
                        ((IOObject) aDrawableObject).removeConnectionLines();
                    }
                }
            }
        }
    }

    protected boolean removeDO(DrawableObject theDrawableObject) {
        // List.remove(Object) drops only the first element equal to the argument.
        return itsDrawableObjects.remove(theDrawableObject);
    }

    public void removeAllDrawableObjects() {
        itsDrawableObjects.clear();
    }

    /**
     * Asks ObjectModel to remove the node that owns the point's connection line. Success is judged
     * by comparing the point's line count before and after: for example, 3 before and 2 after
     * returns true. It returns false when the point has no line.
     */
    protected boolean removeLine(ConnectionPoint theCP) {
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

    /**
     * Joins raw names from the root down with slashes; the root has no leading slash. A root "A"
     * with child "B" gives "A/B".
     */
    public String getAP() {
        TreeObjectNode aParent = (TreeObjectNode) this.getParent();
        if (aParent != null) {
            return aParent.getAP() + "/" + this.itsName;
        } else {
            return this.itsName;
        }
    }

    /**
     * The root contributes nothing, and each lower node appends its identifier plus a slash. Root
     * 1, child 5 and grandchild 9 give "5/9/" at the grandchild.
     */
    public String getIdentifierPath() {
        TreeObjectNode aParent = (TreeObjectNode) this.getParent();
        if (aParent != null) {
            return aParent.getIdentifierPath() + this.itsIdentifier + "/";
        } else {
            return "";
        }
    }

    // Always return the main appl, even if self
    public TreeObjectNode getMainApplication() {
        // Only these two exact types match. The search climbs through parents and returns null
        // once it passes the root without a match.
        if ((this.itsType.equals("MAINAPPLICATION")) || (this.itsType.equals("SCRIPTAPPLICATION"))) {
            return this;
        } else {
            TreeObjectNode aParent = (TreeObjectNode) this.getParent();
            if (aParent != null) {
                return aParent.getMainApplication();
            }
        }
        return null;
    }

    // Always return the parent appl, even if self
    public TreeObjectNode getParentApplication() {
        // Matches any type ending in APPLICATION, so the result is the nearest such node. That can
        // sit below the node getMainApplication returns.
        if (this.itsType.endsWith("APPLICATION")) {
            return this;
        } else {
            TreeObjectNode aParent = (TreeObjectNode) this.getParent();
            if (aParent != null) {
                return aParent.getParentApplication();
            }
        }
        return null;
    }

    @Override
    public boolean equals(Object theObject) {

        if (this == theObject) {
            return true;
        }

        if (theObject == null) {
            return false;
        }

        if (!(theObject instanceof TreeObjectNode)) {
            return false;
        }

        TreeObjectNode anObject = (TreeObjectNode) theObject;

        // Equal only when name, type and index all match. Both raw names are compared, without
        // the placeholder that getName() substitutes for an empty name.
        return itsName.equals(anObject.itsName)
                && this.getType().equals(anObject.getType())
                && itsIndex == anObject.itsIndex;
    }

    /**
     * Refreshes every drawable, then rebuilds itsNewVars from scratch so repeated calls do not
     * pile up entries. Vars ["x","y"] with index 7 become ["x7","y7"].
     */
    public void update() {
        for (DrawableObject anObject : itsDrawableObjects) {
            anObject.update();
        }

        itsNewVars.clear();

        for (int i = 0; i < itsVars.size(); i++) {
            itsNewVars.add(itsVars.get(i) + itsIndex);
        }
    }

    /**
     * A null parent leaves the existing string untouched. Index 12, parent index 3 and name "Pump"
     * give "i:12,AppIndex:3,Name:Pump". getName is used, so an empty name appears as its
     * placeholder.
     */
    public void setupDialogParams(TreeObjectNode theParent) {
        if (theParent != null) {

            int aParentIndex = theParent.getIndex();

            setDialogParams("i:" + this.getIndex() + ",AppIndex:" + aParentIndex + ",Name:" + this.getName());
        }
    }

    /**
     * Only the first drawable is consulted; a node with no drawables reports false.
     */
    public boolean isVisibleInGraph() {
        Iterator iterator = itsDrawableObjects.iterator();
        if (iterator.hasNext()) {
            DrawableObject anObject = (DrawableObject) iterator.next();
            return anObject.isVisibleInGraph();
        }
        return false;
    }

    public int getIndexOfChild(TreeObjectNode drawableObject) {
        return 0;
    }

    /**
     * Returns the first position whose element equals the argument, or -1. The DrawableObject
     * overload of setPosForObject relies on the -1 making get throw, which it then catches and
     * logs.
     */
    public int getPos(DrawableObject aDrawableObject) {

        for (int i = 0; i < itsDrawableObjects.size(); i++) {
            if (itsDrawableObjects.get(i).equals(aDrawableObject)) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // Identifier 5 with name "Pump" prints as "5 (Pump)". The raw name is used, so an empty
        // name shows as "5 ()".
        return itsIdentifier + " (" + itsName + ")";
    }

    /**
     * @return the isVisibleInTree
     */
    public boolean isVisibleInTree() {
        return isVisibleInTree;
    }

    /**
     * @param isVisibleInTree the isVisibleInTree to set
     */
    public void setVisibleInTree(boolean isVisibleInTree) {
        this.isVisibleInTree = isVisibleInTree;
    }

    public void setVisibleInGraph(boolean theIsVisibleInGraph) {
        for (DrawableObject anObject : itsDrawableObjects) {
            anObject.setVisibleInGraph(theIsVisibleInGraph);
        }
    }

    public int getIndex() {
        return itsIndex;
    }

    /**
     * Raises the shared counter only when the index reaches it, e.g. setting 40 while the counter
     * is 10 makes it 41.
     */
    public void setIndex(int theIndex) {
        itsIndex = theIndex;

        if (theIndex >= itsGlobalIndex) {
            itsGlobalIndex = theIndex + 1;
        }
    }

    public void setSavedInFile(boolean isSaved) {
        isSavedInFile = isSaved;
    }

    public boolean isSavedInFile() {
        return isSavedInFile;
    }

    public int getParentIndex() {
        return itsParentIndex;
    }

    public void setParentIndex(int theParentIndex) {
        itsParentIndex = theParentIndex;
    }

    /**
     * One entry per drawable, in list order. getYPos builds its list the same way, so entries at
     * the same position belong to the same drawable.
     */
    public List<Integer> getXPos() {
        List<Integer> aXPosList = new ArrayList<>();
        for (DrawableObject anObject : itsDrawableObjects) {
            aXPosList.add(anObject.getXPos());
        }
        return aXPosList;
    }

    public List<Integer> getYPos() {
        List<Integer> aYPosList = new ArrayList<>();
        for (DrawableObject anObject : itsDrawableObjects) {
            aYPosList.add(anObject.getYPos());
        }
        return aYPosList;
    }

    /**
     * Reads only the first drawable. A negative width for the requested image type falls back to
     * the DEFAULT type, and the result is 0 when there are no drawables. getHeight follows the
     * same rule.
     */
    public int getWidth(DrawableObject.Image_Type theImageType) {

        int aWidth = 0;
        if (itsDrawableObjects.size() > 0) {
            aWidth = itsDrawableObjects.get(0).getWidth(theImageType);
            if (aWidth < 0) {
                aWidth = itsDrawableObjects.get(0).getWidth(DrawableObject.Image_Type.DEFAULT);
            }
        }
        return aWidth;
    }

    public int getHeight(DrawableObject.Image_Type theImageType) {
        int aHeight = 0;
        if (itsDrawableObjects.size() > 0) {
            aHeight = itsDrawableObjects.get(0).getHeight(theImageType);
            if (aHeight < 0) {
                aHeight = itsDrawableObjects.get(0).getHeight(DrawableObject.Image_Type.DEFAULT);
            }
        }

        return aHeight;
    }

    /**
     * An empty name with identifier "5" yields "<id= 5 >". If the identifier is empty too, it
     * yields "<missing name>".
     */
    public String getName() {
        String aName = itsName;
        if (itsName.length() == 0) {
            if (itsIdentifier.length() != 0) {
                aName = "<id= " + itsIdentifier + " >";
            } else {
                aName = "<missing name>";
            }
        }
        return aName;
    }

    public void setName(String theName) {
        itsName = theName;
    }

    public void setValue(double theValue) {
        itsValue = theValue;
    }

    public double getValue() {
        return itsValue;
    }

    public void setShowResValue(String theShowResValue) {
        itsShowResValue = theShowResValue;
    }

    public String getShowResValue() {
        return itsShowResValue;
    }

    public Icon getSmallIcon() {
        return itsSmallIcon;
    }

    public void setSmallIcon(Icon theSmallIcon) {
        itsSmallIcon = theSmallIcon;
    }

    /**
     * The original string is stored as given. Only its digits are used to raise the counter: "N42"
     * becomes 42, and the counter moves to 43 if it was at or below 42. "a1b2" would read as 12.
     */
    public void setIdentifier(String theIdentifier) {
        itsIdentifier = theIdentifier;

        try {

            theIdentifier = theIdentifier.replaceAll("[^\\d]", "");
            if (theIdentifier.equals("")) {
                return;
            }
            // A run of digits too long for an int throws NumberFormatException, which the catch
            // below logs at INFO. The identifier stays stored and the counter is left unchanged.
            int anIdentifier = Integer.parseInt(theIdentifier);

            if (anIdentifier >= itsGlobalIndex) {
                itsGlobalIndex = anIdentifier + 1;
            }

        } catch (Exception e) {
             LOGGER.log(Level.INFO,"setIdentifier: {0}",itsIdentifier);
        }
    }

    public String getIdentifier() {
        return itsIdentifier;
    }

    public void setType(String theType) {
        itsType = theType;
    }

    public String getType() {
        return itsType;
    }

    public void addObject(DrawableObject theDrawableObject) {
        // The back-reference is set before the append, so the drawable can reach its node as soon
        // as it is in the list.
        theDrawableObject.setNode(this);
        itsDrawableObjects.add(theDrawableObject);
    }

    /**
     * An out-of-range position gives null rather than an exception.
     */
    public DrawableObject getObject(int theIndex) {
        try {
            return itsDrawableObjects.get(theIndex);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the live list, so changes made by the caller change this node's drawables.
     */
    public List<DrawableObject> getDrawableObjects() {
        return itsDrawableObjects;
    }

    public DrawableObject getLastDrawableObject() {
        if (itsDrawableObjects.size() > 0) {
            return itsDrawableObjects.get(itsDrawableObjects.size() - 1);
        }
        return null;
    }

    public boolean hasDOs() {
        return (itsDrawableObjects.size() > 0);
    }

    public void addInput() {
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                ((IOObject) anObject).addInput();
            }
        }
    }

    public void addOutput() {
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                ((IOObject) anObject).addOutput();
            }
        }
    }

    /**
     * A position outside the list throws IndexOutOfBoundsException. A drawable that is not an
     * IOObject yields null; getOutputConnectionPoint behaves the same way.
     */
    public DrawableObject getInputConnectionPoint(int theFromDrawableObjectPos, int theConnectionPointNumber) {
        DrawableObject anObject = itsDrawableObjects.get(theFromDrawableObjectPos);

        if (anObject instanceof IOObject) {
            return ((IOObject) anObject).getInputPoint(theConnectionPointNumber);
        }

        return null;
    }

    public DrawableObject getOutputConnectionPoint(int theFromDrawableObjectPos, int theConnectionPointNumber) {
        DrawableObject anObject = itsDrawableObjects.get(theFromDrawableObjectPos);

        if (anObject instanceof IOObject) {
            return ((IOObject) anObject).getOutputPoint(theConnectionPointNumber);
        }

        return null;
    }

    public void setOpen() {
        for (DrawableObject anObject : itsDrawableObjects) {
            anObject.setOpen();
        }
    }

    public void clearSelectedConnections() {
        itsSelectedConnection = null;
    }

    public void setDefault() {
        for (DrawableObject anObject : itsDrawableObjects) {
            anObject.setDefault();
        }
    }

    public void updateNodeFromPB() {
    }

    public void updateNodeWithJSONData(JSONObject theJSONObject) {
    }

    /**
     * Needs at least one selected object. Only the first is used, and its menu is set up for the
     * event before it is shown.
     */
    public void showMenuSelected(MouseEvent theEvent) {
        itsSelectedDrawableObjects.get(0).setupMenu(theEvent);
        itsSelectedDrawableObjects.get(0).showMenu(theEvent);
    }

    /**
     * Calls move with the same pair on every drawable. The setPosForObject variants instead call
     * setPos on a single drawable.
     */
    public void setPos(int theX, int theY) {
        for (DrawableObject anObject : itsDrawableObjects) {

            anObject.move(theX, theY);
        }
    }

    public void setDeltaPos(int theDeltaXPos, int theDeltaYPos) {
        for (DrawableObject anObject : itsDrawableObjects) {

            anObject.setDeltaPos(theDeltaXPos, theDeltaYPos);
        }
    }

    public void setPosForObject(int thePos, int theXPos, int theYPos) {

        try {
            // A bad position is logged at SEVERE instead of being thrown to the caller.
            itsDrawableObjects.get(thePos).setPos(theXPos, theYPos);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error when setting position for{0} num {1}",new Object[] {this.toString(),thePos});
        }
    }

    public void setPBConnectionIndexForObject(int theDOPos, JSONArray theDOPBConnectionArray) {
        // No catch here, so a position outside the list throws.
        itsDrawableObjects.get(theDOPos).setPBConnectionIndex(theDOPBConnectionArray);
    }

    public void setPosForObject(DrawableObject theDrawableObject, int theXPos, int theYPos) {
        try {
            itsDrawableObjects.get(getPos(theDrawableObject)).setPos(theXPos, theYPos);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error when setting position drawable object");
        }
    }

    /**
     * Positions only the first selected object; an empty selection throws.
     */
    public void setPosForSelected(int theXPos, int theYPos) {
        (itsSelectedDrawableObjects.get(0)).setPos(theXPos, theYPos);
    }

    public void setPosForSelectedObject(int thePos, int theXPos, int theYPos) {
        try {

            itsSelectedDrawableObjects.get(thePos).setPos(theXPos, theYPos);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Error when setting position for selected {0} num {1}", new Object[] {this.toString(),thePos});
        }
    }

    /**
     * Open objects are skipped. While a connection point is selected, it is the one marked, once
     * for each non-open selected object, instead of the objects themselves.
     */
    public void markSelectedAsSelected() {

        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            if (anObject.isOpen()) {
                continue;
            }
            if (isConnectionSelected()) {
                itsSelectedConnection.setSelected();
            } else {
                anObject.setSelected();
            }
        }
    }

    public void setSelectedInvalid() {
        for (DrawableObject aSelectedObject : itsSelectedDrawableObjects) {
            aSelectedObject.setInvalid();
        }
    }

    public void setInvalid() {

        for (DrawableObject anObject : itsDrawableObjects) {
            anObject.setInvalid();
        }
    }

    public void moveSelectedByDelta(int theDeltaX, int theDeltaY) {
        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            anObject.move(theDeltaX, theDeltaY);
        }
    }

    /**
     * Every selected object is placed at the same point.
     */
    public void moveSelected(int x, int y) {
        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            anObject.setPos(x, y);
        }
    }

    /**
     * Adds each object's own move delta, so a group keeps its layout. With x = 100 and an object
     * delta of 20, that object lands at 120.
     */
    public void moveSelectedWithDelta(int x, int y) {
        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            anObject.setPos(x + anObject.getMoveDeltaXPos(), y + anObject.getMoveDeltaYPos());
        }
    }

    /**
     * Offset from the leftmost selected x: 150 against a leftmost 100 gives 50. An empty selection
     * throws inside getSelectedLeftMostXPos.
     */
    public int getOffsetXPos(int theXPos) {
        return theXPos - getSelectedLeftMostXPos();
    }

    public int getOffsetYPos(int theYPos) {
        return theYPos - getSelectedTopMostYPos();
    }

    /**
     * Only the first selected object counts, and only if it is a multi IO object. An empty
     * selection throws.
     */
    public boolean isHandleSelected(int x, int y) {
        DrawableObject aDO = itsSelectedDrawableObjects.get(0);

        if ((aDO instanceof IOObject) && ((((IOObject) aDO).isMulti()))) {
            return aDO.isHandleClicked(x, y);
        }
        return false;
    }

    public void clearSelected() {
        itsSelectedDrawableObjects.clear();
    }

    public void connectionMade() {
    }

    public void connectionRemoved() {
    }

    public String getGraphData() {
        return "";
    }

    public List<DrawableObject> getSelectedDOs() {
        return itsSelectedDrawableObjects;
    }

    /**
     * Passes false, so the selection list does not change. A hit still replaces the selected
     * connection through setSelectedConnection.
     */
    public boolean isClicked(int x, int y, boolean useBigSquare) {
        if (useBigSquare) {
            return checkBigSquareClick(x, y, false);
        }

        return checkClick(x, y, false);
    }

    /**
     * Clearing first keeps the result free of duplicates, unlike the other add paths.
     */
    public void setAllDrawableObjectsAsSelected() {
        itsSelectedDrawableObjects.clear();
        for (DrawableObject anObject : itsDrawableObjects) {
            itsSelectedDrawableObjects.add(anObject);
        }
    }

    public void addObjectToSelected(DrawableObject anObject) {
        itsSelectedDrawableObjects.add(anObject);
    }

    /**
     * Appends without clearing or de-duplicating, so a second call with the same box adds the same
     * objects again.
     */
    public void addInsideToSelected(Rectangle theSelectionBoxRectangle) {
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject.isObjectInsideSelectionBox(theSelectionBoxRectangle)) {
                itsSelectedDrawableObjects.add(anObject);
            }
        }
    }

    public boolean addClickedToSelected(int x, int y) {
        return checkClick(x, y, true);
    }

    /**
     * The first drawable, in list order, that reports a hit decides the result. The object it
     * returns is what gets selected, and it also becomes the selected connection if it is a
     * ConnectionPoint. A miss returns false and leaves the selected connection unchanged.
     */
    private boolean checkClick(int x, int y, boolean shouldAddToSelected) {
        for (DrawableObject anObject : itsDrawableObjects) {

            DrawableObject aClickedObject = anObject.getClickedObject(x, y);

            if (aClickedObject != null) {
                if (shouldAddToSelected) {
                    itsSelectedDrawableObjects.add(aClickedObject);
                }
                setSelectedConnection(aClickedObject);
                return true;
            }

        }

        return false;
    }

    /**
     * Same flow as checkClick, but uses each drawable's big-square hit test.
     */
    private boolean checkBigSquareClick(int x, int y, boolean shouldAddToSelected) {

        for (DrawableObject anObject : itsDrawableObjects) {

            DrawableObject aClickedObject = anObject.getBigSquareClickedObject(x, y);

            if (aClickedObject != null) {
                if (shouldAddToSelected) {
                    itsSelectedDrawableObjects.add(aClickedObject);
                }
                setSelectedConnection(aClickedObject);
                return true;
            }

        }

        return false;
    }

    /**
     * Clears first, so a hit on anything other than a ConnectionPoint also deselects an earlier
     * connection point.
     */
    public void setSelectedConnection(DrawableObject theObject) {
        clearSelectedConnections();

        if (theObject instanceof ConnectionPoint) {
            itsSelectedConnection = theObject;
        }
    }

    /**
     * Reads the first drawable, so a node without drawables throws IndexOutOfBoundsException.
     */
    public boolean isMultiInputComponent() {

        if (itsDrawableObjects.get(0) instanceof IOObject) {
            return ((IOObject) itsDrawableObjects.get(0)).isMulti();
        }

        return false;
    }

    public DrawableObject getSelectedConnection() {
        return itsSelectedConnection;
    }

    public boolean isConnectionSelected() {
        return itsSelectedConnection != null;
    }

    public boolean isObjectInsideRectangle(Rectangle theSelectionBoxRectangle) {
        for (DrawableObject anObject : itsDrawableObjects) {

            if (anObject.isObjectInsideSelectionBox(theSelectionBoxRectangle)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns false if any drawable's x plus the delta reaches the width: x 90 with delta 15
     * against width 100 gives 105 and fails. Only the upper edge is tested; isYInsideGrid applies
     * the same rule to heights.
     */
    public boolean isXInsideGrid(int theMoveDeltaX, int theGridWidth) {
        for (DrawableObject anObject : itsDrawableObjects) {

            if ((anObject.getXPos() + theMoveDeltaX) >= theGridWidth) {
                return false;
            }
        }
        return true;
    }

    public boolean isYInsideGrid(int theMoveDeltaY, int theGridHeight) {
        for (DrawableObject anObject : itsDrawableObjects) {
            if ((anObject.getYPos() + theMoveDeltaY) >= theGridHeight) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks each selected object against the other node's drawables, skipping attached ones and
     * the object itself. An overlap marks the selected object invalid and makes the result true.
     * Until its first overlap, each non-overlap marks it selected, so any overlap leaves it
     * invalid.
     */
    public boolean isOntopOff(TreeObjectNode aNode) {
        boolean isOntop = false;

        for (DrawableObject aSelectedObject : itsSelectedDrawableObjects) {
            boolean isThisOntop = false;
            for (DrawableObject anObject : aNode.itsDrawableObjects) {

                if (anObject.isAttached()) {
                    continue;
                }

                if (aSelectedObject.equals(anObject)) {
                    continue;
                }

                if (aSelectedObject.isOntop(anObject)) {
                    isOntop = true;
                    isThisOntop = true;
                    aSelectedObject.setInvalid();
                } else if (!isThisOntop) {
                    aSelectedObject.setSelected();
                }
            }
        }

        return isOntop;
    }

    /**
     * Boxes are position plus delta plus size, and touching edges count as overlap: a moving box
     * spanning x 0..10 overlaps one spanning 10..20 when their y ranges meet.
     */
    private boolean isOntopOff(DrawableObject theObject) {

        boolean isOntop = false;

        int aMovingX1Pos = theObject.getXPos() + theObject.getDeltaXPos();
        int aMovingX2Pos = aMovingX1Pos + theObject.getWidth();
        int aMovingY1Pos = theObject.getYPos() + theObject.getDeltaYPos();
        int aMovingY2Pos = aMovingY1Pos + theObject.getHeight();

        for (DrawableObject anObject : itsDrawableObjects) {

            int aX1Pos = anObject.getXPos() + anObject.getDeltaXPos();
            int aX2Pos = aX1Pos + anObject.getWidth();
            int aY1Pos = anObject.getYPos() + anObject.getDeltaYPos();
            int aY2Pos = aY1Pos + anObject.getHeight();

            if (!(anObject.equals(theObject))
                    && (aMovingX1Pos <= aX2Pos) && (aMovingX2Pos >= aX1Pos)
                    && (aMovingY2Pos >= aY1Pos) && (aMovingY1Pos <= aY2Pos)) {
                isOntop = true;
            }
        }

        if (isOntop) {
            theObject.setInvalid();
        }

        return isOntop;
    }

    public Enumeration getChildren() {
        return this.children();
    }

    /**
     * Looks only at the drawables of direct children, not at this node's own drawables or deeper
     * descendants. isAssignableFrom also matches subclasses of type, which makes the unchecked
     * cast hold.
     */
    public <T> List<T> getDrawableObjects(Class<T> type) {
        List<T> anApplicationList = new ArrayList<T>();

        Enumeration anEnum = getChildren();

        while (anEnum.hasMoreElements()) {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();

            List<DrawableObject> anObjectList = anObject.getDrawableObjects();

            for (DrawableObject aDrawableObject : anObjectList) {
                if (type.isAssignableFrom(aDrawableObject.getClass())) {
                    anApplicationList.add((T) aDrawableObject);
                }
            }
        }
        return anApplicationList;
    }

    /**
     * Direct children only, matched by exact type string.
     */
    public List<TreeObjectNode> getTreeObjectNodes(String nodeType) {
        List<TreeObjectNode> aNodeList = new ArrayList<>();

        Enumeration anEnum = getChildren();

        while (anEnum.hasMoreElements()) {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            if (anObject.getType().equals(nodeType)) {
                aNodeList.add(anObject);
            }
        }

        return aNodeList;
    }

    public void addVar(String theVar) {
        itsVars.add(theVar);
    }

    public List<String> getVars() {
        return itsVars;
    }

    public List<String> getNewVars() {
        return itsNewVars;
    }

    public void setBuffer(String theBuffer) {
        itsBuffer = theBuffer;
        // update runs right after the store, so the drawables and itsNewVars are refreshed as
        // well.
        this.update();
    }

    /**
     * Substitution happens only when the first drawable is an IOObject; otherwise the result is
     * "". A null buffer comes back as null.
     */
    public String getBuffer() {
        if ((itsDrawableObjects.size() > 0) && (itsDrawableObjects.get(0) instanceof IOObject)) {
            IOObject anIOObject = (IOObject) itsDrawableObjects.get(0);

            String aTmpBuffer = itsBuffer;
            if (itsBuffer != null) {
                if (itsBufferVar != null) {
                    // The value is truncated, not rounded. Buffer "v=K;n=N_INPUTS" with buffer var
                    // "K", value 3.7 and 4 input points yields "v=3;n=4".
                    aTmpBuffer = aTmpBuffer.replace(itsBufferVar, java.lang.Integer.toString((int) itsValue));
                }
                if (anIOObject != null) {
                    aTmpBuffer = aTmpBuffer.replace("N_INPUTS", String.valueOf(anIOObject.getInputPoints().size()));
                }
            }

            return aTmpBuffer;
        }

        return "";
    }

    public void setParameter(JSONObject theParameter) {
        itsParameter = theParameter;
    }

    public JSONObject getParameter() {
        return itsParameter;
    }

    public void setDialogParams(String theDialogParams) {
        itsDialogParams = theDialogParams;
    }

    public String getDialogParams() {
        return itsDialogParams;
    }

    public void resetGhostImagePos() {
        for (DrawableObject anObject : itsDrawableObjects) {
            anObject.resetGhostImagePos();
        }
    }

    /**
     * Own drawables are painted first and children after, so children appear over their parent.
     * Nodes whose type ends in APPLICATION do not paint their children.
     */
    public void draw(Graphics g) {
        for (DrawableObject anObject : itsDrawableObjects) {

            anObject.draw(g);
        }

        if (!this.getType().endsWith("APPLICATION")) {
            Enumeration anEnum = getChildren();

            while (anEnum.hasMoreElements()) {
                TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();

                anObject.draw(g);
            }
        }
    }

    private void removeConnectionLines(ConnectionPoint theConnectionPoint) {
        // The lines are copied before the point's list is cleared, so the loop below still has
        // every line to detach.
        List<ConnectionLine> aConnLineList = new ArrayList<>(theConnectionPoint.getConnectionLines());
        theConnectionPoint.clearConnectionLines();

        for (ConnectionLine aConnectionLine : aConnLineList) {
            aConnectionLine.getParentNode().removeFromParent();
        }
    }

    /**
     * Each connection line's from-point has its lines copied and cleared before their nodes are
     * detached, so a node reached again finds no lines left to detach. The node itself is detached
     * last.
     */
    @Override
    public void removeFromParent() {
        for (DrawableObject anObject : itsDrawableObjects) {

            if (anObject instanceof ConnectionLine) {
                ConnectionPoint aCP = ((ConnectionLine) anObject).getFromConnectionPoint();
                removeConnectionLines(aCP);
                aCP.clearConnectionLines();
            }
        }
        super.removeFromParent();
    }

    public void resize(int y) {

        // Acts only on the first selected object, and only if it is an IOObject. An empty
        // selection throws.
        if (itsSelectedDrawableObjects.get(0) instanceof IOObject) {
            ((IOObject) itsSelectedDrawableObjects.get(0)).resize(y);
        }

    }

    public void changeHeight(int theNewHeight) {

        // Uses the first drawable, so a node without drawables throws.
        if (itsDrawableObjects.get(0) instanceof IOObject) {
            ((IOObject) itsDrawableObjects.get(0)).changeHeight(theNewHeight);
        }
    }

    /**
     * The eleven resource types get a computed hint. For example, a CHANNEL named "T1" with value
     * 2.5 gives "T1 2.5", an ALARM with value 3.0 gives "T1 3", and a CONSTANT gives "2.5". Every
     * other type returns the text set through setHint.
     */
    public String getHint() {
        switch (itsType) {
            case "IOUNIT":
            case "INIOCHANNEL":
            case "OUTIOCHANNEL":
            case "CHANNEL":
            case "PARAMETER":
            case "INCHANNEL":
            case "OUTCHANNEL":
            case "IONODE":
                return itsName + " " + itsValue;
            case "ALARM":
            case "ALARMGROUP":
                return itsName + " " + (int) itsValue;
            case "CONSTANT":
                return "" + itsValue;
            default:
                return itsHint;
        }
    }

    public void setHint(String theHint) {
        itsHint = theHint;
    }

    /**
     * Like restoreToPrevPos and saveState below, this touches only selected objects, not all
     * drawables.
     */
    public void restoreState() {
        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            anObject.restoreState();
        }
    }

    public void restoreToPrevPos() {
        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            anObject.restoreToPrevPos();
        }
    }

    public void saveState() {
        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            anObject.saveState();
        }
    }

    /**
     * Starting from 0 means an empty list returns 0 and extents below zero never win. Position,
     * delta and width are summed: x 40, delta 5 and width 30 give 75.
     */
    public int getRightMostXPos() {
        int aTmpXPos = 0;

        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject.getXPos() + anObject.getDeltaXPos() + anObject.getWidth() > aTmpXPos) {
                aTmpXPos = anObject.getXPos() + anObject.getDeltaXPos() + anObject.getWidth();
            }
        }

        return aTmpXPos;
    }

    public int getSelectedRightMostXPos() {
        int aTmpXPos = 0;

        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            if (anObject.getXPos() + anObject.getDeltaXPos() + anObject.getWidth() > aTmpXPos) {
                aTmpXPos = anObject.getXPos() + anObject.getDeltaXPos() + anObject.getWidth();
            }
        }

        return aTmpXPos;
    }

    /**
     * Uses raw x without delta, unlike the right-most variants. An empty list throws at the first
     * get.
     */
    public int getLeftMostXPos() {
        int aTmpXPos = itsDrawableObjects.get(0).getXPos();

        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject.getXPos() < aTmpXPos) {
                aTmpXPos = anObject.getXPos();
            }
        }

        return aTmpXPos;
    }

    public int getSelectedLeftMostXPos() {
        // Seeds from the first selected object, so an empty selection throws; getOffsetXPos
        // depends on this value.
        int aTmpXPos = (itsSelectedDrawableObjects.get(0)).getXPos();

        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            if (anObject.getXPos() < aTmpXPos) {
                aTmpXPos = anObject.getXPos();
            }
        }

        return aTmpXPos;
    }

    /**
     * Same scheme as getRightMostXPos for the vertical axis: y plus delta plus height, with 0 for
     * an empty list.
     */
    public int getBottomMostYPos() {
        int aTmpYPos = 0;

        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject.getYPos() + anObject.getDeltaYPos() + anObject.getHeight() > aTmpYPos) {
                aTmpYPos = anObject.getYPos() + anObject.getDeltaYPos() + anObject.getHeight();
            }
        }

        return aTmpYPos;
    }

    public int getSelectedBottomMostYPos() {
        int aTmpYPos = 0;

        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            if (anObject.getYPos() + anObject.getDeltaYPos() + anObject.getHeight() > aTmpYPos) {
                aTmpYPos = anObject.getYPos() + anObject.getDeltaYPos() + anObject.getHeight();
            }
        }

        return aTmpYPos;
    }

    /**
     * Raw y without delta, seeded from the first drawable, so an empty list throws.
     */
    public int getTopMostYPos() {
        int aTmpYPos = itsDrawableObjects.get(0).getYPos();

        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject.getYPos() < aTmpYPos) {
                aTmpYPos = anObject.getYPos();
            }
        }

        return aTmpYPos;
    }

    public int getSelectedTopMostYPos() {
        // getOffsetYPos subtracts this value, and it throws when nothing is selected.
        int aTmpYPos = itsSelectedDrawableObjects.get(0).getYPos();

        for (DrawableObject anObject : itsSelectedDrawableObjects) {
            if (anObject.getYPos() < aTmpYPos) {
                aTmpYPos = anObject.getYPos();
            }
        }

        return aTmpYPos;
    }

}
