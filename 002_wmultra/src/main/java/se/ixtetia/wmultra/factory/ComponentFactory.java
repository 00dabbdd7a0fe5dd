/*
 * Turns component type strings into tree nodes and into the drawable objects that go with them.
 * Code normally creates a node with createNodeByIdentifier or createNodeByIndex and later passes
 * it to addDrawableObject, which reads the node's type to choose the drawable. Types without their
 * own case are handled by the shared ComponentParser, which clones a node or component. That
 * parser is created only in setup, so setup must run before any CURVE node, any other unlisted
 * type or any unlisted drawable is requested.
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
import se.ixtetia.wmultra.nodes.FileResNode;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.IONODE;
import se.ixtetia.wmultra.nodes.IOUnitNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.ComponentParser;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * This factory is responsible for adding components to the {@link Graph} and to the {@link Tree}.
 * A "component" remotely corresponds to a {@link DrawableObject} object.
 */
public class ComponentFactory extends AbstractObjectFactory {

    /**
     * Stays null until setup runs; both node creation (CURVE and unlisted types) and drawable
     * creation (unlisted types) read it.
     */
    private ComponentParser itsComponentParser;

    @Override
    public void setup() {
        itsComponentParser = new ComponentParser();
    }

    /**
     * Adds a new component to the graph and the selection to the tree.
     *
     * @param theTreeObjectNode
     *            The tree object node in the tree the represents the component.
     */
    @Override
    public void addDrawableObject(final TreeObjectNode theTreeObjectNode) {
        // createDrawableObject has already set the object visible in the graph, except for
        // ALARMBLOCK, ALARMFUNCTION and PIDREGULATOR, where the result is null.
        final DrawableObject anObject = createDrawableObject(theTreeObjectNode);

        theTreeObjectNode.addObject(anObject);
        theTreeObjectNode.update();
    }

    /**
     * Adds a new component to the graph and the selection to the tree.
     *
     * @param theTreeObjectNode
     *            The tree object node in the tree the represents the component.
     */
    @Override
    public final void addDrawableObject(final TreeObjectNode theTreeObjectNode, final boolean shouldMarkAsSelected) {
        // Unlike ApplicationFactory, the node's lock state is not consulted here, and graph
        // visibility is already set inside createDrawableObject.
        final DrawableObject anObject = createDrawableObject(theTreeObjectNode);

        theTreeObjectNode.addObject(anObject);
        theTreeObjectNode.update();
        theTreeObjectNode.addObjectToSelected(anObject);

        if (shouldMarkAsSelected) {
            theTreeObjectNode.markSelectedAsSelected();
        }
    }

    @Override
    public final TreeObjectNode createNodeByIdentifier(final String theNodeType) {
        // The empty identifier makes the check at the end of the two-argument method skip
        // setIdentifier, so the node keeps the identifier it was built or cloned with.
        return createNodeByIdentifier(theNodeType, "");
    }

