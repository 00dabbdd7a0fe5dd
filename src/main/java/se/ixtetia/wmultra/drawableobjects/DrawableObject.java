package se.ixtetia.wmultra.drawableobjects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.simple.JSONArray;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.component.image.SelectedImage;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Abstract class which all objects that shows anything in graph must inherit.
 * The object holds all to draw one object.
 */
public abstract class DrawableObject {
    /**
     * Each plain state except SELECTED_BACKGROUND and OPEN has a _STRECHED counterpart. The two
     * helpers below map between the two forms and return the type itself when it has no
     * counterpart.
     */
    public enum Image_Type {
        DEFAULT, DEFAULT_STRECHED, SELECTED, SELECTED_STRECHED, SELECTED_BACKGROUND, OPEN,
        INVALID, INVALID_STRECHED, GHOST, GHOST_STRECHED;

        /**
         * Maps a plain type to its stretched type. INVALID_STRECHED maps to itself, and every
         * other type with no stretched form, including the ones already stretched, comes back
         * unchanged.
         */
        private Image_Type getStreched() {
            switch (this) {
                case DEFAULT :
                    return DEFAULT_STRECHED;

                case SELECTED :
                    return SELECTED_STRECHED;

                case INVALID :
                    return INVALID_STRECHED;
                case INVALID_STRECHED :
                    return INVALID_STRECHED;

                case GHOST :
                    return GHOST_STRECHED;
            }
            return this;
        }

        /**
         * Reverse of getStreched. Plain types, SELECTED_BACKGROUND and OPEN come back unchanged,
         * so calling this on a plain type does nothing.
         */
        private Image_Type getUnStreched() {
            switch (this) {
                case INVALID:
                case INVALID_STRECHED:
                    return Image_Type.INVALID;

                case DEFAULT_STRECHED:
                    return Image_Type.DEFAULT;

                case SELECTED_STRECHED:
                    return Image_Type.SELECTED;

                case GHOST_STRECHED:
                    return Image_Type.GHOST;
            }
            return this;
        }
    }

    protected boolean isVisibleInGraph = false;
    /** hold all states for an image which can be sent to the class ObjectImage              */
    protected HashMap<Image_Type,ObjectImage>itsImages = new HashMap<Image_Type,ObjectImage>();
    /** the image which is currently used                                                    */
    protected Image_Type itsCurrentImageType = Image_Type.DEFAULT;
    /** the node which knows which resource (r class) the class is connected to              */
    protected TreeObjectNode itsNode = null;

    protected MainMenu itsMenu = null;

    /**
     * Shared counter behind itsId. Every new object takes the next value, so ids are unique within
     * a run unless setId overrides one.
     */
    private static int itsGlobalId = 0;
    private int itsId = 0;

    /** true if the DrawableObject is attached to the parentObject eg SquCNode              */
    private boolean isAttached = false;

    private boolean hasError = false;

    /** Connection indexes to PBConnections                                                 */
    private List<Integer> itsPBConnectionIndexes = new ArrayList<Integer>();

    private int itsMoveDeltaXPos;
    private int itsMoveDeltaYPos;

    /**
     * Type captured by saveState. restoreState and restoreToPrevPos put it back, so saveState must
     * run before either of them, or the current type becomes null.
     */
    private Image_Type itsOldImageType;

    /**
     * Constructor
     */
    public DrawableObject() {
        // The background image is added here, before any subclass constructor runs. instanceof
        // sees the runtime class even inside the superclass constructor.
        itsId = itsGlobalId++;
        if (this instanceof IOObject) {
            itsImages.put(Image_Type.SELECTED_BACKGROUND, new SelectedImage());
        }
    }

    /**
     * Used to validate data after a drag of line is performed
     */
    public abstract void update();

    public void isToBeRemoved() {}

    /**
     * Returns the object ID.
     * @return the object ID.
     */
    public int getId() {
        return itsId;
    }

    /**
     * Sets the object ID.
     * @param theId the new object ID.
     */
    public void setId(int theId) {
        itsId = theId;
    }

    /**
     * Gets the attached connection point if any.
     * @return the connection point or null if none
     */
    public ConnectionPoint getConnectedConnectionPoint() {
        return null;
    }

