/*
 * Draws a parameter as a source with one analog output, OUT1, and no input, using the parameter
 * image family. update copies the node's name and value into the images and the result-value flag
 * into three of them. It also sets the OUT1 expression to the node's identifier and, unlike the
 * channels, does not need a parent. detach returns the object to its free-standing size and the
 * output to its starting offset.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.parameter.ParameterGhostImage;
import se.ixtetia.wmultra.component.image.parameter.ParameterImage;
import se.ixtetia.wmultra.component.image.parameter.ParameterInvalidImage;
import se.ixtetia.wmultra.component.image.parameter.ParameterSelectedImage;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * Parameter class
 */
public class Parameter extends IOObject {

    public Parameter() {
        setImage(Image_Type.DEFAULT, new ParameterImage());
        setImage(Image_Type.SELECTED, new ParameterSelectedImage());
        setImage(Image_Type.INVALID, new ParameterInvalidImage());
        setImage(Image_Type.GHOST, new ParameterGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("parameterIcon.png"));
        addOutput();
    }

    @Override
    public void update() {
        setTextToImages(itsNode.getName());
        // The node's value is pushed to the images as well as its name, which the channel types
        // here do not do.
        setValueToImages(itsNode.getValue());

        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());

        addExpression("OUT1", itsNode.getIdentifier());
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
    public void addOutput() {
        addOutput(new ConnectionPoint(this,
                new Output("OUT1", IOConnection.ConnectionType.ANALOG, false), 77,37), true);
    }

    @Override
    public void detach() {
        // Acts only when output point 0 exists; the (77, 37) it restores matches the offset given
        // in addOutput.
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
