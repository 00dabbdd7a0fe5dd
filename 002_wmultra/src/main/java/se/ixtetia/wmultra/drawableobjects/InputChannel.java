/*
 * Draws a source channel on the diagram: an object with no input, one analog output OUT1, and four
 * IOIn images keyed by image type. The constructor sets those images and the output point. update
 * then copies the ChannelNode's name, result-value flag, alarm, log and MO-active state into the
 * images. Once the node has a parent, update also sets the dialog parameters and the OUT1
 * expression. getConnectedNode follows OUT1 to whatever is wired to it, and detach restores the
 * free-standing size and the point's offset.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.IOIn.IOInGhostImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInInvalidImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInSelectedImage;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * InputChannel class
 */
public class InputChannel extends IOObject {

    public InputChannel() {
        setImage(Image_Type.DEFAULT, new IOInImage());
        setImage(Image_Type.SELECTED, new IOInSelectedImage());
        setImage(Image_Type.INVALID, new IOInInvalidImage());
        setImage(Image_Type.GHOST, new IOInGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("ioIcon.png"));
        // The output has to be created here because getConnectedNode and detach both start from
        // output point 0.
        addOutput();
    }

    @Override
    public void update() {        
        this.setTextToImages(itsNode.getName());
        // Only these three images get the result-value flag; the INVALID image is left as it was.
        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());

        TreeObjectNode aParentNode = itsNode.getParent();
        // With no parent there is no AppIndex, so the dialog parameters and the OUT1 expression
        // are left unchanged.
        if (aParentNode != null) {
            int aParentIndex = aParentNode.getIndex();
            itsNode.setDialogParams("AppIndex:"+aParentIndex);
            addExpression("OUT1", itsNode.getIdentifier());
            // This second call carries the index, AppIndex and name; for example, index 3 under a
            // parent at index 1 with name T1 gives "i:3,AppIndex:1,Name:T1".
            itsNode.setDialogParams("i:"+itsNode.getIndex()+",AppIndex:"+aParentIndex+",Name:"+itsNode.getName());
        }

        // These casts require the node behind this object to be a ChannelNode; any other node type
        // throws ClassCastException.
        setHasAlarmInImages(((ChannelNode)itsNode).hasAlarm());
        setHasLogInImages(((ChannelNode)itsNode).hasLog());
        this.isMOActive(((ChannelNode)itsNode).isMOActive());       
    }

    @Override
    public final void setupMenu(MouseEvent theEvent) {
        super.setupMenu(theEvent);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("ALARM", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void addInput() {
        // no input
    }

    @Override
    public void addOutput() {
        // Output point 0 sits at offset (77, 37), and detach moves it back to this same offset.
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.ANALOG, false), 77, 37), true);
    }

    public void setHasAlarmInImages(boolean hasAlarm) {
        // Visits every image type; instanceof is false for null, so unset slots and non-IOIn
        // images are skipped.
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage instanceof IOInImage) {
                ((IOInImage) anImage).hasAlarm(hasAlarm);
            }
        }
    }

    public void setHasLogInImages(boolean hasLog) {
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage instanceof IOInImage) {
                ((IOInImage) anImage).hasLog(hasLog);
            }
        }
    }

    @Override
    public TreeObjectNode getConnectedNode() {
        // Walks from OUT1 to its line, then to the line's far end, that end's owning object and
        // its parent node, returning null as soon as any link is missing.
        ConnectionPoint connectionPoint = this.getOutputPoint(0);
        if (connectionPoint == null) {
            return null;
        }

        ConnectionLine connectionLine = connectionPoint.getConnectionLine();
        if (connectionLine == null) {
            return null;
        }

        ConnectionPoint connectionPoint2 = connectionLine.getToConnectionPoint();
        if (connectionPoint2 == null) {
            return null;
        }

        DrawableObject parentDO = connectionPoint2.getConnectionParent();

        if (parentDO == null) {
            return null;
        }

        TreeObjectNode parentNode = parentDO.getParentNode();
        if (parentNode == null) {
            return null;
        }

        return parentNode;
    }

    @Override
    public void detach() {
        // Acts only when output point 0 exists. It clears the attached flag, resets the offset to
        // (40, 20) and the height to 40, and puts the point back at (77, 37), visible.
        ConnectionPoint aCP = getOutputPoint(0);
        if (aCP != null) {
            this.setAttached(false);
            this.setDeltaPos(40, 20);
            this.setHeight(40);
            aCP.setDeltaPos(77, 37);
            aCP.setVisibleInGraph(true);
        }
    }
}
