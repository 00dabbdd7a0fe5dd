/*
 * Builds the object model from graph files, starting at the root application and recursing into
 * each nested application's own graph file. For each graph it records the version data with
 * ComponentChanges, sets the application's size, and then works through the graph's object and
 * connection arrays. Entries are matched to nodes already in the model by identifier and type;
 * only components, constants and comments may be created when no match exists. A failure while
 * handling one object or connection entry is logged, and object failures are also reported as
 * startup errors, after which parsing goes on with the next entry.
 */
package se.ixtetia.wmultra.parser;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.ComponentChanges;
import se.ixtetia.wmultra.util.FileLoader;

public enum GraphIdentifierParser {

    /**
     * The single enum constant is the shared instance; the class keeps no state besides the
     * logger.
     */
    INSTANCE;

    private static final Logger LOGGER = Logger.getLogger("global");

    /**
     * One call covers every graph file reachable from the model's root, because nested
     * applications are loaded by recursion further down.
     */
    public final void loadGraph() {

        LOGGER.log(Level.INFO, "GraphIdentifierParser.loadGraph, Starting parsing graph!");
        loadGraph(ObjectModel.INSTANCE.getRoot());
        LOGGER.log(Level.INFO, "GraphIdentifierParser.loadGraph, Finished parsing graph!");
    }

    private void loadGraph(ApplicationNode theApplication) {
        // When the loader returns null for the resolved path, the application is left untouched
        // and none of its arrays are parsed.
        String aPath = FileLoader.INSTANCE.fetchPath(theApplication.getGraphFileRes());
        JSONObject aJSONGraph = FileLoader.INSTANCE.loadGraphFile(aPath);
        if (aJSONGraph != null) {
            // Both the version and the web version are registered under the graph's IDENTIFIER
            // value, and all three values are read as strings.
            ComponentChanges.INSTANCE.addApplicationVersion((String)aJSONGraph.get("IDENTIFIER"),(String)aJSONGraph.get("VERSION"));
            ComponentChanges.INSTANCE.addApplicationWebVersion((String)aJSONGraph.get("IDENTIFIER"),(String)aJSONGraph.get("WEB_VERSION"));
            
            // WIDTH and HEIGHT must be present and numeric; a missing key makes intValue throw a
            // NullPointerException, which this method does not catch.
            Number aWidth = (Number) aJSONGraph.get("WIDTH");
            Number aHeight = (Number) aJSONGraph.get("HEIGHT");
            theApplication.setWidth(aWidth.intValue());
            theApplication.setHeight(aHeight.intValue());
            // Order matters: applications first, each recursing into its own file, then resources
            // and components, and connections last, since createConnection looks up its FROM and
            // TO nodes among the nodes already in the model.
            JSONArray anApplicationArray = (JSONArray) aJSONGraph.get("APPLICATIONS");
            parseApplications(theApplication, anApplicationArray);
            JSONArray aResourceArray = (JSONArray) aJSONGraph.get("RESOURCES");
            parseResources(theApplication, aResourceArray);
            JSONArray aComponentArray = (JSONArray) aJSONGraph.get("COMPONENTS");
            parseComponents(theApplication, aComponentArray);
            JSONArray aConnectionArray = (JSONArray) aJSONGraph.get("CONNECTIONS");
            parseConnections(theApplication, aConnectionArray);
        }
    }

    /**
     * Applications are only matched and never created (false). Each match has its own graph loaded
     * before updateNodeFromPB runs on it.
     */
    private void parseApplications(ApplicationNode theParent, JSONArray theApplicationArray) {
        if (theApplicationArray != null) {
            Iterator<JSONObject> iterator = theApplicationArray.iterator();
            while (iterator.hasNext()) {
                JSONObject anObject = iterator.next();
                ApplicationNode anApplicationNode = (ApplicationNode) parseObject(theParent, anObject, false);
                if (anApplicationNode != null) {
                    loadGraph(anApplicationNode);
                    anApplicationNode.updateNodeFromPB();
                }
            }
        }
    }

