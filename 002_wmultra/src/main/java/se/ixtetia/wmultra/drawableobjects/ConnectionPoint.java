/*
 * Models one input or output socket on an IOObject, holding its parent object, the IOConnection
 * that describes it and every ConnectionLine attached to it. The constructor picks digital or
 * analog images by the connection type. It positions all three state images from the parent's
 * default image and a relative offset, and labels them from the IOConnection. ConnectionLine reads
 * the parent, channel index and input/output role back from here, and memberOfAAttachedConnection
 * asks each attached line in turn.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.component.image.AnalogConnectionPointImage;
import se.ixtetia.wmultra.component.image.AnalogConnectionPointInvalidImage;
import se.ixtetia.wmultra.component.image.AnalogConnectionPointSelectedImage;
import se.ixtetia.wmultra.component.image.DigitalConnectionPointImage;
import se.ixtetia.wmultra.component.image.DigitalConnectionPointInvalidImage;
import se.ixtetia.wmultra.component.image.DigitalConnectionPointSelectedImage;

public class ConnectionPoint extends DrawableObject {

    private DrawableObject itsParentObject = null;
    private List<ConnectionLine> itsConnectionLines = new ArrayList<ConnectionLine>();
    private IOConnection itsIOConnection = null;
    private boolean isVisited = false;
    private int itsSortingPos = 0;
    /**
     * Set from outside; ConnectionLine.compareTo uses it to order lines whose source is an
     * Application.
     */
    private int itsChannelIndex;
    private String itsChannelIdentifier;

    /**
     * Reads the parent's DEFAULT image position, so the parent must have its default image set
     * before any of its points are built. All three images receive the same base position,
     * offsets, label, font size and label offsets and differ only by state. For example, offsets
     * (77, 37) become each image's delta X and Y.
     */
    public ConnectionPoint(IOObject theParent, IOConnection theIOConnection, int theRelativeXPos, int theRelativeYPos) {
        itsParentObject = theParent;
        itsIOConnection = theIOConnection;

        AbstractImage anImage;
        AbstractImage aSelectedImage;
        AbstractImage anInvalidImage;

        // Any type other than DIGITAL gets the analog image set.
        if (itsIOConnection.getType() == IOConnection.ConnectionType.DIGITAL) {
            anImage = new DigitalConnectionPointImage();
            aSelectedImage = new DigitalConnectionPointSelectedImage();
            anInvalidImage = new DigitalConnectionPointInvalidImage();
        } else {
            anImage = new AnalogConnectionPointImage();
            aSelectedImage = new AnalogConnectionPointSelectedImage();
            anInvalidImage = new AnalogConnectionPointInvalidImage();
        }

        setImage(Image_Type.DEFAULT, anImage);
        anImage.setXPos(itsParentObject.getImage(Image_Type.DEFAULT).getXPos());
        anImage.setYPos(itsParentObject.getImage(Image_Type.DEFAULT).getYPos());
        anImage.setDeltaYPos(theRelativeYPos);
        anImage.setDeltaXPos(theRelativeXPos);
        anImage.setImageText(theIOConnection.itsLabel);
        anImage.setFontSize(theIOConnection.itsTextSize);
        anImage.setTextXOffset(theIOConnection.itsLabelXOffset);
        anImage.setTextYOffset(theIOConnection.itsLabelYOffset);

        setImage(Image_Type.SELECTED, aSelectedImage);
        aSelectedImage.setXPos(itsParentObject.getImage(Image_Type.DEFAULT).getXPos());
        aSelectedImage.setYPos(itsParentObject.getImage(Image_Type.DEFAULT).getYPos());
        aSelectedImage.setDeltaYPos(theRelativeYPos);
        aSelectedImage.setDeltaXPos(theRelativeXPos);
        aSelectedImage.setImageText(theIOConnection.itsLabel);
        aSelectedImage.setFontSize(theIOConnection.itsTextSize);
        aSelectedImage.setTextXOffset(theIOConnection.itsLabelXOffset);
        aSelectedImage.setTextYOffset(theIOConnection.itsLabelYOffset);

        setImage(Image_Type.INVALID, anInvalidImage);
        anInvalidImage.setXPos(itsParentObject.getImage(Image_Type.DEFAULT).getXPos());
        anInvalidImage.setYPos(itsParentObject.getImage(Image_Type.DEFAULT).getYPos());
        anInvalidImage.setDeltaYPos(theRelativeYPos);
        anInvalidImage.setDeltaXPos(theRelativeXPos);
        anInvalidImage.setImageText(theIOConnection.itsLabel);
        anInvalidImage.setFontSize(theIOConnection.itsTextSize);
        anInvalidImage.setTextXOffset(theIOConnection.itsLabelXOffset);
        anInvalidImage.setTextYOffset(theIOConnection.itsLabelYOffset);
    }

    @Override
    public void update() {

    }

    //*** Menu interaction ** Begin
    @Override
    public void setupMenu(MouseEvent e) {

    }

    //*** Menu interaction ** End
    public IOConnection getIOConnection() {
        return itsIOConnection;
    }

    public DrawableObject getConnectionParent() {
        return itsParentObject;
    }

    /**
     * The cast holds because the constructor only accepts an IOObject parent; the parent decides
     * whether this point is among its inputs.
     */
    public boolean isInput() {
        return ((IOObject) itsParentObject).isInput(this);
    }

    public boolean isOutput() {
        return ((IOObject) itsParentObject).isOutput(this);
    }

    /**
     * Calling this twice with the same line leaves a single entry, as decided by the list's
     * contains check.
     */
    public void setConnectionLine(ConnectionLine theConnectionLine) {
        theConnectionLine.getParentNode();
        if (!itsConnectionLines.contains(theConnectionLine)) {
            itsConnectionLines.add(theConnectionLine);
        }
    }

    public boolean hasConnection() {
        return itsConnectionLines.size() > 0;
    }

    /**
     * Clears each line's images and endpoints but keeps the lines in this list;
     * removeConnectionLines is the call that empties the list.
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
     * Returns only the first attached line, or null when there are none; points with several lines
     * need getConnectionLines.
     */
    public ConnectionLine getConnectionLine() {
        if (itsConnectionLines.size() > 0) {
            return itsConnectionLines.get(0);
        }
        return null;
    }

    /**
     * Returns the live list, so a caller's changes alter this point's connections directly.
     */
    public List<ConnectionLine> getConnectionLines() {
        return itsConnectionLines;
    }

    @Override
    public String toString() {
        // The two ints are added before ":" is appended: x 10 with delta 77 and y 5 with delta 37
        // give "87:42".
        return getXPos() + getDeltaXPos() + ":" + (getYPos() + getDeltaYPos());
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
     * Stops at the first line that reports an attached endpoint; a point with no lines gives
     * false.
     */
    public boolean memberOfAAttachedConnection() {
        for (ConnectionLine aConnectionLine : itsConnectionLines) {
            if (aConnectionLine.memberOfAAttachedConnection()) {
                return true;
            }
        }
        return false;
    }

    public int getSortingPos() {
        return itsSortingPos;
    }

    public int getNumOfConnectionLies() {
        return itsConnectionLines.size();
    }

}
