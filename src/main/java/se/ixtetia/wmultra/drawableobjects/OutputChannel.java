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
 * Provides functionality for input output components
 * 
 */
public class OutputChannel extends IOObject {
  
  /**
   * Only the IN1 point is created here. addOutput is overridden but not called, so this channel
   * starts with no OUT1 point.
   */
  public OutputChannel() {
    super();
    setImage(Image_Type.DEFAULT, new IOOutImage());
    setImage(Image_Type.SELECTED, new IOOutSelectedImage());
    setImage(Image_Type.INVALID, new IOOutInvalidImage());
    setImage(Image_Type.GHOST, new IOOutGhostImage());
    // Load icon
    setSymbolImage(IconLoader.loadBufferedImage("ioIcon.png"));
    addInput();
  }

  /**
   * Prepare the ChannelNode to display properties of the channel information
   */
  @Override
  public void update() {
    setTextToImages(itsNode.getName());
    // Only the DEFAULT, SELECTED and GHOST images get the show-result flag. The INVALID image is
    // left as it is.
    getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
    getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
    getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());
    TreeObjectNode aParentNode = (TreeObjectNode) itsNode.getParent();
    // Without a parent node, no expression or dialog params are set. The alarm and log flags below
    // are still applied.
    if (aParentNode != null) {
      int aParentIndex = aParentNode.getIndex();
      // Dialog params are set to the AppIndex alone before addExpression, and to the full string
      // after it. For index 3, parent index 2 and name T1, the second call gives
      // "i:3,AppIndex:2,Name:T1".
      itsNode.setDialogParams("AppIndex:" + aParentIndex);
      // Construct an temporary expression
      addExpression("OUT1", itsNode.getIdentifier() + " <- IN1");
      itsNode.setDialogParams("i:" + itsNode.getIndex() + ",AppIndex:" + aParentIndex + ",Name:" + itsNode.getName());
    }
    // This cast requires itsNode to be a ChannelNode. ComponentFactory creates one for OUTCHANNEL;
    // any other node type throws ClassCastException here.
    setHasAlarmInImages(((ChannelNode)itsNode).hasAlarm());
    setHasLogInImages(((ChannelNode)itsNode).hasLog());
  }

  /**
   * Setup what menu items that will show in popup menu
   * 
   * @param e
   */
  @Override
  public final void setupMenu(MouseEvent e) {
    super.setupMenu(e);
    itsMenu.setItemMenuVisible("SETTINGS", true);
    itsMenu.setItemMenuVisible("ALARM", true);
    itsMenu.setItemMenuVisible("DELETE", true);
  }
  
  /**
   * Set alarm symbol
   *
   * @param hasAlarm 
   */
  public void setHasAlarmInImages(boolean hasAlarm) {
    // Only images that are IOOutImage instances receive the flag. Any other image, or a missing
    // one, is skipped without error.
    for(Image_Type anImageType: Image_Type.values()) {
      ObjectImage anImage = getImage(anImageType);
      if (anImage instanceof IOOutImage) {
        ((IOOutImage)anImage).hasAlarm(hasAlarm);      
      }
    }
  }

  /**
   * Set log symbol
   *
   * @param hasLog 
   */
  public void setHasLogInImages(boolean hasLog) {
    for(Image_Type anImageType: Image_Type.values()) {
      ObjectImage anImage = getImage(anImageType);
      if (anImage instanceof IOOutImage) {
        ((IOOutImage)anImage).hasLog(hasLog);      
      }
    }
  }

  @Override
  public void addInput() {
    addInput(new ConnectionPoint(this,
            new Input("IN1", IOConnection.ConnectionType.NONE, Boolean.FALSE),
            37, 37),
            true);
  }

  @Override
  public void addOutput() {
    addOutput(new ConnectionPoint(this,
            new Output("OUT1", IOConnection.ConnectionType.NONE, Boolean.FALSE),
            77, 37),
            false);
  }

  /**
   * Method to get connected node if such exist
   * 
   * @return the connected node or null
   */
  @Override
  public TreeObjectNode getConnectedNode() {
    // This relies on the IN1 point that the constructor adds at input index 0.
    ConnectionLine aConnectionLine = getInputPoint(0).getConnectionLine();
    if (aConnectionLine == null) {
      return null;    
    }
    // The node is taken from the line's from-side point, that is, from the object that feeds IN1.
    return aConnectionLine.getFromConnectionPoint().getConnectionParent().getParentNode();
  }

  /**
   * Method to get connected connection point if such exist
   * 
   * @return the connected connection point or null
   */
  @Override
  public ConnectionPoint getOtherConnectedConnectionPoint() {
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
  public ConnectionPoint getConnectedConnectionPoint() {
    return getInputPoint(0);
  }

  /**
   * Detach application from channel
   * 
   */
  @Override
  public void detach() {
    // With no input point, nothing is changed. Otherwise the object is reset to offset 40,20 and
    // height 40, and IN1 goes back to 37,37, the same position used in addInput.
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