    /**
     * Resources are only matched and never created; each match is flagged as saved in file and
     * then updated.
     */
    private void parseResources(ApplicationNode theParent, JSONArray theResourceArray) {
        if (theResourceArray != null) {
            Iterator<JSONObject> iterator = theResourceArray.iterator();
            while (iterator.hasNext()) {
                JSONObject anObject = iterator.next();
                TreeObjectNode aTreeObjectNode = parseObject(theParent, anObject, false);
                if (aTreeObjectNode != null) {
                    aTreeObjectNode.setSavedInFile(true);
                    aTreeObjectNode.update();
                }
            }
        }
    }

    private void parseConnections(ApplicationNode theParent, JSONArray theConnectionArray) {
        if (theConnectionArray != null) {
            Iterator<JSONObject> iterator = theConnectionArray.iterator();
            while (iterator.hasNext()) {
                JSONObject anObject = iterator.next();
                TreeObjectNode aTreeObjectNode = createConnection(theParent, anObject);
                if (aTreeObjectNode != null) {
                    aTreeObjectNode.setSavedInFile(true);
                }
            }
        }
    }

    /**
     * Passing true lets createObject add components that are not yet in the model; each one is
     * then checked by ComponentChanges against its parent.
     */
    private void parseComponents(ApplicationNode theParent, JSONArray theComponentArray) {
        if (theComponentArray != null) {
            Iterator<JSONObject> iterator = theComponentArray.iterator();
            while (iterator.hasNext()) {
                JSONObject anObject = iterator.next();
                TreeObjectNode aTreeObjectNode = parseObject(theParent, anObject, true);
                if (aTreeObjectNode != null) {
                    aTreeObjectNode.setSavedInFile(true);
                    ComponentChanges.INSTANCE.checkComponent(theParent, aTreeObjectNode);
                }
            }
        }
    }

    private TreeObjectNode parseObject(ApplicationNode theParent, JSONObject theJSONObject, boolean theShouldCreateNew) {
        TreeObjectNode aTreeObjectNode = null;
        // Both start as empty strings, so the error message can still be built when the failure
        // happens before TYPE or IDENTIFIER is read.
        String anObjectType = "";
        String anIdentifier = "";
        try {
            anObjectType = (String) theJSONObject.get("TYPE");
            anIdentifier = (String) theJSONObject.get("IDENTIFIER");
            JSONArray anXArray = (JSONArray) theJSONObject.get("X");
            JSONArray anYArray = (JSONArray) theJSONObject.get("Y");
            JSONArray anAttachedArray = (JSONArray) theJSONObject.get("ATTACHED");
            JSONArray anPBConnectionArray = (JSONArray) theJSONObject.get("PBCONNECTIONS");
            aTreeObjectNode = createObject(theParent, anIdentifier, anObjectType, theShouldCreateNew, anXArray, anYArray, anAttachedArray, anPBConnectionArray);

            // Only components take a HEIGHT from the JSON and get their identifier set explicitly.
            if (ObjectModel.INSTANCE.getObjectType(aTreeObjectNode).equals(ObjectModel.Object_Type.COMPONENT)) {
                Number aHeight = (Number) theJSONObject.get("HEIGHT");
                aTreeObjectNode.changeHeight(aHeight.intValue());
                aTreeObjectNode.setIdentifier(anIdentifier);
            }
            // If createObject returned null (no match and creation not allowed), an exception is
            // thrown by this line at the latest, so such an entry is reported through the catch
            // block and null is returned, which every caller skips.
            aTreeObjectNode.updateNodeWithJSONData(theJSONObject);
            aTreeObjectNode.clearSelected();

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error creating object: Type: {0} Id: {1}", new Object[]{anObjectType, anIdentifier});
            // Placeholders {0}, {1} and {2} in the bundle text are replaced by the object type and
            // by the parent's name and identifier.
            String anErrorMsg = WMultraBase.getResourceBundleString("ERROR_CREATING_OBJECT");
            anErrorMsg = anErrorMsg.replace("{0}", anObjectType);
            anErrorMsg = anErrorMsg.replace("{1}", theParent.getName());
            anErrorMsg = anErrorMsg.replace("{2}", theParent.getIdentifier());
            WMultraBase.addToStartupErrors(anErrorMsg);
        }
        return aTreeObjectNode;
    }

