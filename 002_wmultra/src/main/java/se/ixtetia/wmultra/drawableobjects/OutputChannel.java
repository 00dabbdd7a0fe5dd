/*
 * Draws a sink channel with one input, IN1, and the IOOut family of images, wired from the
 * opposite side to the input channel. The constructor builds the images and the input point.
 * update pushes the name, result-value flag, alarm, log and MO-active state from a ChannelNode
 * into the images. When the node has a parent, update also sets the dialog parameters and an
 * expression that reads IN1. The connection queries and detach all work from input point 0,
 * following its line back to the from end.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.IOOut.IOOutGhostImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutInvalidImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutSelectedImage;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * OutputChannel class
 */
public class OutputChannel extends IOObject {

    public OutputChannel() {
        setImage(Image_Type.DEFAULT, new IOOutImage());
        setImage(Image_Type.SELECTED, new IOOutSelectedImage());
        setImage(Image_Type.INVALID, new IOOutInvalidImage());
        setImage(Image_Type.GHOST, new IOOutGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("ioIcon.png"));
        addInput();
    }

    @Override
    public void update() {
        setTextToImages(itsNode.getName());

        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());

        TreeObjectNode aParentNode = itsNode.getParent();
        if (aParentNode != null) {
            int aParentIndex = aParentNode.getIndex();
            itsNode.setDialogParams("AppIndex:"+aParentIndex);
            // The expression is the node identifier followed by " <- IN1"; for example, identifier
            // Q2 gives "Q2 <- IN1".
            addExpression("OUT1", itsNode.getIdentifier() + " <- IN1");
            itsNode.setDialogParams("i:"+itsNode.getIndex()+",AppIndex:"+aParentIndex+",Name:"+itsNode.getName());
        }

        // These casts require itsNode to be a ChannelNode.
        setHasAlarmInImages(((ChannelNode)itsNode).hasAlarm());
        setHasLogInImages(((ChannelNode)itsNode).hasLog());
        this.isMOActive(((ChannelNode)itsNode).isMOActive());
    }

    @Override
    public final void setupMenu(MouseEvent e) {
        super.setupMenu(e);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("ALARM", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    public void setHasAlarmInImages(boolean hasAlarm) {
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            // Only IOOutImage instances take the alarm flag; null slots and other images are
            // skipped.
            if (anImage instanceof IOOutImage) {
                ((IOOutImage) anImage).hasAlarm(hasAlarm);
            }
        }
    }

    public void setHasLogInImages(boolean hasLog) {
        for (Image_Type anImageType : Image_Type.values()) {
            ObjectImage anImage = getImage(anImageType);
            if (anImage instanceof IOOutImage) {
                ((IOOutImage) anImage).hasLog(hasLog);
            }
        }
    }

    @Override
    public void addInput() {
        // IN1 sits at offset (37, 37), the same offset detach restores.
        addInput(new ConnectionPoint(this, new Input("IN1", IOConnection.ConnectionType.NONE, false), 37, 37), true);
    }

    @Override
    public void addOutput() {
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.NONE, false), 77, 37), false);
    } 

    @Override
    public TreeObjectNode getConnectedNode() {
        // Returns null only when there is no line; input point 0, the line's from point and that
        // point's owner are assumed present.
        ConnectionLine aConnectionLine = getInputPoint(0).getConnectionLine();
        if (aConnectionLine == null) {
            return null;
        }
        return aConnectionLine.getFromConnectionPoint().getConnectionParent().getParentNode();
    }

    @Override
    public ConnectionPoint getOtherConnectedConnectionPoint() {
        // Requires input point 0 to have a connection line, and returns the end that line starts
        // from.
        return getInputPoint(0).getConnectionLine().getFromConnectionPoint();
    }

    @Override
    public ConnectionPoint getConnectedConnectionPoint() {
        return getInputPoint(0);
    }   

    @Override
    public void detach() {
        // Acts only when input point 0 exists. It clears the attached flag, resets the size to
        // offset (40, 20) and height 40, and returns IN1 to (37, 37), visible.
        ConnectionPoint aCP = getInputPoint(0);
        if (aCP != null) {
            this.setAttached(false);
            this.setDeltaPos(40, 20);
            this.setHeight(40);
            aCP.setDeltaPos(37, 37);
            aCP.setVisibleInGraph(true);
        }
    }
}
