/*
 * Builds tree nodes and their drawable graph objects for the basic component types, chosen by type
 * string. A caller first creates a node with createNodeByIdentifier or createNodeByIndex, then
 * passes it to addDrawableObject, which picks a drawable from the node's type, attaches it and
 * updates the node. Type names not matched in a switch fall back to the shared ComponentParser,
 * which supplies cloned nodes and cloned components. The two-argument addDrawableObject also puts
 * the new object in the node's selection and can mark it.
 */
package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.drawableobjects.Alarm;
import se.ixtetia.wmultra.drawableobjects.AlarmGroup;
import se.ixtetia.wmultra.drawableobjects.Calendar;
import se.ixtetia.wmultra.drawableobjects.Channel;
import se.ixtetia.wmultra.drawableobjects.Comment;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.Constant;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.InputChannel;
import se.ixtetia.wmultra.drawableobjects.InputIOChannel;
import se.ixtetia.wmultra.drawableobjects.OutputChannel;
import se.ixtetia.wmultra.drawableobjects.OutputIOChannel;
import se.ixtetia.wmultra.drawableobjects.Parameter;
import se.ixtetia.wmultra.nodes.AlarmGroupNode;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.CalendarNode;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.CommentNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.ConstantNode;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.IONODE;
import se.ixtetia.wmultra.nodes.IOUnitNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.ComponentParser;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * Factory for creating basic components like channel, alarm etc.
 * 
 */
public class ComponentFactory extends AbstractObjectFactory {

  /**
   * A single parser per factory serves the CURVE case and both default branches, so a node and its
   * drawable for an unlisted type come from the same source.
   */
  private ComponentParser itsComponentParser = new ComponentParser();

  /**
   * Add DrawableObject to the specified TreeNode
   * 
   * @param theTreeObjectNode 
   */
  @Override
  public void addDrawableObject(TreeObjectNode theTreeObjectNode) {
    // The drawable is chosen from the node's type, so the node must carry a type listed here or
    // one the parser can clone; update runs only after the object has been added to the node.
    DrawableObject anObject = createDrawableObject(theTreeObjectNode);
    theTreeObjectNode.addObject(anObject);
    theTreeObjectNode.update();
  }

  /**
   * Add DrawableObject to the specified TreeNode
   * 
   * @param theTreeObjectNode
   * @param shouldMarkAsSelected 
   */
  @Override
  public final void addDrawableObject(TreeObjectNode theTreeObjectNode, boolean shouldMarkAsSelected) {
    // Same steps as the one-argument version, followed by the selection handling below.
    DrawableObject anObject = createDrawableObject(theTreeObjectNode);
    theTreeObjectNode.addObject(anObject);
    theTreeObjectNode.update();
    // The object always joins the node's selection, but it is marked as selected only when
    // shouldMarkAsSelected is true.
    theTreeObjectNode.addObjectToSelected(anObject);
    if (shouldMarkAsSelected) {
      theTreeObjectNode.markSelectedAsSelected();
    }
  }

  /**
   * Factory to create a ObjectTreeNode
   * 
   * @param theNodeType
   * @return A TreeObjectNode
   */
  @Override
  public final TreeObjectNode createNodeByIdentifier(String theNodeType) {
    // Passing an empty identifier makes the check after the switch skip setIdentifier, so the node
    // keeps the identifier its constructor or the parser gave it.
    return createNodeByIdentifier(theNodeType, "");
  }
  