    /**
     * FROM and TO each hold three colon-separated parts: an identifier that is looked up with the
     * matching FROM_TYPE or TO_TYPE under the parent, a number passed on unchanged to
     * setConnection, and a third part that is reduced by one.
     */
    private TreeObjectNode createConnection(ApplicationNode theParent, JSONObject theJSONObject) {
        ConnectionLineNode aConnectionLine = null;
        try {
            String aFromNodeData = (String) theJSONObject.get("FROM");
            String aFromNodeType = (String) theJSONObject.get("FROM_TYPE");
            String[] aFromData = aFromNodeData.split(":");
            TreeObjectNode aFromNode = ObjectModel.INSTANCE.getNodeByIdentifier(theParent, aFromData[0], aFromNodeType);

            String aToNodeData = (String) theJSONObject.get("TO");
            String aToNodeType = (String) theJSONObject.get("TO_TYPE");
            String[] aToData = aToNodeData.split(":");
            TreeObjectNode aToNode = ObjectModel.INSTANCE.getNodeByIdentifier(theParent, aToData[0], aToNodeType);

            String anObjectType = (String) theJSONObject.get("TYPE");
            String anIdentifier = (String) theJSONObject.get("IDENTIFIER");

            AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(anObjectType);
            aConnectionLine = (ConnectionLineNode) aFactory.createNodeByIdentifier(anObjectType, anIdentifier);

            aConnectionLine.setTargetIndex(aToNode.getIndex());
            aConnectionLine.setTargetIdentifier(aToNode.getIdentifier());
            aConnectionLine.setSourceIndex(aFromNode.getIndex());
            aConnectionLine.setSourceIdentifier(aFromNode.getIdentifier());

            // The value returned by addNodeByIdentifier replaces the new line, so every later step
            // works on the node the model keeps for this identifier.
            aConnectionLine = (ConnectionLineNode) ObjectModel.INSTANCE.addNodeByIdentifier(theParent, aConnectionLine);

            // A drawable object is added only when the kept node has none at index 0.
            if (aConnectionLine.getObject(0) == null) {
                aFactory.addDrawableObject(aConnectionLine, false);
            }

            int aFromDONumber = Integer.parseInt(aFromData[1]);
            int aToDONumber = Integer.parseInt(aToData[1]);
            int aToCPNumber;

            // For an application endpoint, a non-numeric third part is a resource name resolved on
            // the endpoint's first drawable object, using input points for the target and output
            // points for the source. Example: TO "A:0:3" gives 2, and TO "A:0:name" whose input
            // point number is 4 gives 3.
            if (aToNode instanceof ApplicationNode) {
                Application aDO = (Application) aToNode.getDrawableObjects().get(0);
                String aToResource = aToData[2];
                if (isNumeric(aToResource)) {
                    aToCPNumber = Integer.parseInt(aToData[2]) - 1;
                } else {
                    aToCPNumber = aDO.getInputPointNumber(aToResource) - 1;
                }
            } else {
                aToCPNumber = Integer.parseInt(aToData[2]) - 1;
            }

            int aFromCPNumber;
            if (aFromNode instanceof ApplicationNode) {
                Application aDO = (Application) aFromNode.getDrawableObjects().get(0);
                String aFromResource = aFromData[2];
                if (isNumeric(aFromResource)) {
                    aFromCPNumber = Integer.parseInt(aFromData[2]) - 1;
                } else {
                    aFromCPNumber = aDO.getOutputPointNumber(aFromResource) - 1;
                }
            } else {
                aFromCPNumber = Integer.parseInt(aFromData[2]) - 1;
            }

            aConnectionLine.setConnection(aFromNode, aFromDONumber, aFromCPNumber, aToNode, aToDONumber, aToCPNumber);

        } catch (Exception e) {
            // After a failure the return value is whatever was assigned before it: null if the
            // failure came before the factory call, otherwise the partly set-up line, which
            // parseConnections then marks as saved.
            LOGGER.log(Level.SEVERE, "Error creating connection!{0}", theJSONObject);
        }
        return aConnectionLine;
    }

