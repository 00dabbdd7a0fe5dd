/*
 * Represents a drawable line between two connection points, with default, selected and invalid
 * images that are all given the same point list so each display state follows the same path. Hit
 * testing uses only the default image. The line keeps references to its two end points but does
 * not register itself with them; a ConnectionPoint records the line through its own
 * setConnectionLine. Lines are ordered by the id of the parent of their from point, and a line
 * counts as attached when the parent at either end is attached.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.component.image.ConnectionLineImage;
import se.ixtetia.wmultra.component.image.ConnectionLineInvalidImage;
import se.ixtetia.wmultra.component.image.ConnectionLineSelectedImage;

public class ConnectionLine extends DrawableObject implements Comparable {

    private boolean isConnectedToApplication = false;
    private ConnectionPoint itsFromConnectionPoint = null;
    private ConnectionPoint itsToConnectionPoint = null;

    public ConnectionLine() {
        super();
        // setLine, setDrawLine and getClickedObject cast these images back to ConnectionLineImage
        // and ConnectionLineSelectedImage, so any replacement must keep those types.
        setImage(DrawableObject.Image_Type.DEFAULT, new ConnectionLineImage());
        setImage(DrawableObject.Image_Type.SELECTED, new ConnectionLineSelectedImage());
        setImage(DrawableObject.Image_Type.INVALID, new ConnectionLineInvalidImage());
    }

    public void update() {
    }

    /**
     * Fetches the shared connection menu only on the first call, but re-enables DELETE on every
     * call; it does not display the menu, which showMenu does.
     */
    public void setupMenu(MouseEvent theEvent) {
        if (itsMenu == null) {
            itsMenu = MenuController.INSTANCE.getMenu("CONNECTIONMENU");
        }
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    public void showMenu(MouseEvent e) {
        // showMenu does nothing until setupMenu has fetched a menu.
        if (itsMenu != null) {
            itsMenu.showMenu(e);
        }
    }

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
     * After this the default and selected images are null, so setLine, setDrawLine and
     * getClickedObject must not be called on the line again.
     */
    public void clear() {
        setImage(DrawableObject.Image_Type.DEFAULT, null);
        setImage(DrawableObject.Image_Type.SELECTED, null);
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
     * The same list is handed to all three images, so later changes to the list show in every
     * state.
     */
    public void setLine(List theLine) {
        ConnectionLineImage anImage = (ConnectionLineImage) getImage(DrawableObject.Image_Type.DEFAULT);
        anImage.setLine(theLine);
        ConnectionLineImage anInvalidImage = (ConnectionLineImage) getImage(DrawableObject.Image_Type.INVALID);
        anInvalidImage.setLine(theLine);            
        ConnectionLineSelectedImage aSelectedImage = (ConnectionLineSelectedImage) getImage(DrawableObject.Image_Type.SELECTED);
        aSelectedImage.setLine(theLine);        
    }

    public void setDrawLine(List theLine) {
        ConnectionLineImage anImage = (ConnectionLineImage) getImage(DrawableObject.Image_Type.DEFAULT);
        anImage.setLine(theLine);
        ConnectionLineImage anInvalidImage = (ConnectionLineImage) getImage(DrawableObject.Image_Type.INVALID);
        anInvalidImage.setLine(theLine);
        ConnectionLineSelectedImage aSelectedImage = (ConnectionLineSelectedImage) getImage(DrawableObject.Image_Type.SELECTED);
        aSelectedImage.setLine(theLine);
    }

    /**
     * Returns this line when the point lies on the default image, otherwise null.
     */
    public DrawableObject getClickedObject(int x, int y) {
        ConnectionLineImage anImage = (ConnectionLineImage) getImage(DrawableObject.Image_Type.DEFAULT);
        if (anImage.isInside(x, y)) {
            return this;
        }
        return null;
    }

    /**
     * Unregisters only from the from point, which must be non-null here; the to point keeps its
     * reference.
     */
    public void removeReferences() {
        itsFromConnectionPoint.removeConnectionLine(this);
    }

    /**
     * Orders by the id of the from point's parent, using -1 for this line and -2 for the other
     * when a from point is missing; for example, ids 5 and 3 give 2, and two lines without from
     * points give 1. Non-ConnectionLine arguments always give -1.
     */
    public int compareTo(Object theOtherLine) {
        if (theOtherLine instanceof ConnectionLine) {
            int aCurrentLineId1 = -1;
            int aCurrentLineId2 = -2;
            ConnectionPoint aCP = getFromConnectionPoint();
            if (aCP != null) {
                aCurrentLineId1 = aCP.getConnectionParent().getId();
            }
            ConnectionPoint aCP2 = ((ConnectionLine) theOtherLine).getFromConnectionPoint();
            if (aCP2 != null) {
                aCurrentLineId2 = aCP2.getConnectionParent().getId();
            }
            return (aCurrentLineId1 - aCurrentLineId2);
        }
        return -1;
    }

    /**
     * Ends that are null are skipped, so a line with no end points gives false.
     */
    public boolean memberOfAAttachedConnection(){
        if (itsFromConnectionPoint!=null){
            if (itsFromConnectionPoint.getConnectionParent().isAttached()) return true;
        }
        if (itsToConnectionPoint!=null){
            if (itsToConnectionPoint.getConnectionParent().isAttached()) return true;
        }
        return false;
    }
}
