/*
 * Draws an input channel as a graph object with a single analog output point, "OUT1", and keeps
 * its images in step with a tree node. The constructor registers four image states, then the icon,
 * then the output, so setSymbolImage finds images to write to. Once setNode has supplied the node,
 * update copies the node's name, result-value flag, dialog parameters and alarm and log flags into
 * the images. getConnectedNode follows the output's line to the node at its far end. detach turns
 * an attached channel back into a free one.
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

public class InputChannel extends IOObject {

    public InputChannel() {
       setImage(DrawableObject.Image_Type.DEFAULT,
           new IOInImage());
       setImage(DrawableObject.Image_Type.SELECTED,
           new IOInSelectedImage());
       setImage(DrawableObject.Image_Type.INVALID,
           new IOInInvalidImage());
       setImage(DrawableObject.Image_Type.GHOST,
           new IOInGhostImage());

        setSymbolImage(IconLoader.loadBufferedImage("ioIcon.png"));

        addOutput();
    }

    /**
     * itsNode is dereferenced at once and later cast to ChannelNode, so setNode must have been
     * given a ChannelNode before this runs.
     */
    public void update() {
        setTextToImages(itsNode.getName());
        // The INVALID image is not given the result-value flag.
        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());

        TreeObjectNode aParentNode = (TreeObjectNode)itsNode.getParent();
        // A node without a parent gets neither dialog parameters nor the OUT1 expression.
        if (aParentNode != null) {
            int aParentIndex = aParentNode.getIndex();
            // This short form is in place while addExpression runs and is then replaced, e.g.
            // index 5, parent index 2, name T1 gives "i:5,AppIndex:2,Name:T1".
            itsNode.setDialogParams("AppIndex:" + aParentIndex);
            addExpression("OUT1", itsNode.getIdentifier());
            itsNode.setDialogParams("i:" + itsNode.getIndex() + ",AppIndex:" + aParentIndex + ",Name:" + itsNode.getName());
        }

        setHasAlarmInImages(((ChannelNode)itsNode).hasAlarm());
        setHasLogInImages(((ChannelNode)itsNode).hasLog());
    }

    public final void setupMenu(MouseEvent theEvent) {
        super.setupMenu(theEvent);

        // itsMenu is dereferenced without a check, so it must be set once super.setupMenu returns.
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("ALARM", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }


    public void setHasAlarmInImages(boolean hasAlarm) {
        for (DrawableObject.Image_Type anImageType: DrawableObject.Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            // A null slot fails instanceof and is skipped, so only registered images of this type
            // get the flag.
            if (anImage instanceof IOInImage) {
               ((IOInImage)anImage).hasAlarm(hasAlarm);
            }
        }
    }

    public void setHasLogInImages(boolean hasLog) {
        for (DrawableObject.Image_Type anImageType: DrawableObject.Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage instanceof IOInImage) {
               ((IOInImage)anImage).hasLog(hasLog);
            }
        }
    }

    public void addInput() {}

    /**
     * The offsets 77, 37 are restored by detach when the point is shown again.
     */
    public void addOutput() {
        addOutput(new ConnectionPoint(this,
            new Output("OUT1", IOConnection.ConnectionType.ANALOG, false) , 77, 37), true);
    }


    /**
     * Finds (if any) and returns the node connected to this object
     *
     * @return null or the node
     */
    public TreeObjectNode getConnectedNode() {
        // Any broken link in the chain, output point to line to target point to its object to that
        // object's node, yields null.
        ConnectionPoint connectionPoint = getOutputPoint(0);
        if (connectionPoint == null) {
            return null;
        }

        ConnectionLine connectionLine = connectionPoint.getConnectionLine();
        if (connectionLine == null) {
            return null;
        }
        ConnectionPoint  connectionPoint2 = connectionLine.getToConnectionPoint();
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

    public void detach() {
        ConnectionPoint aCP = getOutputPoint(0);

        // With no output point, the object stays attached and unchanged.
        if (aCP != null) {
            // Each step below applies to every image except where DrawableObject excludes OPEN, so
            // all states resize and shift together.
            setAttached(false);
            setDeltaPos(40, 20);
            setHeight(40);
            aCP.setDeltaPos(77, 37);
            aCP.setVisibleInGraph(true);
        }
    }

}
