/*
 * Draws a channel with both an input, IN1 at (37, 37), and an output, OUT1 at (77, 37), using the
 * channel image family. update labels the images with the node name and sets the OUT1 expression
 * from the node's index. It also sets the AppIndex dialog parameter when the node has a parent.
 */
package se.ixtetia.wmultra.drawableobjects;

import se.ixtetia.wmultra.component.image.channel.OutChannelGhostImage;
import se.ixtetia.wmultra.component.image.channel.OutChannelImage;
import se.ixtetia.wmultra.component.image.channel.OutChannelInvalidImage;
import se.ixtetia.wmultra.component.image.channel.OutChannelSelectedImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * OutputChannelOLD class  
 */
public class OutputChannelOLD extends IOObject {

    public OutputChannelOLD() {
        setImage(Image_Type.DEFAULT, new OutChannelImage());
        setImage(Image_Type.SELECTED, new OutChannelSelectedImage());
        setImage(Image_Type.INVALID, new OutChannelInvalidImage());
        setImage(Image_Type.GHOST, new OutChannelGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("channelIcon.png"));
        addInput();
        addOutput();
    }

    @Override
    public final void update() {
        setTextToImages(itsNode.getName());

        int aChannelNumber = itsNode.getIndex();
        // The expression is built from the node's index rather than its identifier; for example,
        // index 4 gives "out4 <- IN1".
        addExpression("OUT1", "out" + aChannelNumber + " <- IN1");

        TreeObjectNode aParentNode = itsNode.getParent();
        if (aParentNode != null) {
            // Only AppIndex goes into the dialog parameters here, with no index or name, unlike
            // the other channel types in this package.
            int aParentIndex = aParentNode.getIndex();
            itsNode.setDialogParams("AppIndex:"+aParentIndex);
        }
    }

    @Override
    public final void addInput() {
        addInput(new ConnectionPoint(this, new Input("IN1", IOConnection.ConnectionType.NONE, false), 37, 37), true);
    }

    @Override
    public final void addOutput() {
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.NONE, false), 77, 37), false);
    }
}
