package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.IOOut.IOOutGhostImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutInvalidImage;
import se.ixtetia.wmultra.component.image.IOOut.IOOutSelectedImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * Provides functionality for input output components
 * 
 */
public class OutputIOChannel extends IOObject {
  
  /**
   * Only IN1 is created. addOutput is empty, so calling it later still adds no point.
   */
  public OutputIOChannel() {
    super();
    setImage(Image_Type.DEFAULT, new IOOutImage());
    setImage(Image_Type.SELECTED, new IOOutSelectedImage());
    setImage(Image_Type.INVALID, new IOOutInvalidImage());
    setImage(Image_Type.GHOST, new IOOutGhostImage());
    // Load icon
    setSymbolImage(IconLoader.loadBufferedImage("outIOIcon.png"));
    addInput();
  }

  /**
   * Prepare the ChannelNode to display properties of the channel information
   */
  @Override
  public final void update() {
    // Only the name and the show-result flag are refreshed. No expression, dialog params, alarm or
    // log flags are set. The INVALID image does not get the show-result flag.
    setTextToImages(itsNode.getName());
    getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
    getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
    getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());
  }

  /**
   * Setup what menu items that will show in popup menu
   * 
   * @param theEvent
   */
  @Override
  public final void setupMenu(MouseEvent theEvent) {
    // Unlike OutputChannel, the ALARM item is not made visible for this channel.
    super.setupMenu(theEvent);
    itsMenu.setItemMenuVisible("SETTINGS", true);
    itsMenu.setItemMenuVisible("DELETE", true);
  }

  @Override
  public final void addInput() {
    addInput(new ConnectionPoint(this,
            new Input("IN1", IOConnection.ConnectionType.NONE, Boolean.FALSE),
            37, 37),
            true);
  }

  /**
   * This channel has no output connection point
   */
  @Override
  public void addOutput() {
  }

  /**
   * Method to get connected node if such exist
   * 
   * @return the connected node or null
   */
  @Override
  public final TreeObjectNode getConnectedNode() {
    // Returns null when no line is attached to IN1. The input point itself is assumed to exist, as
    // created by the constructor.
    ConnectionLine aConnectionLine = getInputPoint(0).getConnectionLine();
    if (aConnectionLine == null) {
      return null;    
    }
    return aConnectionLine.getFromConnectionPoint().getConnectionParent().getParentNode();
  }

  
  /**
   * Method to get connected connection point if such exist
   * 
   * @return the connected connection point or null
   */
  @Override
  public final ConnectionPoint getOtherConnectedConnectionPoint() {
    ConnectionLine aConnectionLine = getInputPoint(0).getConnectionLine();
    if (aConnectionLine == null) {
      return null;
    }
    return aConnectionLine.getFromConnectionPoint();
  }

  /**
   * Method to get connected input connection point if such exist
   * 
   * @return the connected connection point or null
   */
  @Override
  public final ConnectionPoint getConnectedConnectionPoint() {
    return getInputPoint(0);
  }

  /**
   * Detach application from channel
   * 
   */
  @Override
  public final void detach() {
    // The layout values match OutputChannel.detach: object offset 40,20, height 40, and IN1 back
    // at 37,37. With no input point, nothing changes.
    ConnectionPoint aCP = getInputPoint(0);
    if (aCP != null) {
      setAttached(false);
      setDeltaPos(40, 20);
      setHeight(40);
      aCP.setDeltaPos(37, 37);
      aCP.setVisibleInGraph(true);
    }
  }
}