    @Override
    public final TreeObjectNode createNodeByIndex(final String theNodeType, final int theIndex) {
        // Only IOUNIT, CONNECTION_LINE and FILERES are recognised, and any other type returns
        // null. For example, createNodeByIndex("CHANNEL", 3) returns null and no index is set.
        TreeObjectNode aTreeNode = null;
        switch (theNodeType) {
        case "IOUNIT":
            aTreeNode = new IOUnitNode(theNodeType);
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("constantIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "CONNECTION_LINE":
            aTreeNode = new ConnectionLineNode(theNodeType);
            aTreeNode.setVisibleInTree(false);
            break;
        case "FILERES":
            aTreeNode = new FileResNode(theNodeType);
            aTreeNode.setVisibleInTree(false);
            break;
        default:
            break;
        }

        // Only a positive index is set on the new node
        if (aTreeNode != null && theIndex > 0) {
            aTreeNode.setIndex(theIndex);
        }

        return aTreeNode;
    }

    @Override
    public final TreeObjectNode createNodeByIdentifier(final String theNodeType, final String theIdentifier) {
        // Every case assigns the node, so no initial value is needed. The parser-backed cases use
        // theIdentifier to choose which node to clone.
        TreeObjectNode aTreeNode;
        switch (theNodeType) {
        case "IOUNIT":
            aTreeNode = new IOUnitNode(theNodeType);
            aTreeNode.setName("NEW_IOUNIT");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("constantIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        // INIOCHANNEL and OUTIOCHANNEL share the IOChannelNode class and differ only in their type
        // string and icon. Their default names match those given to INCHANNEL and OUTCHANNEL.
        case "INIOCHANNEL":
            aTreeNode = new IOChannelNode(theNodeType);
            aTreeNode.setName("NEW_INPUT_CHANNEL");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("inIOIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "OUTIOCHANNEL":
            aTreeNode = new IOChannelNode(theNodeType);
            aTreeNode.setName("NEW_OUTPUT_CHANNEL");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("outIOIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        // CHANNEL, INCHANNEL and OUTCHANNEL get four icons (plain, alarm-and-log, alarm, log).
        // PARAMETER gets only the plain and log icons.
        case "CHANNEL":
            aTreeNode = new ChannelNode(theNodeType);
            aTreeNode.setName("NEW_CHANNEL");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("channelIcon.png"));
            aTreeNode.setSmallAlarmLogIcon(IconLoader.loadImageIcon("channelAlarmLogIcon.png"));
            aTreeNode.setSmallAlarmIcon(IconLoader.loadImageIcon("channelAlarmIcon.png"));
            aTreeNode.setSmallLogIcon(IconLoader.loadImageIcon("channelLogIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "PARAMETER":
            aTreeNode = new ChannelNode(theNodeType);
            aTreeNode.setName("NEW_PARAMETER");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("parameterIcon.png"));
            aTreeNode.setSmallLogIcon(IconLoader.loadImageIcon("parameterLogIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "INCHANNEL":
            aTreeNode = new ChannelNode(theNodeType);
            aTreeNode.setName("NEW_INPUT_CHANNEL");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("inChnIoIcon.png"));
            aTreeNode.setSmallAlarmLogIcon(IconLoader.loadImageIcon("inChnIoAlarmLogIcon.png"));
            aTreeNode.setSmallAlarmIcon(IconLoader.loadImageIcon("inChnIoAlarmIcon.png"));
            aTreeNode.setSmallLogIcon(IconLoader.loadImageIcon("inChnIoLogIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "OUTCHANNEL":
            aTreeNode = new ChannelNode(theNodeType);
            aTreeNode.setName("NEW_OUTPUT_CHANNEL");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("outChnIoIcon.png"));
            aTreeNode.setSmallAlarmLogIcon(IconLoader.loadImageIcon("outChnIoAlarmLogIcon.png"));
            aTreeNode.setSmallAlarmIcon(IconLoader.loadImageIcon("outChnIoAlarmIcon.png"));
            aTreeNode.setSmallLogIcon(IconLoader.loadImageIcon("outChnIoLogIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        // CONSTANT, CONNECTION_LINE and COMMENT nodes are hidden in the tree even though
        // createDrawableObject still builds drawables for them.
        case "CONSTANT":
            aTreeNode = new ConstantNode(theNodeType);
            aTreeNode.setName("NEW_CONSTANT");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("constantIcon.png"));
            aTreeNode.setVisibleInTree(false);
            break;
        case "ALARM":
            aTreeNode = new AlarmNode(theNodeType);
            aTreeNode.setName("NEW_ALARM");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("alarmIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "ALARMGROUP":
            aTreeNode = new AlarmGroupNode(theNodeType);
            aTreeNode.setName("NEW_ALARM_GROUP");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("alarmGroup.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "TIMESCHEDULE":
            aTreeNode = new CalendarNode(theNodeType);
            aTreeNode.setName("NEW_TIMESCHEDULE");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("timeIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        // No name or icon is set for a connection line node, only its visibility.
        case "CONNECTION_LINE":
            aTreeNode = new ConnectionLineNode(theNodeType);
            aTreeNode.setVisibleInTree(false);
            break;
        case "COMMENT":
            aTreeNode = new CommentNode(theNodeType);
            aTreeNode.setName("NEW_COMMENT");
            aTreeNode.setVisibleInTree(false);
            break;
        // CURVE comes from the parser like the default case, but it is then renamed, given an icon
        // and shown in the tree instead of hidden.
        case "CURVE":
            aTreeNode = itsComponentParser.getClonedNodeByIdentifier(theNodeType, theIdentifier);
            aTreeNode.setName("NEW_CURVE");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("curveIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        case "IONODE":
            aTreeNode = new IONODE(theNodeType);
            aTreeNode.setName("IO_NODE");
            aTreeNode.setSmallIcon(IconLoader.loadImageIcon("ioIcon.png"));
            aTreeNode.setVisibleInTree(true);
            break;
        default:
            aTreeNode = itsComponentParser.getClonedNodeByIdentifier(theNodeType, theIdentifier);
            // Other cloned nodes are hidden in the tree.
            aTreeNode.setVisibleInTree(false);
            break;
        }

        // This runs after every branch. A null or empty identifier leaves the node unchanged. For
        // example, ("ALARM", "A1") gives a node named NEW_ALARM with identifier A1.
        if (theIdentifier != null && !"".equals(theIdentifier)) {
            aTreeNode.setIdentifier(theIdentifier);
        }

        return aTreeNode;
    }

    /**
     * Chooses the drawable class from the node's type string. Types with no case here, such as
     * IOUNIT, IONODE, CURVE and FILERES, go to the parser clone. Types handled here only at node
     * creation are therefore served by the parser at drawable time.
     */
    private DrawableObject createDrawableObject(final TreeObjectNode theTreeObjectNode) {
        DrawableObject anObject = null;
        switch (theTreeObjectNode.getType()) {
        case "INIOCHANNEL":
            anObject = new InputIOChannel();
            break;
        case "OUTIOCHANNEL":
            anObject = new OutputIOChannel();
            break;
        case "CHANNEL":
            anObject = new Channel();
            break;
        case "PARAMETER":
            anObject = new Parameter();
            break;
        case "INCHANNEL":
            anObject = new InputChannel();
            break;
        case "OUTCHANNEL":
            anObject = new OutputChannel();
            break;
        case "CONSTANT":
            anObject = new Constant();
            break;
        case "ALARM":
            anObject = new Alarm();
            break;
        case "ALARMGROUP":
            anObject = new AlarmGroup();
            break;
        case "TIMESCHEDULE":
            anObject = new Calendar();
            break;
        // These three types share a single empty case, so they produce no drawable and the method
        // returns null for them.
        case "ALARMBLOCK":
        case "ALARMFUNCTION":
        case "PIDREGULATOR":
            break;
        case "COMMENT":
            anObject = new Comment();
            break;
        case "CONNECTION_LINE":
            anObject = new ConnectionLine();
            break;
        default:
            // The whole node is passed, not just its type, so the parser can choose what to clone
            // from more than the type string.
            anObject = itsComponentParser.getClonedComponent(theTreeObjectNode);
        }

        // This guard exists for the null results of the three types above; any other type reaches
        // this point with an object.
        if (anObject != null) {
            anObject.setVisibleInGraph(true);
        }

        return anObject;
    }

}
