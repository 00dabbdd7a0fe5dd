/*
 * Models a connection port on an IOObject: it builds digital or analog default, selected and
 * invalid images placed at the parent's position plus a relative offset and labelled from its
 * IOConnection. It keeps the connection lines attached to it, without duplicates, and exposes
 * channel data, a visited flag and an attached check that asks each of its lines. Two inner
 * comparators order points by looking up each point's tree node through ObjectModel and reading
 * the position of that node's first object.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.component.image.AnalogConnectionPointImage;
import se.ixtetia.wmultra.component.image.AnalogConnectionPointInvalidImage;
import se.ixtetia.wmultra.component.image.AnalogConnectionPointSelectedImage;
import se.ixtetia.wmultra.component.image.DigitalConnectionPointImage;
import se.ixtetia.wmultra.component.image.DigitalConnectionPointInvalidImage;
import se.ixtetia.wmultra.component.image.DigitalConnectionPointSelectedImage;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class ConnectionPoint extends DrawableObject {

    private DrawableObject itsParentObject = null;
    /**
     * Returned directly by getConnectionLines, so callers that change the returned list change
     * this point's lines.
     */
    private List<ConnectionLine> itsConnectionLines = new ArrayList();
    private IOConnection itsIOConnection = null;
    /**
     * Only setVisited changes this flag; nothing in this class clears it, so any traversal that
     * sets it must reset it itself.
     */
    private boolean isVisited = false;
    private int itsSortingPos = 0;
    private int itsChannelIndex;
    /**
     * Null until setChannelIdentifier is called; both comparators pass it to ObjectModel to find
     * this point's tree node.
     */
    private String itsChannelIdentifier;

    /**
     * The parent's default image must already exist, because its position is copied into all three
     * images; any connection type other than DIGITAL gets the analog images.
     */
    public ConnectionPoint(IOObject theParent, IOConnection theIOConnection,
            int theRelativeXPos, int theRelativeYPos) {
        itsParentObject = theParent;
        itsIOConnection = theIOConnection;
        AbstractImage anImage;
        AbstractImage aSelectedImage;
        AbstractImage anInvalidImage;
        if (itsIOConnection.getType() == IOConnection.ConnectionType.DIGITAL) {
            anImage = new DigitalConnectionPointImage();
            aSelectedImage = new DigitalConnectionPointSelectedImage();
            anInvalidImage = new DigitalConnectionPointInvalidImage();
        } else {
            anImage = new AnalogConnectionPointImage();
            aSelectedImage = new AnalogConnectionPointSelectedImage();
            anInvalidImage = new AnalogConnectionPointInvalidImage();
        }

        // Each image stores the parent's absolute position plus the relative offset; with the
        // parent at (100, 50) and offset (77, 37), the point lies at (177, 87). Positions are
        // copied once here.
        setImage(DrawableObject.Image_Type.DEFAULT, anImage);
        anImage.setXPos(itsParentObject.getImage(DrawableObject.Image_Type.DEFAULT).getXPos());
        anImage.setYPos(itsParentObject.getImage(DrawableObject.Image_Type.DEFAULT).getYPos());
        anImage.setDeltaYPos(theRelativeYPos);
        anImage.setDeltaXPos(theRelativeXPos);
        anImage.setImageText(theIOConnection.itsLabel);
        anImage.setFontSize(theIOConnection.itsTextSize);
        anImage.setTextXOffset(theIOConnection.itsLabelXOffset);
        anImage.setTextYOffset(theIOConnection.itsLabelYOffset);

        setImage(DrawableObject.Image_Type.SELECTED, aSelectedImage);
        aSelectedImage.setXPos(itsParentObject.getImage(DrawableObject.Image_Type.DEFAULT).getXPos());
        aSelectedImage.setYPos(itsParentObject.getImage(DrawableObject.Image_Type.DEFAULT).getYPos());
        aSelectedImage.setDeltaYPos(theRelativeYPos);
        aSelectedImage.setDeltaXPos(theRelativeXPos);
        aSelectedImage.setImageText(theIOConnection.itsLabel);
        aSelectedImage.setFontSize(theIOConnection.itsTextSize);
        aSelectedImage.setTextXOffset(theIOConnection.itsLabelXOffset);
        aSelectedImage.setTextYOffset(theIOConnection.itsLabelYOffset);

        setImage(DrawableObject.Image_Type.INVALID, anInvalidImage);
        anInvalidImage.setXPos(itsParentObject.getImage(DrawableObject.Image_Type.DEFAULT).getXPos());
        anInvalidImage.setYPos(itsParentObject.getImage(DrawableObject.Image_Type.DEFAULT).getYPos());
        anInvalidImage.setDeltaYPos(theRelativeYPos);
        anInvalidImage.setDeltaXPos(theRelativeXPos);
        anInvalidImage.setImageText(theIOConnection.itsLabel);
        anInvalidImage.setFontSize(theIOConnection.itsTextSize);
        anInvalidImage.setTextXOffset(theIOConnection.itsLabelXOffset);
        anInvalidImage.setTextYOffset(theIOConnection.itsLabelYOffset);

    }

    public void update() {
        // Do nothing
    }

    public void setupMenu(MouseEvent e) {
        // Do nothing
    }

    public IOConnection getIOConnection() {
        return itsIOConnection;
    }

    public DrawableObject getConnectionParent() {
        return itsParentObject;
    }

    public boolean isInput() {
        // The constructor only accepts an IOObject parent, so this cast holds for points built
        // here.
        return ((IOObject) itsParentObject).isInput(this);
    }

    public boolean isOutput() {
        return ((IOObject) itsParentObject).isOutput(this);
    }

    public void setConnectionLine(ConnectionLine theConnectionLine) {
        theConnectionLine.getParentNode();
        // Uses equals on the list, so adding the same line twice keeps a single entry.
        if (!itsConnectionLines.contains(theConnectionLine)) {
            itsConnectionLines.add(theConnectionLine);
        }
    }

    public boolean hasConnection() {
        return itsConnectionLines.size() > 0;
    }

    /**
     * Clears each line's images and end points but leaves the lines in this point's list;
     * removeConnectionLines empties the list without touching the lines.
     */
    public void clearConnectionLines() {
        for (ConnectionLine aConnectionLine : itsConnectionLines) {
            aConnectionLine.clear();
        }
    }

    public void removeConnectionLines() {
        itsConnectionLines.clear();
    }

    public void removeConnectionLine(ConnectionLine theConnectionLine) {
        itsConnectionLines.remove(theConnectionLine);
    }

    /**
     * Gives only the first line in the list, or null when the point has none.
     */
    public ConnectionLine getConnectionLine() {
        if (itsConnectionLines.size() > 0) {
            return itsConnectionLines.get(0);
        }
        return null;
    }

    public List<ConnectionLine> getConnectionLines() {
        return itsConnectionLines;
    }

 
    public String toString() {
        // Reports the absolute position as "x:y", e.g. "177:87" for position (100, 50) with offset
        // (77, 37).
        return (getXPos() + getDeltaXPos()) + ":" + (getYPos() + getDeltaYPos());
    }

    public void setChannelIndex(int theIndex) {
        itsChannelIndex = theIndex;
    }

    public void setChannelIdentifier(String theIdentifier) {
        itsChannelIdentifier = theIdentifier;
    }

    public int getChannelIndex() {
        return itsChannelIndex;
    }

    public String getChannelIdentifier() {
        return itsChannelIdentifier;
    }

    public void setVisited(boolean isVisited) {
        this.isVisited = isVisited;
    }

    public boolean isVisited() {
        return isVisited;
    }

    /**
     * False when the point has no lines; otherwise true as soon as any line has an end whose
     * parent is attached.
     */
    public boolean memberOfAAttachedConnection(){
        for (ConnectionLine aConnectionLine : this.getConnectionLines()) {
            if (aConnectionLine.memberOfAAttachedConnection()) return true;
        }
        return false;
    }

    public int getSortingPos() {
        return itsSortingPos;
    }

    /**
     * Non-static inner class, so it needs an enclosing ConnectionPoint instance to be created; it
     * reads the private fields of both compared points.
     */
    public class ConnectionPointXPosComparator implements Comparator<ConnectionPoint> {

        private final String itsType;

        public ConnectionPointXPosComparator(final String theType) {
            itsType = theType;
        }

        // Orders by X position, only when the Y positions are equal
        public int compare(ConnectionPoint o1, ConnectionPoint o2) {
            // Each point must resolve to a node with at least one object, or the calls below fail
            // with a NullPointerException.
            TreeObjectNode aNode1 = ObjectModel.INSTANCE.getNodeByIdentifier(o1.itsParentObject.itsNode, o1.itsChannelIdentifier, itsType);
            TreeObjectNode aNode2 = ObjectModel.INSTANCE.getNodeByIdentifier(o2.itsParentObject.itsNode, o2.itsChannelIdentifier, itsType);
            int anO1YPos = aNode1.getObject(0).getImage(DrawableObject.Image_Type.DEFAULT).getYPos();
            int anO2YPos = aNode2.getObject(0).getImage(DrawableObject.Image_Type.DEFAULT).getYPos();
            int anO1XPos = aNode1.getObject(0).getImage(DrawableObject.Image_Type.DEFAULT).getXPos();
            int anO2XPos = aNode2.getObject(0).getImage(DrawableObject.Image_Type.DEFAULT).getXPos();
            // With Y 10 and 10 and X 5 and 8 this gives -1; with Y 10 and 20 it gives 0 whatever
            // the X values. Unlike the Y comparator, it reads positions without the deltas.
            if (anO1YPos == anO2YPos) {
                if (anO1XPos > anO2XPos) {
                    return 1;
                } else if (anO1XPos < anO2XPos) {
                    return -1;
                }
            }
            return 0;
        }
    }

    public class ConnectionPointYPosComparator implements Comparator<ConnectionPoint> {

        private final String itsType;

        public ConnectionPointYPosComparator(final String theType) {
            itsType = theType;
        }

        // Compares the Y position of two ConnectionPoint objects
        public int compare(ConnectionPoint o1, ConnectionPoint o2) {
            TreeObjectNode aNode1 = ObjectModel.INSTANCE.getNodeByIdentifier(o1.itsParentObject.itsNode, o1.itsChannelIdentifier, itsType);
            TreeObjectNode aNode2 = ObjectModel.INSTANCE.getNodeByIdentifier(o2.itsParentObject.itsNode, o2.itsChannelIdentifier, itsType);
            ObjectImage anImage1 = aNode1.getObject(0).getImage(DrawableObject.Image_Type.DEFAULT);
            ObjectImage anImage2 = aNode2.getObject(0).getImage(DrawableObject.Image_Type.DEFAULT);
            // Adds the delta, so with both images at Y 50 and deltas 37 and 10, the positions are
            // 87 and 60 and the result is 1.
            int anO1YPos = anImage1.getYPos() + anImage1.getDeltaYPos();
            int anO2YPos = anImage2.getYPos() + anImage2.getDeltaYPos();
            if (anO1YPos > anO2YPos) {
                return 1;
            } else if (anO1YPos < anO2YPos) {
                return -1;
            }
            return 0;
        }
    }
}