    /**
     * Accepts an optional minus sign and digits with an optional decimal part. For example, "12"
     * and "-3.5" match, while "1e3" and "+4" do not.
     */
    public static boolean isNumeric(String theString) {
        return theString.matches("-?\\d+(\\.\\d+)?");
    }

    private boolean isApplication(TreeObjectNode theNode) {
        // True for any type name that ends with APPLICATION.
        if (theNode.getType().endsWith("APPLICATION")) {
            return true;
        }
        return false;
    }

    /**
     * Walks the whole tree from the root breadth-first and returns the first connection line whose
     * source and target identifiers both match, or null if there is none.
     */
    private ConnectionLineNode getConnectionLine(String theSourceIdentifier, String theTargetIdentifier) {
        Enumeration anEnumeration = ObjectModel.INSTANCE.getRoot().breadthFirstEnumeration();
        while (anEnumeration.hasMoreElements()) {
            TreeObjectNode aNode = (TreeObjectNode) anEnumeration.nextElement();
            if (aNode instanceof ConnectionLineNode) {
                ConnectionLineNode aConnectionLineNode = (ConnectionLineNode) aNode;
                if (theSourceIdentifier.equals(aConnectionLineNode.getSourceIdentifier()) && theTargetIdentifier.equals(aConnectionLineNode.getTargetIdentifier())) {
                    return aConnectionLineNode;
                }
            }
        }
        return null;
    }

    private TreeObjectNode createObject(ApplicationNode theParent, String theIdentifier, String theObjectType, boolean theShouldCreateNew, JSONArray theXArray, JSONArray theYArray, JSONArray theAttachedArray, JSONArray thePBConnectionArray) {
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theObjectType);
        TreeObjectNode aTreeObjectNode = null;
        // The model lookup is skipped for a null identifier, so such an entry can only produce a
        // node through creation.
        if (theIdentifier != null) {
            aTreeObjectNode = ObjectModel.INSTANCE.getNodeByIdentifier(theParent, theIdentifier, theObjectType);
        }
        if (aTreeObjectNode == null) {
            if ("PARAMETER".equals(theObjectType) || "CHANNEL".equals(theObjectType)) {
                LOGGER.log(Level.SEVERE, "**************************************DIDN''T FIND:{0}, {1} in Objectmodel", new Object[]{theIdentifier, theObjectType});
            }
            // Creation is allowed for components (theShouldCreateNew) and always for CONSTANT and
            // COMMENT entries, whatever array they come from.
            if(theShouldCreateNew || "CONSTANT".equals(theObjectType) || "COMMENT".equals(theObjectType)) {
                aTreeObjectNode = aFactory.createNodeByIdentifier(theObjectType, theIdentifier);
                aTreeObjectNode = ObjectModel.INSTANCE.addNodeByIdentifier(theParent, aTreeObjectNode);
            }
        }
        // X and Y are parallel arrays with one position per drawable object; the size of X sets
        // the count. Example: X [10,40] and Y [5,5] on a node with only one drawable object make
        // the factory add one before index 1 is placed at (40,5).
        if (aTreeObjectNode != null && theXArray != null && theYArray != null) {
            for (int i = 0; i < theXArray.size(); i++) {
                Number anXPos = (Number) theXArray.get(i);
                Number anYPos = (Number) theYArray.get(i);
                if (aTreeObjectNode.getObject(i) == null) {
                    aFactory.addDrawableObject(aTreeObjectNode, false);
                }
                aTreeObjectNode.setPosForObject(i, anXPos.intValue(), anYPos.intValue());
                // When ATTACHED is present, it must have at least as many Boolean entries as X.
                if (theAttachedArray != null) {
                    boolean isAttached = (Boolean) theAttachedArray.get(i);
                    aTreeObjectNode.getObject(i).setAttached(isAttached);
                }
            }
        }
        // Each PBCONNECTIONS element is itself an array, handed to the node for the drawable
        // object at the same index.
        if (aTreeObjectNode != null && thePBConnectionArray != null) {
            for (int i = 0; i < thePBConnectionArray.size(); i++) {
                JSONArray aArray = (JSONArray) thePBConnectionArray.get(i);
                aTreeObjectNode.setPBConnectionIndexForObject(i, aArray);
            }
        }
        return aTreeObjectNode;
    }
}
// end class
