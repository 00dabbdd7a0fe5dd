/*
 * Builds the in-memory object tree from the ParameterBank through a single enum instance, reading
 * every resource through ParameterBankIO and inserting it into ObjectModel. loadResourcesFromPB
 * runs in a fixed order: it creates the root application if the model has none, loads each
 * application's resources depth-first, then attaches IO units and their channels under the root.
 * loadConnectionsFromPB is a separate pass that looks up the source and target nodes of each
 * connection in ObjectModel, so it needs those nodes to be loaded already. Both passes end by
 * clearing the root's modified flag, so the freshly loaded tree starts unmodified.
 */
package se.ixtetia.wmultra.util;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.IOChannelNode;
import se.ixtetia.wmultra.nodes.IONODE;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public enum PBLoader {

    INSTANCE;
    private static final Logger LOGGER = Logger.getLogger("global");

    /**
     * Load all resources from the ParameterBank into the model
     */
    public void loadResourcesFromPB() throws ModelException {

        LOGGER.log(Level.INFO, "PBLoader.loadResourcesFromPB");
        // The root must exist first, because the next two steps start from ObjectModel's root.
        addRootToModel();

        addResourcesToModel(ObjectModel.INSTANCE.getRoot());

        addIOUnitsToModel();

        ObjectModel.INSTANCE.getRoot().setModified(false);
    }

    /**
     * Does nothing when the model already has a root, so a repeated load keeps the existing root.
     * Any exception while fetching the root or creating its drawable object is replaced by a
     * ModelException with a fixed message.
     */
    private void addRootToModel() throws ModelException {
        if (ObjectModel.INSTANCE.getRoot() == null) {
            try {
                TreeObjectNode aRootApplication = ParameterBankIO.INSTANCE.getRootApplication();

                AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("APPLICATION");
                aFactory.addDrawableObject(aRootApplication, false);

                ObjectModel.INSTANCE.setRoot(aRootApplication);
            } catch (Exception e) {
                throw new ModelException("-----------------------No Root found!-----------------------");
            }
        }
    }

    /**
     * Load all resources for the application into the model
     *
     * @param theApplicationNode, the parent node that the resources should be
     * added to
     */
    public void addResourcesToModel(ApplicationNode theApplicationNode) throws ModelException {
        try {

            //Create and add channel nodes to the model under the ApplicationNode in the method arguments
            List<TreeObjectNode> aChannelList = ParameterBankIO.INSTANCE.getChannels(theApplicationNode);
            addToModel(theApplicationNode, aChannelList);

            //Create alarm nodes
            List<TreeObjectNode> anAlarmList = ParameterBankIO.INSTANCE.getAlarms(theApplicationNode);

            //Get the parent ton of the alarm
            for (TreeObjectNode anAlarm : anAlarmList) {
                // Alarms are attached by looking up their channel in the model, which is why
                // channels are added before this loop. The channel index is tried as CHANNEL, then
                // INCHANNEL, then OUTCHANNEL, and the first match wins. An alarm whose index
                // matches none of them is not added.
                TreeObjectNode aChannel = ObjectModel.INSTANCE.getNode(theApplicationNode, ((AlarmNode) anAlarm).getChannelIndex(), "CHANNEL");
                if (aChannel == null) {
                    aChannel = ObjectModel.INSTANCE.getNode(theApplicationNode, ((AlarmNode) anAlarm).getChannelIndex(), "INCHANNEL");
                }
                if (aChannel == null) {
                    aChannel = ObjectModel.INSTANCE.getNode(theApplicationNode, ((AlarmNode) anAlarm).getChannelIndex(), "OUTCHANNEL");
                }
                // addToModel takes a list, so each alarm is wrapped in a one-element list to be
                // added under its own channel.
                List<TreeObjectNode> aTmpList = new ArrayList<>();
                aTmpList.add(anAlarm);

                //If found add the alarm to it parent channel
                if (aChannel != null) {
                    addToModel(aChannel, aTmpList);
                }
            }

            //Create and add curve nodes to the model under the ApplicationNode in the method argument
            List<TreeObjectNode> aCurveList = ParameterBankIO.INSTANCE.getCurves(theApplicationNode);
            addToModel(theApplicationNode, aCurveList);

            //Create and add alarmgroup nodes to the model under the ApplicationNode in the method argument
            List<TreeObjectNode> anAlarmGroupList = ParameterBankIO.INSTANCE.getAlarmGroups(theApplicationNode);
            addToModel(theApplicationNode, anAlarmGroupList);

            //Create and add calendar nodes too the model under the ApplicationNode in the method argument
            List<TreeObjectNode> aCalendarList = ParameterBankIO.INSTANCE.getCalendars(theApplicationNode);
            addToModel(theApplicationNode, aCalendarList);

            //Create and add child applications to the model under the ApplicationNode in the method argument
            List<TreeObjectNode> anApplicationList = ParameterBankIO.INSTANCE.getApplications(theApplicationNode);
            // The recursion below runs on the nodes returned by addNodeByIdentifier, that is the
            // ones held by the model, rather than on the fetched list.
            List<TreeObjectNode> aNewApplicationList = addToModel(theApplicationNode, anApplicationList);


            //Go deeper if there are more applications connected with the model 
            for (TreeObjectNode anApplication : aNewApplicationList) {
                addResourcesToModel((ApplicationNode) anApplication);
            }

            // Cleared only after all children, including nested applications, have been loaded.
            theApplicationNode.setModified(false);

        } catch (Exception e) {
            // Every exception is caught here, including a ModelException from a nested
            // application. The failure is logged and wrapped in a new ModelException, so an error
            // at depth n is wrapped once per level on its way up.
            LOGGER.log(Level.SEVERE, "PBLoader.addResourcesToModel, Error adding resource to model: {0}", e.toString());
            throw new ModelException("Error when fetching resources! \n" + e);
        }
    }

    /**
     * IO units go directly under the root. Each IO channel with a non-empty NODE value is grouped
     * under an IONODE through setupIONODE. Any other channel goes straight under its unit. Any
     * failure becomes a ModelException with a fixed message.
     */
    private void addIOUnitsToModel() throws ModelException {
        try {

            //Create and add IO units to the root
            List<TreeObjectNode> anIOUnitList = ParameterBankIO.INSTANCE.getIOUnits((ObjectModel.INSTANCE.getRoot()));
            List<TreeObjectNode> aNewIOUnitList = addToModel(ObjectModel.INSTANCE.getRoot(), anIOUnitList);

            //Adds IO channels to the IO units
            for (TreeObjectNode anIOUnit : aNewIOUnitList) {
                List<TreeObjectNode> anIOChannelList = ParameterBankIO.INSTANCE.getIOChannels(anIOUnit);
                for (TreeObjectNode aNode : anIOChannelList) {
                    if (hasNODE(aNode)) {
                        setupIONODE(anIOUnit, aNode);
                    } else {

                        ObjectModel.INSTANCE.addNodeByIdentifier(anIOUnit, aNode);
                    }
                }
            }
        } catch (Exception e) {
            throw new ModelException("Error when fetching IOUnits!");
        }
    }

    /**
     * Finds or creates the IONODE under the unit that is named by the channel's NODE value, then
     * adds the channel beneath it. For example, two channels with NODE "A": the first creates
     * IONODE "A", and the second finds it, so both share one group node.
     */
    private void setupIONODE(TreeObjectNode anIOUnit, TreeObjectNode aNode) {

        TreeObjectNode anIONODE = ObjectModel.INSTANCE.getNodeByIdentifier(anIOUnit, ((IOChannelNode) aNode).getNODE(), "IONODE");

        if (anIONODE == null) {
            AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("IONODE");

            IONODE aNewIONODE = (IONODE) aFactory.createNodeByIdentifier("IONODE", ((IOChannelNode) aNode).getNODE());
            aNewIONODE.setName(((IOChannelNode) aNode).getNODE());
            // The channel is added under the node returned by the model, not under the newly
            // created object.
            TreeObjectNode anAddedIONODE = ObjectModel.INSTANCE.addNodeByIdentifier(anIOUnit, aNewIONODE);
            ObjectModel.INSTANCE.addNodeByIdentifier(anAddedIONODE, aNode);
        } else {
            ObjectModel.INSTANCE.addNodeByIdentifier(anIONODE, aNode);
        }

//        Change visible to false if it has a MENU attribute
        if (hasMENU(aNode)) {
            aNode.setVisibleInTree(false);
        }
    }

    /**
     * Returns false for a null or empty MENU and for nodes that are not IOChannelNode.
     */
    private boolean hasMENU(TreeObjectNode theNode) {
        if (theNode instanceof IOChannelNode) {
            String aMenu = ((IOChannelNode) theNode).getMENU();
            if (aMenu != null && !aMenu.equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns false for a null or empty NODE and for nodes that are not IOChannelNode, so such
     * channels go directly under their unit.
     */
    private boolean hasNODE(TreeObjectNode theNode) {
        if (theNode instanceof IOChannelNode) {
            String aNode = ((IOChannelNode) theNode).getNODE();
            if (aNode != null && !aNode.equals("")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the connections under the root, gives them drawable line objects, then resolves both
     * endpoints of each line. A connection that cannot be resolved is reported through
     * TextController and left without setConnection, while the rest are still processed.
     */
    public void loadConnectionsFromPB() {
        List<TreeObjectNode> aConnectionList = ParameterBankIO.INSTANCE.getConnections(ObjectModel.INSTANCE.getRoot());
        List<TreeObjectNode> aNewConnectionList = addToModel(ObjectModel.INSTANCE.getRoot(), aConnectionList);

        //Add drawable objects
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory("CONNECTION_LINE");
        for (TreeObjectNode aConnection : aNewConnectionList) {
            // Only a connection without an object at position 0 gets a new drawable line, so one
            // that already has one keeps it.
            if (aConnection.getObject(0) == null) {
                aFactory.addDrawableObject(aConnection, false);
            }
        }
        //Fetch and set objects to the connection
        for (TreeObjectNode aConnection : aNewConnectionList) {
            ConnectionLineNode aLine = (ConnectionLineNode) aConnection;
            try {
                TreeObjectNode aSourceTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifier(aLine.getSourceParentIndex(), aLine.getSourceParentIdentifier());
                ConnectionPoint aSourceConnectionPoint;
                // When the source parent identifier starts with "App", the endpoint is the
                // application's own connection point at the source index. Otherwise the source
                // node is looked up by its own index and identifier. Its output point is then
                // picked through the DO number that the model maps from the node and the
                // connection index.
                if (aLine.getSourceParentIdentifier().startsWith("App")) {
                    aSourceConnectionPoint = ((ApplicationNode) aSourceTON).getConnectionPoint(aLine.getSourceIndex());
                } else {
                    aSourceTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifier(aLine.getSourceIndex(), aLine.getSourceIdentifier());
                    int aSourceDONumber = ObjectModel.INSTANCE.getDONumberByTONAndPBConnectionIndex(aSourceTON, aLine.getConnectionIndex());
                    aSourceConnectionPoint = (ConnectionPoint) aSourceTON.getOutputConnectionPoint(aSourceDONumber, 0);
                }

                TreeObjectNode aTargetTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifier(aLine.getTargetParentIndex(), aLine.getTargetParentIdentifier());
                ConnectionPoint aTargetConnectionPoint;

                // Same choice as for the source, except that a non-application target uses an
                // input connection point.
                if (aLine.getTargetParentIdentifier().startsWith("App")) {
                    aTargetConnectionPoint = ((ApplicationNode) aTargetTON).getConnectionPoint(aLine.getTargetIndex());
                } else {
                    aTargetTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifier(aLine.getTargetIndex(), aLine.getTargetIdentifier());
                    int aTargetDONumber = ObjectModel.INSTANCE.getDONumberByTONAndPBConnectionIndex(aTargetTON, aLine.getConnectionIndex());
                    aTargetConnectionPoint = (ConnectionPoint) aTargetTON.getInputConnectionPoint(aTargetDONumber, 0);
                }

                aLine.setConnection(aSourceTON, aSourceConnectionPoint, aTargetTON, aTargetConnectionPoint);

            } catch (Exception e) {
                // Covers any failed lookup or cast. The line's text is shown as an error and the
                // loop continues with the next connection.
                TextController.INSTANCE.addErrorText("Error when creating Connection: " + aLine.toString(), TextController.StatusType.ERROR);
            }
        }
        ObjectModel.INSTANCE.getRoot().setModified(false);
    }

    /**
     * Adds each node of the list to the parent node and returns the nodes as
     * added to the model
     */
    private List<TreeObjectNode> addToModel(TreeObjectNode theParentNode, List<TreeObjectNode> theResourceList) {
        List<TreeObjectNode> aNewList = new ArrayList<>();
        for (TreeObjectNode aNode : theResourceList) {
            aNewList.add(ObjectModel.INSTANCE.addNodeByIdentifier(theParentNode, aNode));

        }
        return aNewList;
    }

    /**
     * Carries its text in its own field, read back through getMsg. As an inner class of the enum,
     * it is created from the loader's instance methods.
     */
    public class ModelException extends Exception {

        private String itsMsg = "";

        public ModelException(String theMsg) {
            itsMsg = theMsg;
        }

        public String getMsg() {
            return itsMsg;
        }
    }

    private String getAlarmIds(List<TreeObjectNode> aChannelList) {
        StringBuilder anIdList = new StringBuilder();

        for (TreeObjectNode aChannel : aChannelList) {
            ArrayList<Integer> aList = ((ChannelNode) aChannel).getAlarmIds();
            for (Integer id : aList) {
                anIdList.append(id).append(",");
            }
        }
        return anIdList.substring(0, anIdList.length() - 1);
    }
}
