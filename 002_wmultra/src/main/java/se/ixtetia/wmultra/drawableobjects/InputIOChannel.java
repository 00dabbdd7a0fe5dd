/*
 * Draws an IO input channel: the same IOIn images and single analog OUT1 output as the plain input
 * channel, with its own icon. update refreshes only the name, the result-value flag on three
 * images and the MO-active state from an IOChannelNode. It sets no alarm, log, expression or
 * dialog parameters.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.IOIn.IOInGhostImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInInvalidImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInSelectedImage;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * InputIOChannel class
 */
public class InputIOChannel extends IOObject {

    public InputIOChannel() {
        setImage(Image_Type.DEFAULT, new IOInImage());
        setImage(Image_Type.SELECTED, new IOInSelectedImage());
        setImage(Image_Type.INVALID, new IOInInvalidImage());
        setImage(Image_Type.GHOST, new IOInGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("inIOIcon.png"));

        addOutput();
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
    public final void setupMenu(MouseEvent e) {
        super.setupMenu(e);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void addInput() {
        // no input
    }

    @Override
    public final void addOutput() {
        // OUT1 is placed at offset (77, 37) on this object.
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.ANALOG, false), 77, 37), true);
    }
}
