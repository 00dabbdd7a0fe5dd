/*
 * Draws an input IO channel with the same four image states and the analog "OUT1" output as an
 * input channel, but with its own icon. Its update copies only the node's name and result-value
 * flag into the images, and its menu shows settings and delete.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.IOIn.IOInGhostImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInInvalidImage;
import se.ixtetia.wmultra.component.image.IOIn.IOInSelectedImage;
import se.ixtetia.wmultra.util.IconLoader;

public class InputIOChannel extends IOObject {

    public InputIOChannel() {
        setImage(DrawableObject.Image_Type.DEFAULT, new IOInImage());
        setImage(DrawableObject.Image_Type.SELECTED, new IOInSelectedImage());
        setImage(DrawableObject.Image_Type.INVALID, new IOInInvalidImage());
        setImage(DrawableObject.Image_Type.GHOST, new IOInGhostImage());

        setSymbolImage(IconLoader.loadBufferedImage("inIOIcon.png"));

        addOutput();
    }

    /**
     * Needs the node from setNode; only DEFAULT, SELECTED and GHOST get the result-value flag.
     */
    @Override
    public final void update() {
        setTextToImages(itsNode.getName());
        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());
    }

    @Override
    public final void setupMenu(MouseEvent e) {
        super.setupMenu(e);

        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void addInput() {}

    @Override
    public final void addOutput() {
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.ANALOG, false), 77, 37), true);
    }
}
