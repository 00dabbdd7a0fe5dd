/*
 * Turns a tree of nodes rooted at an application node into JSON text by building the string by
 * hand, using JSONObject only to escape names. generateJsonGraph writes a header of application
 * properties and then one array for each object type: applications, resources, components and, for
 * any node other than the model root, connections. Each array is filled from the direct children
 * of the given node whose object type matches. Each row is built by a chain of add methods. Each
 * of them returns either an empty builder or a fragment that starts with ", ", so optional keys
 * can be left out without breaking separators. Rows and list items are written with a trailing
 * comma, which removeLastComma strips before the closing bracket; object types come from the
 * ObjectModel singleton and version values from Settings.
 */
package se.ixtetia.wmultra.util;

import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.IONODE;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * This class generates the graph that is saved as a JSON file.<br>
 * All data in the program is structured in an ObjectModel that represents all
 * objects on the website. The purpose of this class is to turn that model into
 * the JSON graph.
 *
 */
public enum GraphGenerator {
    /**
     * Single enum constant used as the shared generator; it holds no per-call state, since every
     * method builds and returns fresh builders.
     */
    INSTANCE;
    private static final String NEW_LINE = "\n";
    private static final Logger LOGGER = Logger.getLogger("global");

    /**
     * Entry point: wraps the header and body in braces and returns the builder rather than a
     * String. The header ends with a comma, so the body's first key follows it directly.
     */
    public final StringBuilder generateJsonGraph(ApplicationNode theAppNode) {
        StringBuilder aGraph = new StringBuilder();
        aGraph.append("{").append(NEW_LINE);
        aGraph.append(generateGraphFileHeader(theAppNode));
        aGraph.append(generateGraphFileBody(theAppNode));
        aGraph.append("}").append(NEW_LINE);
        return aGraph;
    }

    /**
     * Writes top-level keys from the application node and Settings. VERSION and WEB_VERSION are
     * written as quoted strings, while WIDTH and HEIGHT are bare numbers; only NAME goes through
     * JSON escaping.
     */
    private StringBuilder generateGraphFileHeader(ApplicationNode theAppNode) {
        StringBuilder aGraphHeader = new StringBuilder();

        aGraphHeader.append("\"VERSION\" : \"").append(Settings.INSTANCE.getIntegerVersion()).append("\",").append(NEW_LINE);
        aGraphHeader.append("\"WEB_VERSION\" : \"").append(Settings.INSTANCE.getWebVersion()).append("\",").append(NEW_LINE);
        aGraphHeader.append("\"IDENTIFIER\" : \"").append(theAppNode.getIdentifier()).append("\",").append(NEW_LINE);
        aGraphHeader.append("\"TYPE\" : \"").append(theAppNode.getType()).append("\",").append(NEW_LINE);
        aGraphHeader.append("\"NAME\" : \"").append(JSONObject.escape(theAppNode.getName())).append("\",").append(NEW_LINE);
        aGraphHeader.append("\"WIDTH\" : ").append(theAppNode.getWidth()).append(",").append(NEW_LINE);
        // The trailing comma after HEIGHT is required because generateGraphFileBody always appends
        // the APPLICATIONS array next.
        aGraphHeader.append("\"HEIGHT\" : ").append(theAppNode.getHeight()).append(",").append(NEW_LINE);

        return aGraphHeader;
    }

    /**
     * Emits the arrays in a fixed order, joined by commas; the last separator before CONNECTIONS
     * is supplied by generateConnections, so none is appended after COMPONENTS.
     */
    private StringBuilder generateGraphFileBody(TreeObjectNode theAppNode) {
        StringBuilder aGraphBody = new StringBuilder();

        aGraphBody.append(generateResources(theAppNode, ObjectModel.Object_Type.APPLICATION)).append(",").append(NEW_LINE);
        aGraphBody.append(generateResources(theAppNode, ObjectModel.Object_Type.RESOURCE)).append(",").append(NEW_LINE);
        aGraphBody.append(generateResources(theAppNode, ObjectModel.Object_Type.COMPONENT));

        aGraphBody.append(generateConnections(theAppNode));
        return aGraphBody;
    }

