/*
 * Draws an IO output channel: one input, IN1 at (37, 37), no output, and the IOOut images with its
 * own icon. update refreshes the name, the result-value flag on three images and the MO-active
 * state from an IOChannelNode. It sets no alarm, log, expression or dialog parameters. The
 * connection queries and detach work from input point 0 and follow its line back to the source.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.IOOut.IOOutGhostImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutInvalidImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutSelectedImage;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * OutputIOChannel class
 */
public class OutputIOChannel extends IOObject {

    public OutputIOChannel() {
        setImage(Image_Type.DEFAULT, new IOOutImage());
        setImage(Image_Type.SELECTED, new IOOutSelectedImage());
        setImage(Image_Type.INVALID, new IOOutInvalidImage());
        setImage(Image_Type.GHOST, new IOOutGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("outIOIcon.png"));
        addInput();
    }

    @Override
    public final void update() {

        setTextToImages(itsNode.getName());

        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());

        // Requires the node to be an IOChannelNode, otherwise the cast throws ClassCastException.
        this.isMOActive(((IOChannelNode)itsNode).isMOActive());
    }

    @Override
    public final void setupMenu(MouseEvent theEvent) {
        super.setupMenu(theEvent);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public final void addInput() {
        addInput(new ConnectionPoint(this, new Input("IN1", IOConnection.ConnectionType.NONE, false), 37, 37), true);
    }

    @Override
    public void addOutput() {
        // no output
    }

    @Override
    public final TreeObjectNode getConnectedNode() {
        // Returns null only when IN1 has no line; the from point and its owner are assumed
        // present.
        ConnectionLine aConnectionLine = getInputPoint(0).getConnectionLine();
        if (aConnectionLine == null) {
            return null;
        }
        return aConnectionLine.getFromConnectionPoint().getConnectionParent().getParentNode();
    }

    @Override
    public final ConnectionPoint getOtherConnectedConnectionPoint() {
        // Requires a line on input point 0, and returns the end that line starts from.
        return getInputPoint(0).getConnectionLine().getFromConnectionPoint();
    }

    @Override
    public final ConnectionPoint getConnectedConnectionPoint() {
        // Returns input point 0 itself, the end of the link that belongs to this object.
        return getInputPoint(0);
    }    

    @Override
    public final void detach() {
        // Acts only when input point 0 exists. It resets the offset to (40, 20) and the height to
        // 40, and puts IN1 back at (37, 37), visible.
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