    /**
     * set the image icon to something custom
     * @param theImage BufferedImage mask
    */
    public void setSymbolImage(BufferedImage theImage) {
        // default and selected, plain and streched
        setImage(Image_Type.DEFAULT, theImage);
        // Types with no registered image are skipped, so objects without stretched images still
        // work. INVALID and GHOST images keep their own symbol.
        setImage(Image_Type.DEFAULT_STRECHED, theImage);
        setImage(Image_Type.SELECTED, theImage);
        setImage(Image_Type.SELECTED_STRECHED, theImage);
    }


    /**
     * set the image icon to something custom for a specific ImageType
     * @param theImageType
     * @param theImage BufferedImage mask
    */
    private void setImage(Image_Type theImageType, BufferedImage theImage) {
        ObjectImage anImage = getImage(theImageType);
        if (anImage != null) {
            anImage.setSymbolImage(theImage);
        }
    }

    /**
     * This is used to offset the y offset of the picture between them string
     * @param theSymbolYOffset - the y pos of the picture
     */
    public void setYIconOffset(int theSymbolYOffset) {
        // The per-image setters below all walk every type and skip the ones with no image. They
        // only reach images registered so far, so an image added later does not get the value.
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setIconYOffset(theSymbolYOffset);
            }
        }
    }


    /**
     * Set if the DrawableObject is attached to the parentObject or not
     * @param isAttached true if it should stick to the ParentObject
     */
    public void setAttached(boolean isAttached) {
        this.isAttached = isAttached;
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);

            if (anImage != null) {
                anImage.setAttached(isAttached);
            }
        }
    }

    /**
     * Used to move objects which are attached are to be detached
     */
    public void detach() {}

    public void setFontSize(int theFontSize) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setFontSize(theFontSize);
            }
        }
    }

    /**
     * Used to change X offset of the text (for example X2 does not have same default padding as X1.
     * If not set it will be in the midle of the IO
     * @param theTextXOffset
     */
    public void setTextXOffset(int theTextXOffset) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setTextXOffset(theTextXOffset);
            }
        }
    }

    /**
     * Used to change Y offset of the text (for example X2 has same default padding as X1.
     * If not set it will be in the midle of the IO
     * @param theTextYOffset
     */
    public void setTextYOffset(int theTextYOffset) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setTextYOffset(theTextYOffset);
            }
        }
    }

    /**
     * Set the alignment of the text. This can be usefull for two seperated parts.
     * @param theTextAlignment LEFT, RIGHT, CENTER
     */
    public void setTextAlignment(AbstractImage.TEXT_ALIGN theTextAlignment) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setTextAlignment(theTextAlignment);
            }
        }
    }

    /**
     * If no image is registered for theImage, the lookup returns null and the exception is
     * swallowed, so the call does nothing.
     */
    public void setTextToImage(DrawableObject.Image_Type theImage, String theText) {
        try {
            itsImages.get(theImage).setImageText(theText);
        }
        catch(Exception e) {}
    }

    public void setTextToImages(String theText) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setImageText(theText);
            }
        }

    }

    public void setValueToImages(double theValue) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setImageValue(theValue);
            }
        }
    }

    public void setHeight(int theNewHeight) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);

            if (anImage != null) {
                anImage.setHeight(theNewHeight);
            }
        }
    }

    public void setMinHeight(int theNewMinHeight) {
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                anImage.setMinHeight(theNewMinHeight);
            }
        }
    }

    public void setHeight(DrawableObject.Image_Type theImageType, int theNewHeight) {
        ObjectImage anImage = getImage(theImageType);
        if (anImage != null) {
            anImage.setHeight(theNewHeight);
        }
    }

   /**
    * theHeightDelta may be negative. The result of setHeight is ignored here, unlike in
    * changeAllHeights.
    */
   public void changeHeight(DrawableObject.Image_Type theImageType, int theHeightDelta) {
        ObjectImage anImage = getImage(theImageType);
        if (anImage != null) {
            anImage.setHeight(anImage.getHeight() + theHeightDelta);
        }
    }

    /**
     * Used to change the height for a template used in the library
     * @param theHeightDelta the amount of height to add
     */
    public boolean changeAllHeights(int theHeightDelta) {
        // Stops at the first image whose setHeight returns false. Images earlier in enum order
        // keep their new height, and the current type is not re-evaluated.
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                if (!anImage.setHeight(anImage.getHeight() + theHeightDelta)) {
                    return false;
                }
            }
        }
        // Re-applies the current type so it switches between plain and stretched form if the new
        // height changed the image's stretch state.
        setCurrentImageType(getCurrentImageType());
        return true;
    }

   /**
    * Moves all images with the delta. This is user when moving and dropped into another object
    * in order to get the right position set
    * @param x The delta of the mouse dragged x
    * @param y The delta of the mouse dragged y
    */
    public void move(int x, int y) {
        // OPEN and ghost images are not shifted. The ghosts are brought back in line by
        // resetGhostImagePos.
        for (Image_Type anImageType: Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage != null) {
                if ((anImageType != Image_Type.OPEN) &&
                    (anImageType != Image_Type.GHOST) &&
                    (anImageType != Image_Type.GHOST_STRECHED)) {
                    anImage.setXPos(anImage.getXPos() + x);
                    anImage.setYPos(anImage.getYPos() + y);
                }
            }
        }
    }

   /**
    * Sets all images with the specific position, this is used if the default position
    * should be something else then 0,0
    * @param theXPos The PosX of the object
    * @param theYPos The PosY of the object
    */
    public void setPos(int theXPos, int theYPos) {
        // Snaps the position to an 80 by 60 grid by dropping the remainder: setPos(170, 130) puts
        // the images at (160, 120). Java's % keeps the sign, so setPos(-10, -70) gives (0, -60).
        int xDelta = theXPos % WMultraBase.CELL_WIDTH;
        int yDelta = theYPos % WMultraBase.CELL_HEIGHT;
        if (xDelta == WMultraBase.CELL_WIDTH) {
            xDelta = 0;
        }
        if (yDelta == WMultraBase.CELL_HEIGHT) {
            yDelta = 0;
        }

        // Ghost images are snapped too; only OPEN keeps its position.
        for (Image_Type anImageType: Image_Type.values()) {
            if (anImageType != Image_Type.OPEN) {
                setImagePos(anImageType, theXPos - xDelta , theYPos - yDelta);
            }
        }
    }

    /**
     * Set the PBConnectionIndexes to use when the PBConnections are drawed
     * @param thePBConnections - the incoming jsonarray which are indexes to PBConnections
     */
    public void setPBConnectionIndex(JSONArray thePBConnections) {
        // Appends to any earlier indexes without clearing them or dropping duplicates. Each
        // element must be a Number, or the cast throws ClassCastException.
        for (Object thePBConnection: thePBConnections) {
            Number aIndex = (Number)thePBConnection;
            itsPBConnectionIndexes.add(aIndex.intValue());
        }
    }

    /**
     * True only if theIndex was among the values passed to setPBConnectionIndex.
     */
    public boolean isConnectedToPBConnection(int theIndex) {
        if (itsPBConnectionIndexes == null) {
            return false;
        }
        for (int i : itsPBConnectionIndexes) {
            if (i == theIndex) {
                return true;
            }
        }
        return false;
    }

    /**
     * theIndex is a position in the list, not a connection index. A position out of range gives
     * -1.
     */
    public int getPBConnectionIndexForDO(int theIndex) {
        if (theIndex >= 0 && theIndex < itsPBConnectionIndexes.size()) {
            return itsPBConnectionIndexes.get(theIndex);
        }
        return -1;
    }

   /**
    * Sets all images with the specific delta position, this is used if the default position
    * should be something else then 0,0. This is used to "draw" the shadow if any
    * @param theDeltaXPos The PosX of the object
    * @param theDeltaYPos The PosY of the object
    */
    public void setDeltaPos(int theDeltaXPos, int theDeltaYPos) {
        for (Image_Type anImageType: Image_Type.values()) {
            if (anImageType != Image_Type.OPEN) {
                ObjectImage anImage = getImage(anImageType);
                if (anImage != null) {
                    anImage.setDeltaXPos(theDeltaXPos);
                    anImage.setDeltaYPos(theDeltaYPos);
                }
            }
        }
    }

    public void moveDeltaPos(int theDeltaX, int theDeltaY) {
        int aNewDeltaX = getDeltaXPos() + theDeltaX;
        int aNewDeltaY = getDeltaYPos() + theDeltaY;
        for (Image_Type anImageType: Image_Type.values()) {
            if (anImageType != Image_Type.OPEN) {
                ObjectImage anImage = getImage(anImageType);
                if (anImage != null) {
                    anImage.setDeltaXPos(aNewDeltaX);
                    anImage.setDeltaYPos(aNewDeltaY);
                }
            }
        }
    }


    /**
     * Set the start delta pos, this is used to track the changes when the object is moved
     * @param theMoveDeltaXPos
     * @param theMoveDeltaYPos
     */
    public void setstartMoveDelta(int theMoveDeltaXPos, int theMoveDeltaYPos) {
        itsMoveDeltaXPos = theMoveDeltaXPos;
        itsMoveDeltaYPos = theMoveDeltaYPos;
    }

    /**
     * Gets the move X Delta, this is used when checking if the object is really moved.
     * @return the Delta Pos
     */
    public int getMoveDeltaXPos() {
        return itsMoveDeltaXPos;
    }

    /**
     * Gets the move Y Delta, this is used when checking if the object is really moved.
     * @return the Delta Pos
     */
    public int getMoveDeltaYPos() {
        return itsMoveDeltaYPos;
    }

    /**
     * Sets the node connected to the DrawableObject
     * @param theNode the node the object is connected to
     */
    public void setNode(TreeObjectNode theNode) {
        itsNode = theNode;
    }

    public TreeObjectNode getParentNode() {
        return itsNode;
    }

    /**
     * Returns if the object is attached to the parent object
     * @return true if Attached to the parentObject
     */
    public boolean isAttached() {
        return isAttached;
    }

    /**
     * Gets whether this object is visible in graph or not.
     * @return true if this object is visible in graph, false if it's not.
     */
    public boolean isVisibleInGraph() {
        return isVisibleInGraph;
    }

    /**
     * Sets whether this object is visible in graph or not.
     * @param theIsVisibleInGraph set to true if this object is visible in graph, false if it's not.
     */
    public void setVisibleInGraph(boolean theIsVisibleInGraph) {
        isVisibleInGraph = theIsVisibleInGraph;
    }

    /**
     * Gets the x position of the default image.
     * @return the x position.
     */
    public int getXPos() {
        // The position getters always read the DEFAULT image, so a DEFAULT image must be
        // registered or they throw NullPointerException.
        return itsImages.get(Image_Type.DEFAULT).getXPos();
    }

    /**
     * Getting the last saved x pos. Used to revert a change.
     * @return the x position.
     */
    public int getSavedXPos() {
        return itsImages.get(Image_Type.DEFAULT).getSavedXPos();
    }

    /**
     * Gets the y position of the default image.
     * @return the y position.
     */
    public int getYPos() {
        return itsImages.get(Image_Type.DEFAULT).getYPos();
    }

    /**
     * Getting the last saved Y pos. Used to revert a change.
     * @return the y position.
     */
    public int getSavedYPos() {
        return itsImages.get(Image_Type.DEFAULT).getSavedYPos();
    }


    public int getDeltaXPos() {
        return itsImages.get(Image_Type.DEFAULT).getDeltaXPos();
    }


    public int getDeltaYPos() {
        return itsImages.get(Image_Type.DEFAULT).getDeltaYPos();
    }


    /**
     * Width and height follow the current type, unlike the position getters, which use DEFAULT.
     */
    public int getWidth() {
        return itsImages.get(itsCurrentImageType).getWidth();
    }

    public int getWidth(Image_Type theImageType) {
        return itsImages.get(theImageType).getWidth();
    }
    /**
     * Gets the height of the current image.
     * @return the height.
     */
    public int getHeight() {
        ObjectImage anImage = itsImages.get(itsCurrentImageType);
        if (anImage == null) {
            itsImages.get(itsCurrentImageType).getHeight();
        }

        return itsImages.get(itsCurrentImageType).getHeight();
    }

    /**
     * Getting the last saved Height. Used to revert a change.
     * @return the height.
     */
    public int getSavedHeight() {
        return itsImages.get(Image_Type.DEFAULT).getSavedHeight();
    }

    /**
     * -1 marks a type with no registered image.
     */
    public int getMinHeight(DrawableObject.Image_Type theImageType) {
        if (itsImages.get(theImageType) != null) {
            return itsImages.get(theImageType).getMinHeight();
        }
        return -1;
    }

    /**
     * Gets the height of a specific image.
     * @return the height.
     */
    public int getHeight(Image_Type theImageType) {
        if (itsImages.get(theImageType) != null) {
            return itsImages.get(theImageType).getHeight();
        }
        return -1;
    }


    public void setImage(Image_Type theImageType, ObjectImage theImage) {
        itsImages.put(theImageType, theImage);
    }

    public void setImageColor(Image_Type theImage, Color theColor) {
        try {
            itsImages.get(theImage).setMainColor(theColor);
        } catch(Exception e) {
            // If the color should be set to some image unsupported (like GMerror)
        }
    }

    /**
    * Checks if the specified position is inside the image.
    * @param x the x position to check
    * @param y the y position to check
    * @return  null if the position is outside the image.
    *          If click was within the object, the object is returned
    */
    public DrawableObject getClickedObject(int x, int y) {
        // Hidden objects never report a hit.
        if (isVisibleInGraph) {
            if (itsImages.get(itsCurrentImageType).isClicked(x,y)) {
                return this;
            }
        }
        return null;
    }

    public DrawableObject getBigSquareClickedObject(int x, int y) {
        if (isVisibleInGraph) {
            if (itsImages.get(itsCurrentImageType).isBigSquareClicked(x, y)) {
                return this;
            }
        }
        return null;
    }

    public boolean isHandleClicked(int x, int y) {
        return itsImages.get(itsCurrentImageType).isHandleClicked(x,y);
    }

    /**
     * Checks if the object is inside a selection box.
     * @param theSelectionBoxRectangle the selection box rectangle
     * @return true if the object is inside the selection box and false if not
     */
    public boolean isObjectInsideSelectionBox(Rectangle theSelectionBoxRectangle) {
        // Position plus delta is where the object is drawn. The comparisons are strict, so an
        // object whose edge lies on the box edge is not selected.
        int anObjectX = getXPos() + getDeltaXPos();
        int anObjectWidth = getWidth();
        int anObjectY = getYPos() + getDeltaYPos();
        int anObjectHeight = getHeight();

        if (theSelectionBoxRectangle.x < anObjectX) {
            if ((theSelectionBoxRectangle.x + theSelectionBoxRectangle.width) > (anObjectX + anObjectWidth)) {
                if (theSelectionBoxRectangle.y < anObjectY) {
                    if ((theSelectionBoxRectangle.y + theSelectionBoxRectangle.height) > (anObjectY + anObjectHeight)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks if the is a hit on another object, if so it should pause and let the
     * other object take the events
     * @param anObject the other object
     * @return true if object is onTop, false if not
     */
    public boolean isOntop(DrawableObject anObject) {

        int aMovingX1Pos = getXPos() + getDeltaXPos();
        int aMovingX2Pos = aMovingX1Pos + getWidth();

        int aMovingY1Pos = getYPos() + getDeltaYPos() ;
        int aMovingY2Pos = aMovingY1Pos + getHeight();

        int aX1Pos = anObject.getXPos() + anObject.getDeltaXPos();
        int aX2Pos = aX1Pos + anObject.getWidth();

        int aY1Pos = anObject.getYPos() + anObject.getDeltaYPos();
        int aY2Pos = aY1Pos + anObject.getHeight();

        // The comparisons are inclusive, so rectangles that only touch count as on top. For
        // example, an object at x 0 to 80 and another at x 80 to 160 overlap in x.
        if (aMovingX1Pos <= aX2Pos) {
            if(aMovingX2Pos >= aX1Pos) {
                if(aMovingY2Pos >= aY1Pos) {
                    if (aMovingY1Pos <= aY2Pos) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public void resetGhostImagePos() {
        // move never shifts the ghosts, so this puts both back on the DEFAULT image's position.
        setImagePos(Image_Type.GHOST,
            getImage(Image_Type.DEFAULT).getXPos(),
            getImage(Image_Type.DEFAULT).getYPos());

        setImagePos(Image_Type.GHOST_STRECHED,
            getImage(Image_Type.DEFAULT).getXPos(),
            getImage(Image_Type.DEFAULT).getYPos());
    }

    public void setErrorState(boolean theErrorState) {
        hasError = theErrorState;
    }

    public boolean isOpen() {
        return getCurrentImageType().equals(Image_Type.OPEN);
    }

    public void setOpen() {
        setCurrentImageType(Image_Type.OPEN);
    }

    public void setSelected() {
        setCurrentImageType(Image_Type.SELECTED);
    }

    public void setDefault() {
        // While the error flag is set, the object keeps its current look. setSelected and
        // setInvalid are not blocked by the flag.
        if (!hasError) {
            setCurrentImageType(Image_Type.DEFAULT);
        }
    }

    public void setInvalid() {
        setCurrentImageType(Image_Type.INVALID);
    }

    public void setCurrentImageType(Image_Type theImageType) {
        // An unregistered type is ignored and the previous one kept. The code below still runs, so
        // an image must exist for whichever type is current.
        if (itsImages.containsKey(theImageType)) {
            itsCurrentImageType = theImageType;
        }
        // The stretch form then follows the image's own isStreched. A stretched image switches to
        // the _STRECHED type only if one is registered, otherwise it stays plain. A non-stretched
        // image drops back to the plain type.
        if (getImage(itsCurrentImageType).isStreched()) {
            if (itsImages.containsKey(itsCurrentImageType.getStreched())) {
                itsCurrentImageType = itsCurrentImageType.getStreched();
            }
        }
        else {
            itsCurrentImageType = itsCurrentImageType.getUnStreched();
        }
    }

    public ObjectImage getImage(Image_Type theImageType) {
        return itsImages.get(theImageType);
    }

    public Image_Type getCurrentImageType() {
        return itsCurrentImageType;
    }

    /** Draw the image */
    public void draw(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;

        if (!itsCurrentImageType.equals(Image_Type.SELECTED) && itsCurrentImageType.equals(Image_Type.INVALID)) {}
        if (!itsCurrentImageType.equals(Image_Type.SELECTED_STRECHED)
                && itsCurrentImageType.equals(Image_Type.INVALID_STRECHED)) {}
        drawImage(g2, itsCurrentImageType);
    }

    /**
     * Nothing is drawn while the object is hidden or when no image is registered for the type.
     */
    private void drawImage(Graphics2D g2, Image_Type theImageType) {
        ObjectImage anImage = getImage(theImageType);
        if (isVisibleInGraph && anImage != null) {
            anImage.draw(g2);
        }
    }

    private void setImagePos(Image_Type theImageType, int theXPos, int theYPos) {
        ObjectImage anImage = getImage(theImageType);

        if (anImage != null) {
            anImage.setXPos(theXPos);
            anImage.setYPos(theYPos);
        }
    }

    /**
     * Saves each image's state together with the current type, for restoreState and
     * restoreToPrevPos.
     */
    public void saveState() {
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);

            if (anImage != null) {
                anImage.saveState();
            }
        }
        itsOldImageType = getCurrentImageType();
    }

    public void restoreState() {
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);

            if (anImage != null) {
                anImage.restoreState();
            }
        }
        itsCurrentImageType = itsOldImageType;
    }


    /**
     * Like restoreState, but calls each image's restoreToPrevPos instead. The current type is
     * reverted the same way.
     */
    public void restoreToPrevPos() {
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);

            if (anImage != null) {
                anImage.restoreToPrevPos();
            }
        }
        itsCurrentImageType = itsOldImageType;
    }

    /**
     * used to setup the menu for the object, this is different for different objects while
     * different type of menues should be able to be drawn
     * @param theEvent the MouseEvenet Object
     */
    public abstract void setupMenu(MouseEvent theEvent);

    /**
     * Used to show the previus setuped menu
     * @param e the MouseEvent Object
     */
    public void showMenu(MouseEvent e) {
        // Does nothing until setupMenu has set itsMenu.
        if (itsMenu != null) {
            itsMenu.showMenu(e);
        }
    }
}