    private StringBuilder generateConnections(TreeObjectNode theAppNode) {
        StringBuilder aTmpBuilder = new StringBuilder();
        // The root gets no CONNECTIONS key at all, not even an empty array; for any other node the
        // leading comma is added here, only when the array follows.
        if (!theAppNode.equals(ObjectModel.INSTANCE.getRoot())) {
            aTmpBuilder.append(",").append(NEW_LINE);
            aTmpBuilder.append(generateResources(theAppNode, ObjectModel.Object_Type.CONNECTION));
        }
        return aTmpBuilder;
    }

    /**
     * Scans only the direct children of the node. Each child contributes a row only when its
     * object type matches theType (see generateResourceRow), so the same children are walked once
     * for each type.
     */
    private StringBuilder generateResources(TreeObjectNode theAppNode, ObjectModel.Object_Type theType) {
        StringBuilder anObjectCollection = new StringBuilder();
        anObjectCollection.append(prepareObjectStart(theType));

        Enumeration<? extends TreeObjectNode> anEnum = theAppNode.getChildren();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode aTreeObjectNode = anEnum.nextElement();
            anObjectCollection.append(generateResourceRow(aTreeObjectNode, theType));
        }
        // Removes the comma after the final row. With no matching children the builder holds only
        // the opening key, which has no comma, so nothing is removed and the result is an empty
        // array.
        removeLastComma(anObjectCollection);
        anObjectCollection.append(prepareObjectEnd());
        return anObjectCollection;
    }

    private String prepareObjectStart(ObjectModel.Object_Type theType) {
        // The array key is the enum constant's string form plus "S", e.g. COMPONENT gives
        // "COMPONENTS" : [ followed by a newline.
        return "\"" + theType + "S\" : [\n";
    }

    private String prepareObjectEnd() {
        return "]";
    }

    private StringBuilder generateResourceRow(TreeObjectNode aTreeObjectNode, ObjectModel.Object_Type theType) {
        StringBuilder anObjectCollection = new StringBuilder();

        // Rows of other object types yield an empty builder here, which is how each pass of
        // generateResources filters by type.
        if (ObjectModel.INSTANCE.getObjectType(aTreeObjectNode).equals(theType)) {
            // An IOUNIT node is not written itself; it is replaced by rows for its IO channels.
            if (aTreeObjectNode.getType().equals("IOUNIT")) {
                appendIOUnits(aTreeObjectNode, anObjectCollection);
            } else {
                anObjectCollection.append(generateKeyValuePair(aTreeObjectNode));
                anObjectCollection.append(generateAlarms(aTreeObjectNode));
            }
        }
        return anObjectCollection;
    }

    /**
     * Finds all alarms on this component and add them.
     */
    private StringBuilder generateAlarms(TreeObjectNode aTreeObjectNode) {
        StringBuilder anObjectCollection = new StringBuilder();

        // Only direct children typed ALARM are emitted, each as its own row placed right after the
        // component's row in the same array.
        Enumeration<? extends TreeObjectNode> anChildrenEnum = aTreeObjectNode.getChildren();
        while (anChildrenEnum.hasMoreElements()) {
            TreeObjectNode aNode = anChildrenEnum.nextElement();

            if (aNode.getType().equals("ALARM")) {
                anObjectCollection.append(generateKeyValuePair(aNode));
            }
        }
        return anObjectCollection;
    }

    /**
     * Appends into the caller's builder instead of returning one. Only one level of IONODE folders
     * is opened; deeper folder contents are not searched, and non-folder children go straight to
     * the channel type check.
     */
    private void appendIOUnits(TreeObjectNode aTreeObjectNode, StringBuilder anObjectCollection) {
        for (TreeObjectNode aNode : aTreeObjectNode.getChildrenTreeNodes()) {
            if (aNode instanceof IONODE) {//Searching for child nodes if this is a foldernode
                for (TreeObjectNode aChildNode : aNode.getChildrenTreeNodes()) {
                    appendIOChannel(aChildNode, anObjectCollection);
                }
                continue;
            } else {
                appendIOChannel(aNode, anObjectCollection);
            }
        }
    }

    private void appendIOChannel(TreeObjectNode aNode, StringBuilder anObjectCollection) {
        // Anything that is not an in or out channel, including nested folders, is silently
        // skipped.
        if (aNode.getType().equals("INIOCHANNEL") || aNode.getType().equals("OUTIOCHANNEL")) {
            anObjectCollection.append(generateKeyValuePair(aNode));
        }
    }

    /**
     * Builds one JSON object row ending in "},\n". TYPE is written first without a leading comma;
     * every later add method either contributes nothing or starts with ", ", so keys are always
     * separated correctly. Whatever getGraphData returns is inserted verbatim before the closing
     * brace.
     */
    private StringBuilder generateKeyValuePair(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();

        // Nodes hidden from the graph produce an empty row, except connection lines and the root
        // application, which are always written.
        if (theNode.isVisibleInGraph()
                || theNode.getType().equals("CONNECTION_LINE")
                || theNode.getType().equals("ROOTAPPLICATION")) { //ROOTAPPLICATION is handled differently
            try {
                anObject.append("\t{");
                anObject.append(addType(theNode));
                anObject.append(addFromTo(theNode));
                anObject.append(addIdentifier(theNode));
                anObject.append(addXPos(theNode));
                anObject.append(addYPos(theNode));
                anObject.append(addName(theNode));
                anObject.append(addWidth(theNode));
                anObject.append(addHeight(theNode));
                anObject.append(addAttached(theNode));
                anObject.append(addPBConnectionIndex(theNode));
                anObject.append(theNode.getGraphData());
                anObject.append("}");
                anObject.append(",").append(NEW_LINE);
            } catch (Exception e) {
                // On any failure the partly built row is thrown away, so a bad node is dropped
                // from the array instead of leaving broken JSON.
                anObject = new StringBuilder();
                // The doubled single quote is MessageFormat escaping for one apostrophe in the
                // logged text.
                LOGGER.log(Level.SEVERE, "Couldn''t parse {0}", theNode.toString());
            }
        }

        return anObject;
    }

    private StringBuilder addType(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        anObject.append("\"TYPE\" : \"").append(theNode.getType()).append("\"");
        return anObject;
    }

    /**
     * Only connection nodes get endpoints, and they are cast to ConnectionLineNode. Each end is
     * identifier:drawable-object position:point, e.g. "FROM" : "12:0:3"; the point part is the
     * channel identifier when that end is an ApplicationNode and the point index otherwise.
     */
    private StringBuilder addFromTo(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        if (ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.CONNECTION)) {
            ConnectionLineNode aConnectionNode = (ConnectionLineNode) theNode;
            anObject.append(", \"FROM\" : \"");
            anObject.append(aConnectionNode.getFromNode().getIdentifier());
            anObject.append(":").append(aConnectionNode.getFromDrawableObjectPos());
            anObject.append(":");
            if (aConnectionNode.getFromNode() instanceof ApplicationNode) {
                anObject.append(aConnectionNode.getOutputPointChannelIdentifier()).append("\"");
            } else {
                anObject.append(aConnectionNode.getOutputPointIndex()).append("\"");
            }
            anObject.append(", \"FROM_TYPE\" : \"").append(aConnectionNode.getFromNode().getType()).append("\"");
            anObject.append(", \"TO\" : \"");
            anObject.append(aConnectionNode.getToNode().getIdentifier());
            anObject.append(":").append(aConnectionNode.getToDrawableObjectPos());
            anObject.append(":");
            if (aConnectionNode.getToNode() instanceof ApplicationNode) {
                anObject.append(aConnectionNode.getInputPointChannelIdentifier()).append("\"");
            } else {
                anObject.append(aConnectionNode.getInputPointIndex()).append("\"");
            }
            anObject.append(", \"TO_TYPE\" : \"").append(aConnectionNode.getToNode().getType()).append("\"");
        }
        return anObject;
    }

    private StringBuilder addIdentifier(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        anObject.append(", \"IDENTIFIER\" : \"").append(theNode.getIdentifier()).append("\"");
        return anObject;
    }

    private StringBuilder addXPos(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        // Positions are written only for applications, components and resources, one entry per
        // value in the node's list.
        if (ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.APPLICATION)
                || ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.COMPONENT)
                || ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.RESOURCE)) {
            List<Integer> aXPosList = theNode.getXPos();
            anObject.append(", \"X\" : [");
            if (aXPosList.size() > 0) {
                for (Integer anXPos : aXPosList) {
                    anObject.append(anXPos).append(",");
                }
                // Drops the comma after the last value, e.g. a list of 10 and 40 gives ", "X" :
                // [10,40]".
                anObject.deleteCharAt(anObject.length() - 1);
            } else {
                anObject.append(0);//If there are no DrawableObjects there are no positions. Add 0 for positions.
            }
            anObject.append("]");
        }
        return anObject;
    }

    private StringBuilder addYPos(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        if (ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.APPLICATION)
                || ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.COMPONENT)
                || ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.RESOURCE)) {
            List<Integer> aYPosList = theNode.getYPos();
            anObject.append(", \"Y\" : [");
            if (aYPosList.size() > 0) {
                for (Integer anYPos : aYPosList) {
                    anObject.append(anYPos).append(",");
                }
                anObject.deleteCharAt(anObject.length() - 1);
            } else {
                anObject.append(0);//If there are no DrawableObjects there are no positions. Add 0 for positions.
            }
            anObject.append("]");
        }
        return anObject;
    }

    private StringBuilder addName(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        // Only applications carry a NAME in their row; the text is JSON-escaped like the header
        // name.
        if (ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.APPLICATION)) {
            anObject.append(", \"NAME\" : \"").append(JSONObject.escape(theNode.getName())).append("\"");
        }
        return anObject;
    }

    private StringBuilder addWidth(TreeObjectNode theNode) {
        StringBuilder aWidth = new StringBuilder();
        DrawableObject.Image_Type anImageType = null;
        try {
            // Width is written only for components.
            if (ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.COMPONENT)) {

                // Inside this branch the node is a component, so the DEFAULT image type is what is
                // passed to getWidth.
                anImageType = ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.APPLICATION) ? DrawableObject.Image_Type.OPEN : DrawableObject.Image_Type.DEFAULT;
                aWidth.append(", \"WIDTH\" : ").append(theNode.getWidth(anImageType));
            }
        } catch (Exception e) {
            // On failure the key is omitted and the exception goes to ExceptionHandler, with the
            // node, image type and positions as context.
            aWidth = new StringBuilder();
            ExceptionHandler.INSTANCE.presentException(this, "GraphGenerator, Error when adding width for node"
                    , e, "Node,ImageType,X Pos,Y Pos,Stacktrace", theNode, anImageType, theNode.getXPos(), theNode.getYPos());
        }
        return aWidth;
    }

    private StringBuilder addHeight(TreeObjectNode theNode) {
        StringBuilder aHeight = new StringBuilder();
        try {
            if (ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.COMPONENT)) {

                // Within the component branch this resolves to DEFAULT_STRECHED, so height is
                // measured on a different image type than width.
                DrawableObject.Image_Type anImageType = ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.APPLICATION) ? DrawableObject.Image_Type.OPEN : DrawableObject.Image_Type.DEFAULT_STRECHED;
                aHeight.append(", \"HEIGHT\" : ").append(theNode.getHeight(anImageType));
            }
        } catch (Exception e) {
            // A failing height lookup omits the key and only logs the node, unlike addWidth.
            aHeight = new StringBuilder();
            LOGGER.log(Level.SEVERE, "Error when adding height for node {0}", theNode.toString());
        }
        return aHeight;
    }

    /**
     * Applies to CONSTANT nodes and to resources: one boolean per drawable object, e.g. ",
     * "ATTACHED" : [true,false]", or [] when the node has none.
     */
    private StringBuilder addAttached(TreeObjectNode theNode) {
        StringBuilder anObject = new StringBuilder();
        if (theNode.getType().equals("CONSTANT")
                || ObjectModel.INSTANCE.getObjectType(theNode).equals(ObjectModel.Object_Type.RESOURCE)) {
            anObject.append(", \"ATTACHED\" : [");

            List<DrawableObject> anObjectList = theNode.getDrawableObjects();
            for (DrawableObject aDO : anObjectList) {
                anObject.append(aDO.isAttached()).append(",");
            }
            // Only strip a trailing comma; the leading separator must stay
            if (!anObjectList.isEmpty()) {
                removeLastComma(anObject);
            }
            anObject.append("]");
        }
        return anObject;
    }

    private StringBuilder addPBConnectionIndex(TreeObjectNode theNode) {
        boolean connectionIndexAdded = false;
        StringBuilder anObject = new StringBuilder();
        if (theNode.getParentApplication().isRoot()) {
            anObject.append(", \"PBCONNECTIONS\" : [");

            List<DrawableObject> anDOList = theNode.getDrawableObjects();
            for (DrawableObject aDO : anDOList) {
                StringBuilder aTmpSB = new StringBuilder();
                // Drawable objects that are not IOObjects still get an entry, which is always [0].
                if (aDO instanceof IOObject anIOO) {
                    List<ConnectionPoint> anOutputPointList = anIOO.getOutputPoints();
                    for (ConnectionPoint anOutoutPoint : anOutputPointList) {
                        List<ConnectionLine> aConnectionLineList = anOutoutPoint.getConnectionLines();
                        for (ConnectionLine aLine : aConnectionLineList) {
                            connectionIndexAdded = true;
                            ConnectionLineNode aCLN = (ConnectionLineNode) aLine.getParentNode();
                            aTmpSB.append(aCLN.getConnectionIndex()).append(",");
                        }
                    }
                    List<ConnectionPoint> anInputPointList = anIOO.getInputPoints();
                    for (ConnectionPoint anInputPoint : anInputPointList) {
                        List<ConnectionLine> aConnectionLineList = anInputPoint.getConnectionLines();
                        for (ConnectionLine aLine : aConnectionLineList) {
                            connectionIndexAdded = true;
                            ConnectionLineNode aCLN = (ConnectionLineNode) aLine.getParentNode();
                            aTmpSB.append(aCLN.getConnectionIndex()).append(",");
                        }
                    }
                }
                // Strips the inner trailing comma; for an object with no lines aTmpBuilder is
                // empty and this does nothing.
                removeLastComma(aTmpSB);
                if (aTmpSB.length() > 0) {
                    anObject.append("[").append(aTmpSB).append("],");
                } else {
                    anObject.append("[0],");//Drawable objects without connections get [0] as value.
                }
            }

            // Removes the comma after the last inner array, so the outer list closes cleanly.
            removeLastComma(anObject);
            anObject.append("]");
        }
        // The key is written only if at least one connection line was found on any drawable
        // object; otherwise the whole fragment, including any [0] entries, is dropped.
        if (connectionIndexAdded) {
            return anObject;
        } else {
            return new StringBuilder();
        }
    }

    /**
     * Removes the last comma anywhere in the builder, not only at the very end, so callers must
     * make sure the comma they want gone is the final one (e.g. "a,b," becomes "a,b"). A builder
     * with no comma is left unchanged.
     */
    private void removeLastComma(StringBuilder theStringBuilder) {
        int aLastIndex = theStringBuilder.lastIndexOf(",");
        if (aLastIndex != -1) {
            theStringBuilder.deleteCharAt(aLastIndex);
        }
    }
}
