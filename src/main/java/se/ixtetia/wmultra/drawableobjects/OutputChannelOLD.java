/*
 * A drawable IO object that shows a channel in the graph with one input point IN1 and one output
 * point OUT1, drawn with channel images for the default, selected, invalid and ghost states. The
 * constructor sets the images and the symbol icon, then creates both connection points. update,
 * called once itsNode is set, copies the node name into the images and defines OUT1's expression
 * from the node's index.
 */
package se.ixtetia.wmultra.drawableobjects;

import se.ixtetia.wmultra.component.image.channel.OutChannelGhostImage;
import se.ixtetia.wmultra.component.image.channel.OutChannelImage;
import se.ixtetia.wmultra.component.image.channel.OutChannelInvalidImage;
import se.ixtetia.wmultra.component.image.channel.OutChannelSelectedImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * Provides functionality for interacting with output channels
 * 
 */
public class OutputChannelOLD extends IOObject {
  
  public OutputChannelOLD() {
    super();
    setImage(Image_Type.DEFAULT, new OutChannelImage());
    setImage(Image_Type.SELECTED, new OutChannelSelectedImage());
    setImage(Image_Type.INVALID, new OutChannelInvalidImage());
    setImage(Image_Type.GHOST, new OutChannelGhostImage());
    // Load icon
    setSymbolImage(IconLoader.loadBufferedImage("channelIcon.png"));
    addInput();
    addOutput();
  }

  /**
   * Prepare the ChannelNode to display properties of the channel information
   */
  @Override
  public final void update() {
    setTextToImages(itsNode.getName());
    // Construct expression
    int aChannelNumber = itsNode.getIndex();
    // The expression is built from the node index, so a node with index 3 gives OUT1 the
    // expression "out3 <- IN1".
    addExpression("OUT1", "out" + aChannelNumber + " <- IN1");
    // update appindex params
    TreeObjectNode aParentNode = (TreeObjectNode) itsNode.getParent();
    // AppIndex dialog params are set only when the node has a parent; without one they are left as
    // they were.
    if (aParentNode != null) {
      int aParentIndex = aParentNode.getIndex();
      itsNode.setDialogParams("AppIndex:" + aParentIndex);
    }
  }

  @Override
  public final void addInput() {
    // IN1 sits at offset 37,37 and OUT1 at 77,37, so both points lie on the same row, 40 apart.
    addInput(new ConnectionPoint(this,
            new Input("IN1", IOConnection.ConnectionType.NONE, Boolean.FALSE),
            37, 37),
            true);
  }

  @Override
  public final void addOutput() {
    addOutput(new ConnectionPoint(this,
            new Output("OUT1", IOConnection.ConnectionType.NONE, Boolean.FALSE),
            77, 37),
            false);
  }
}