  /**
   * Factory to create a ObjectTreeNode
   * 
   * @param theNodeType
   * @param theIndex
   * @return A TreeObjectNode
   */
  @Override
  public final TreeObjectNode createNodeByIndex(String theNodeType, int theIndex) {
    // Only CONNECTION_LINE and IOUNIT are handled here; any other type leaves aTreeNode null and
    // null is returned.
    TreeObjectNode aTreeNode = null;
    switch (theNodeType) {
      case "CONNECTION_LINE":
        aTreeNode = new ConnectionLineNode(theNodeType);
        aTreeNode.setVisibleInTree(false);
        break;
      case "IOUNIT":
        aTreeNode = new IOUnitNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("constantIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
    }
    if (aTreeNode != null) {
      // The index is applied only when positive; for example createNodeByIndex("IOUNIT", 0)
      // returns the node with whatever index it was built with.
      if (theIndex > 0) {
        aTreeNode.setIndex(theIndex);
      }
    }
    return aTreeNode;
  }


  /**
   * Factory to create a ObjectTreeNode
   * 
   * @param theNodeType
   * @param theIdentifier
   * @return A TreeObjectNode
   */
  @Override
  public final TreeObjectNode createNodeByIdentifier(String theNodeType, String theIdentifier) {
    // Each listed type gets its own node class, small icon and tree visibility; CONSTANT, COMMENT
    // and CONNECTION_LINE are kept out of the tree.
    TreeObjectNode aTreeNode;
    switch (theNodeType) {
      case "INCHANNEL":
        // ChannelNode backs INCHANNEL, OUTCHANNEL, CHANNEL and PARAMETER; in this method those
        // cases differ only in icon.
        aTreeNode = new ChannelNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("inChnIoIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "OUTCHANNEL":
        aTreeNode = new ChannelNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("outChnIoIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "INIOCHANNEL":
        aTreeNode = new IOChannelNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("inIOIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "OUTIOCHANNEL":
        aTreeNode = new IOChannelNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("outIOIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "ALARM":
        aTreeNode = new AlarmNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("alarmIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "ALARMGROUP":
        aTreeNode = new AlarmGroupNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("alarmGroup.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "IOUNIT":
        aTreeNode = new IOUnitNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("constantIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "CHANNEL":
        aTreeNode = new ChannelNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("channelIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "CONSTANT":
        aTreeNode = new ConstantNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("constantIcon.png"));
        aTreeNode.setVisibleInTree(false);
        break;
      case "TIMESCHEDULE":
        aTreeNode = new CalendarNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("timeIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "COMMENT":
        aTreeNode = new CommentNode(theNodeType);
        aTreeNode.setVisibleInTree(false);
        break;
      case "CONNECTION_LINE":
        aTreeNode = new ConnectionLineNode(theNodeType);
        aTreeNode.setVisibleInTree(false);
        break;
      case "PARAMETER":
        aTreeNode = new ChannelNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("parameterIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "CURVE":
        // CURVE nodes are cloned by the parser from the identifier instead of being constructed,
        // then given the curve icon and shown in the tree.
        aTreeNode = itsComponentParser.getClonedNodeByIdentifier(theNodeType, theIdentifier);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("curveIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      case "IONODE":
        aTreeNode = new IONODE(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("ioIcon.png"));
        aTreeNode.setVisibleInTree(true);
        break;
      default:
        // Any unlisted type is cloned by the parser from the type and identifier and hidden from
        // the tree.
        aTreeNode = itsComponentParser.getClonedNodeByIdentifier(theNodeType, theIdentifier);
        aTreeNode.setVisibleInTree(false);
        break;
    }
    // Running after the switch means a non-empty identifier replaces the one a constructed or
    // cloned node already carried.
    if ((theIdentifier != null) && !"".equals(theIdentifier)) {
      aTreeNode.setIdentifier(theIdentifier);
    }

    return aTreeNode;
  }

  /**
   * Create a drawable object for a node
   * 
   * @param theTreeObjectNode 
   * @return the drawable object, or null for types without one
   */
  private DrawableObject createDrawableObject(TreeObjectNode theTreeObjectNode) {
    DrawableObject anObject = null;
    // The case names mirror createNodeByIdentifier, but IOUNIT, IONODE and CURVE have no case here
    // and so go to the parser in the default branch, while ALARMBLOCK, ALARMFUNCTION and
    // PIDREGULATOR leave anObject null.
    switch (theTreeObjectNode.getType()) {
      case "INCHANNEL":
        anObject = new InputChannel();
        break;
      case "OUTCHANNEL":
        anObject = new OutputChannel();
        break;
      case "INIOCHANNEL":
        anObject = new InputIOChannel();
        break;
      case "OUTIOCHANNEL":
        anObject = new OutputIOChannel();
        break;
      case "ALARMBLOCK":
        break;
      case "ALARMFUNCTION":
        break;
      case "ALARM":
        anObject = new Alarm();
        break;
      case "ALARMGROUP":
        anObject = new AlarmGroup();
        break;
      case "PIDREGULATOR":
        break;
      case "CHANNEL":
        anObject = new Channel();
        break;
      case "CONSTANT":
        anObject = new Constant();
        break;
      case "TIMESCHEDULE":
        anObject = new Calendar();
        break;
      case "COMMENT":
        anObject = new Comment();
        break;
      case "CONNECTION_LINE":
        anObject = new ConnectionLine();
        break;
      case "PARAMETER":
        anObject = new Parameter();
        break;
      default:
        anObject = itsComponentParser.getClonedComponent(theTreeObjectNode);
        break;
    }
    // Only a created object is made visible in the graph; a null result skips this and is returned
    // unchanged.
    if (anObject != null) {
      anObject.setVisibleInGraph(true);
    }
    return anObject;
  }
}
