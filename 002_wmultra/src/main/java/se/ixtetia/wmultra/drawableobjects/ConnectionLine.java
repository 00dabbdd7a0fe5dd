/*
 * Represents a drawn link between two connection points. It records its from and to
 * ConnectionPoint and carries three images (default, selected and invalid), and setDrawLine gives
 * all three the same routed path. It answers hit tests through the default image's shape.
 * compareTo orders lines by the source they start from, using the channel index when that source
 * belongs to an Application and the parent object's id otherwise. memberOfAAttachedConnection lets
 * ConnectionPoint ask whether either end of the line sits on an attached object.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.component.image.ConnectionLineImage;
import se.ixtetia.wmultra.component.image.ConnectionLineInvalidImage;
import se.ixtetia.wmultra.component.image.ConnectionLineSelectedImage;
import se.ixtetia.wmultra.util.AStarNode;

public class ConnectionLine extends DrawableObject implements Comparable {

    /**
     * Flag kept for callers; nothing in this class reads it except its getter.
     */
    private boolean isConnectedToApplication = false;
    private ConnectionPoint itsFromConnectionPoint = null;
    private ConnectionPoint itsToConnectionPoint = null;

    public ConnectionLine() {
        setImage(Image_Type.DEFAULT, new ConnectionLineImage());
        setImage(Image_Type.SELECTED, new ConnectionLineSelectedImage());
        setImage(Image_Type.INVALID, new ConnectionLineInvalidImage());
    }

    @Override
    public void update() {

    }

    //*** Menu interaction ** Begin
    @Override
    public void setupMenu(MouseEvent theEvent) {
        // Fetched lazily on first use and kept for later calls; showMenu does nothing until this
        // has run once.
        if (itsMenu == null) {
            itsMenu = MenuController.INSTANCE.getMenu("CONNECTIONMENU");
        }
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void showMenu(MouseEvent e) {
        if (itsMenu != null) {
            itsMenu.showMenu(e);
        }
    }

    //*** Menu interaction ** End
    public void setConnectionPoints(ConnectionPoint theFromConnectionPoint, ConnectionPoint theToConnectionPoint) {
        itsFromConnectionPoint = theFromConnectionPoint;
        itsToConnectionPoint = theToConnectionPoint;
    }

    public void setConnectedToApplication(boolean isConnected) {
        isConnectedToApplication = isConnected;
    }

    public boolean isConnectedToApplication() {
        return isConnectedToApplication;
    }

    /**
     * Nulls the default and selected images and both endpoints; the invalid image is left in
     * place.
     */
    public void clear() {
        setImage(Image_Type.DEFAULT, null);
        setImage(Image_Type.SELECTED, null);
        itsFromConnectionPoint = null;
        itsToConnectionPoint = null;
    }

    public ConnectionPoint getFromConnectionPoint() {
        return itsFromConnectionPoint;
    }

    public ConnectionPoint getToConnectionPoint() {
        return itsToConnectionPoint;
    }

    /**
     * The same node list goes to all three images, so whichever state is drawn follows one path;
     * each image slot must already be set, as the constructor does.
     */
    public void setDrawLine(List<AStarNode> theLine) {
        ConnectionLineImage anImage = (ConnectionLineImage) getImage(Image_Type.DEFAULT);
        anImage.setLine(theLine);

        ConnectionLineImage anInvalidImage = (ConnectionLineImage) getImage(Image_Type.INVALID);
        anInvalidImage.setLine(theLine);

        ConnectionLineSelectedImage aSelectedImage = (ConnectionLineSelectedImage) getImage(Image_Type.SELECTED);
        aSelectedImage.setLine(theLine);

    }

    /**
     * Hit testing uses only the default image's shape, so the clickable area is the same whatever
     * state the line is drawn in.
     */
    @Override
    public DrawableObject getClickedObject(int x, int y) {
        ConnectionLineImage anImage = (ConnectionLineImage) getImage(Image_Type.DEFAULT);
        if (anImage.isInside(x, y)) {
            return this;
        }
        return null;
    }

    /**
     * Only the from-point's list is updated; the to-point keeps its reference to this line.
     */
    public void removeReferences() {
        itsFromConnectionPoint.removeConnectionLine(this);
    }



    /**
     * Each side starts from its own sentinel (-1 and -2) for a line without a from-point. It then
     * takes the channel index if the from-point's parent is an Application, or otherwise that
     * parent's id, and returns the difference. Example: a line from channel 3 of an Application
     * against a line from an object with id 7 gives 3 - 7 = -4, so the first sorts earlier.
     * Anything that is not a ConnectionLine gets -1.
     */
    @Override
    public int compareTo(Object theOtherLine) {
        if (theOtherLine instanceof ConnectionLine) {
            int aCurrentLineId1 = -1;
            int aCurrentLineId2 = -2;

            ConnectionPoint aCP = getFromConnectionPoint();
            if (aCP != null) {
                DrawableObject aDO = aCP.getConnectionParent();
                if (aDO instanceof Application) {
                    aCurrentLineId1 = aCP.getChannelIndex();
                } else {
                    aCurrentLineId1 = aCP.getConnectionParent().getId();
                }
            }
            ConnectionPoint aCP2 = ((ConnectionLine) theOtherLine).getFromConnectionPoint();
            if (aCP2 != null) {
                DrawableObject aDO2 = aCP2.getConnectionParent();
                if (aDO2 instanceof Application) {
                    aCurrentLineId2 = aCP2.getChannelIndex();
                } else {
                    aCurrentLineId2 = aCP2.getConnectionParent().getId();
                }
            }

            return aCurrentLineId1 - aCurrentLineId2;

        }

        return -1;
    }

    /**
     * True when the parent of either endpoint reports isAttached; a missing endpoint counts as not
     * attached.
     */
    public boolean memberOfAAttachedConnection() {
        if (itsFromConnectionPoint != null && itsFromConnectionPoint.getConnectionParent().isAttached()) {
            return true;
        }
        return (itsToConnectionPoint != null && itsToConnectionPoint.getConnectionParent().isAttached());
    }

}
