/*
 * Loads the parameter bank's contents into the singleton object model. Applications are loaded
 * first, as a tree rooted at the one with index 1. Channels, alarms, curves, alarm groups and
 * calendars are then attached to their applications, and IO units with their IO channels go under
 * the root. Connections are a separate later step: loadConnectionsFromPB adds connection lines
 * under the root, and setupConnectionNodes then wires each line to source and target connection
 * points, so the nodes it looks up must already be in the model. The singleton keeps a shared log
 * buffer and a cached application list, both refilled by loadResourcesFromPB. A per-application
 * overload loads one application's resources and recurses into its sub-applications.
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

/**
 * Single enum constant, so every caller shares the same log buffer and cached application list.
 */
public enum PBLoader {

    INSTANCE;
    private final static Logger LOGGER = Logger.getLogger("global");
    /**
     * Collects the "received N ..." lines of one full load, separated by "</br>" breaks, and is
     * logged once at the end of loadResourcesFromPB.
     */
    private final StringBuilder itsStringBuilder = new StringBuilder();

    /**
     * Order matters: applications must be in the model before resources are looked up by
     * application index, and the root must be set before IO units are attached to it.
     */
    public void loadResourcesFromPB() throws ModelException {

        // Clears the shared buffer, because the singleton outlives each load; without this a
        // second load would log the first load's counts too.
        itsStringBuilder.setLength(0);
        addApplicationsToModel();
        addResourcesToModel();
        addIOUnitsToModel();
        LOGGER.log(Level.INFO,itsStringBuilder.toString());
        // Marks the freshly built tree as unmodified, so the load itself does not count as a user
        // change.
        ObjectModel.INSTANCE.getRoot().setModified(false);

    }

    /**
     * Filled by addApplicationsToModel and read by findApp and findChildApps; it stays null until
     * the first load, so those helpers must not run before it.
     */
    private List<TreeObjectNode> itsApplicationList = null;

    /**
     * Builds the application tree starting from index 1. If no application has that index, only a
     * SEVERE entry is logged and no root is set; no exception is thrown, so the later load steps
     * still run.
     */
    private void addApplicationsToModel() throws ModelException {

        itsApplicationList = ParameterBankIO.INSTANCE.getAllApplications();
        itsStringBuilder.append("received " ).append( itsApplicationList.size() ).append(  " applications" ).append("</br>");
        TreeObjectNode aRootApplication = findApp( 1 );

        if( aRootApplication != null )
        {
            // The root gets its drawable object here from the APPLICATION factory before it
            // becomes the model root; child applications get no such call in this method.
            AbstractObjectFactory aFactory = TypeFactory.getObjectFactory( "APPLICATION" );
            aFactory.addDrawableObject( aRootApplication, false );
            ObjectModel.INSTANCE.setRoot( aRootApplication );
            addApp( aRootApplication );
        }
        else
        {
            LOGGER.log( Level.SEVERE, "Error could not find root application!!!");
        }
    }

    /**
     * Depth-first: adds all direct children of the given application to the model, then recurses
     * into each one. The parent links must form a tree. An application whose app index equals its
     * own index would be found as its own child and recurse without end.
     */
    private void addApp( TreeObjectNode theApplicationNode)
    {
        List<TreeObjectNode> anApplicationList = findChildApps(  theApplicationNode.getIndex() );
        addToModel( theApplicationNode, anApplicationList  );
        // Recurses on the entries from the cached list, not on the nodes returned by addToModel.
        // The cast needs every child to be an ApplicationNode.
        anApplicationList.forEach(anApplication -> addApp( (ApplicationNode)anApplication ) );

    }

    /**
     * Children are the applications whose parent app index equals the given index, kept in fetch
     * order. For example, for index 1, every entry with getAppIndex() == 1 is returned.
     */
    private List<TreeObjectNode> findChildApps( int theIndex )
    {
        List<TreeObjectNode> anAppList = new ArrayList<>();
        itsApplicationList.stream().filter(anApp -> anApp.getAppIndex() == theIndex).forEachOrdered(anApp -> anAppList.add(anApp));

        return anAppList;
    }

    /**
     * Linear search over the cached list that returns the first match by index, or null when none
     * matches.
     */
    private TreeObjectNode findApp( int theIndex )
    {
        TreeObjectNode aNode = null;
        for (TreeObjectNode anApp : itsApplicationList) {
            if (anApp.getIndex() == theIndex) {

                aNode = anApp;
                break;
            }
        }

        return aNode;
    }

    /**
     * Bulk variant: each resource is attached to its application by app index through the
     * single-argument addToModel. Any exception is logged and rethrown as ModelException carrying
     * its toString text.
     */
    public void addResourcesToModel() throws ModelException
    {

        try {

            List<TreeObjectNode> aChannelList = ParameterBankIO.INSTANCE.getAllChannels();
            itsStringBuilder.append("received " ).append(  aChannelList.size() ).append(" channels" ).append("</br>");
            // Channels are added before alarms because each alarm is hung under its channel, which
            // is looked up in the model below.
            addToModel(aChannelList  );

            List<TreeObjectNode> anAlarmList = ParameterBankIO.INSTANCE.getAllAlarms();
            itsStringBuilder.append("received " ).append(  anAlarmList.size() ).append(  " alarms" ).append("</br>");

            // An alarm's channel is searched under its application as type CHANNEL, then
            // INCHANNEL, then OUTCHANNEL. The first hit wins. If none matches, the alarm is
            // dropped without any log entry.
            anAlarmList.forEach(anAlarm ->{
                ApplicationNode anApp = ObjectModel.INSTANCE.getApplication( ((AlarmNode) anAlarm).getAppIndex() );
                TreeObjectNode aChannel = ObjectModel.INSTANCE.getNode(  anApp, ((AlarmNode) anAlarm).getChannelIndex(), "CHANNEL" );
                if (aChannel == null) {
                    aChannel = ObjectModel.INSTANCE.getNode(  anApp, ((AlarmNode) anAlarm).getChannelIndex(), "INCHANNEL" );
                }
                if (aChannel == null) {
                    aChannel = ObjectModel.INSTANCE.getNode(  anApp, ((AlarmNode) anAlarm).getChannelIndex(), "OUTCHANNEL" );
                }

                List<TreeObjectNode> aTmpList = new ArrayList<>();
                aTmpList.add( anAlarm );
                if( aChannel != null) {
                    addToModel( aChannel, aTmpList );
                }
            } );

            List<TreeObjectNode> aCurveList = ParameterBankIO.INSTANCE.getAllCurves();
            itsStringBuilder.append("received " ).append(  aCurveList.size() ).append(  " curves" ).append("</br>");
            addToModel( aCurveList );

            List<TreeObjectNode> anAlarmGroupList = ParameterBankIO.INSTANCE.getAllAlarmGroups();
            itsStringBuilder.append("received " ).append(  anAlarmGroupList.size() ).append(  " alarmgroup" ).append("</br>");
            addToModel( anAlarmGroupList );

            List<TreeObjectNode> aCalendarList = ParameterBankIO.INSTANCE.getAllCalendars();
            itsStringBuilder.append("received " ).append(  aCalendarList.size() ).append(  " calendars" ).append("</br>");
            addToModel( aCalendarList );


        } catch (Exception e) {

            LOGGER.log(Level.SEVERE,"PBLoader.addResourcesToModel, Error adding resource to model: {0}", e.toString());
            throw new ModelException("Error when fetching resources! \n" + e);

        }

    }

    /**
     * Per-application variant. It uses its own log buffer rather than the shared one and adds
     * everything directly under the given node. It then recurses into the sub-applications
     * returned by the model. A ModelException from a nested call is caught by this method's catch
     * and wrapped again, so the messages nest one level per depth.
     */
    public void addResourcesToModel( ApplicationNode theApplicationNode) throws ModelException
    {
        StringBuilder aStringBuilder = new StringBuilder(  );
        aStringBuilder.append("<b>Fetching resources for:</b> " ).append( theApplicationNode ).append("</br>");
        try {

            List<TreeObjectNode> aChannelList = ParameterBankIO.INSTANCE.getChannels( theApplicationNode );
            aStringBuilder.append("received " ).append(  aChannelList.size() ).append(" channels" ).append("</br>");
            addToModel( theApplicationNode, aChannelList  );

            List<TreeObjectNode> anAlarmList = ParameterBankIO.INSTANCE.getAlarms( theApplicationNode );
            aStringBuilder.append("received " ).append(  anAlarmList.size() ).append(  " alarms" ).append("</br>");

            for (TreeObjectNode anAlarm : anAlarmList) {
                // Same CHANNEL, INCHANNEL, OUTCHANNEL lookup order as the bulk load, but searched
                // under the given application instead of one found by app index.
                TreeObjectNode aChannel = ObjectModel.INSTANCE.getNode(  theApplicationNode, ((AlarmNode) anAlarm).getChannelIndex(), "CHANNEL" );
                if (aChannel == null) {
                    aChannel = ObjectModel.INSTANCE.getNode(  theApplicationNode, ((AlarmNode) anAlarm).getChannelIndex(), "INCHANNEL" );
                }
                if (aChannel == null) {
                    aChannel = ObjectModel.INSTANCE.getNode(  theApplicationNode, ((AlarmNode) anAlarm).getChannelIndex(), "OUTCHANNEL" );
                }

                List<TreeObjectNode> aTmpList = new ArrayList<>();
                aTmpList.add( anAlarm );
                if( aChannel != null) {
                    addToModel( aChannel, aTmpList );
                }
            }

            List<TreeObjectNode> aCurveList = ParameterBankIO.INSTANCE.getCurves( theApplicationNode );
            aStringBuilder.append("received " ).append(  aCurveList.size() ).append(  " curves" ).append("</br>");
            addToModel( theApplicationNode, aCurveList );

            List<TreeObjectNode> anAlarmGroupList = ParameterBankIO.INSTANCE.getAlarmGroups( theApplicationNode );
            aStringBuilder.append("received " ).append(  anAlarmGroupList.size() ).append( " alarmgroup" ).append( "</br>" );
            addToModel( theApplicationNode, anAlarmGroupList );

            List<TreeObjectNode> aCalendarList = ParameterBankIO.INSTANCE.getCalendars( theApplicationNode );
            aStringBuilder.append("received " ).append(  aCalendarList.size() ).append(  " calendars" ).append("</br>");
            addToModel( theApplicationNode, aCalendarList );

            List<TreeObjectNode> anApplicationList = ParameterBankIO.INSTANCE.getApplications( theApplicationNode );
            aStringBuilder.append("received " ).append(  anApplicationList.size() ).append(  " applications" ).append("</br>");

            // Recursion uses the nodes returned by the model, not the fetched ones, so
            // sub-applications get their resources in the model's own objects.
            List<TreeObjectNode> aNewApplicationList = addToModel( theApplicationNode, anApplicationList );

            for (TreeObjectNode anApplication : aNewApplicationList) {
                addResourcesToModel( (ApplicationNode) anApplication);
            }

            // Reset only after the whole subtree has loaded; it is skipped if any step throws.
            theApplicationNode.setModified( false );
            LOGGER.log(Level.INFO, aStringBuilder.toString());


        } catch (Exception e) {

            LOGGER.log(Level.SEVERE,"PBLoader.addResourcesToModel, Error adding resource to model: {0}", e.toString());
            throw new ModelException("Error when fetching resources! \n" + e);

        }

    }

    /**
     * IO units go directly under the current root, so the root must already be set. All IO
     * channels are fetched once and then shared out per unit. The catch drops the cause, so only
     * the fixed message reaches the caller.
     */
    private void addIOUnitsToModel() throws ModelException
    {
        try {
            List<TreeObjectNode> anIOUnitList = ParameterBankIO.INSTANCE.getAllIOUnits();
            itsStringBuilder.append("received " ).append(  anIOUnitList.size() ).append(  " IOUnits" ).append("</br>");

            List<TreeObjectNode> aNewIOUnitList = addToModel( ObjectModel.INSTANCE.getRoot(), anIOUnitList );
            List<TreeObjectNode> anIOChannelList = ParameterBankIO.INSTANCE.getAllIOChannels();
            itsStringBuilder.append("received " ).append(  anIOChannelList.size() ).append(  " IOChannels" ).append("</br>");

            for (TreeObjectNode anIOUnit : aNewIOUnitList) {

                List<TreeObjectNode> aSubIOChannelList = getIOChannels( anIOUnit, anIOChannelList );
                for (TreeObjectNode aNode : aSubIOChannelList) {
                    // A channel with a non-empty NODE value is grouped under an IONODE node inside
                    // the unit. Any other channel sits directly under the unit.
                    if( hasNODE( aNode ) )
                    {
                        setupIONODE( anIOUnit, aNode );
                    }
                    else
                    {
                        ObjectModel.INSTANCE.addNodeByIdentifier(anIOUnit, aNode);
                    }
                }

            }

        } catch (Exception e) {
            throw new ModelException("Error when fetching IOUnits!");
        }

    }

    /**
     * Keeps the channels whose parent IO unit index equals the unit's index. Every entry must be
     * an IOChannelNode, or the cast throws.
     */
    private List<TreeObjectNode> getIOChannels( TreeObjectNode theIOUnit, List<TreeObjectNode> theIOChannelList )
    {
        List<TreeObjectNode> aTmpList = new ArrayList<>(  );

        for (TreeObjectNode anIOChannel : theIOChannelList) {
            if( ((IOChannelNode) anIOChannel).getParentIOUnitIndex() == theIOUnit.getIndex() )
            {
                aTmpList.add( anIOChannel );
            }
        }

        return aTmpList;
    }

    /**
     * Looks for an existing IONODE under the unit by the channel's index. If none is found, one is
     * created with the channel's NODE value as identifier and name, added to the unit, and the
     * channel is placed under the node the model returned. Channels with a MENU value are then
     * hidden from the tree.
     */
    private void setupIONODE( TreeObjectNode anIOUnit, TreeObjectNode aNode )
    {
        TreeObjectNode anIONODE = ObjectModel.INSTANCE.getNode( anIOUnit, aNode.getIndex(), "IONODE" );

        if( anIONODE == null)
        {
            AbstractObjectFactory aFactory = TypeFactory.getObjectFactory( "IONODE" );
            IONODE aNewIONODE = (IONODE) aFactory.createNodeByIdentifier( "IONODE", ((IOChannelNode) aNode).getNODE() );
            aNewIONODE.setName(((IOChannelNode) aNode).getNODE() );

            TreeObjectNode anAddedIONODE = ObjectModel.INSTANCE.addNodeByIdentifier( anIOUnit, aNewIONODE );
            ObjectModel.INSTANCE.addNodeByIdentifier( anAddedIONODE, aNode );

        }
        else
        {
            ObjectModel.INSTANCE.addNodeByIdentifier( anIONODE, aNode );
        }

        if ( hasMENU(aNode ))
        {
            aNode.setVisibleInTree( false );
        }
    }
    /**
     * True only for an IOChannelNode whose MENU is neither null nor empty; any other node type
     * gives false.
     */
    private boolean hasMENU(TreeObjectNode theNode){

        if ( theNode instanceof IOChannelNode)
        {
            String aNode = ((IOChannelNode) theNode).getMENU();
            if (aNode != null && !aNode.equals( "" )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same test as hasMENU, applied to the NODE value.
     */
    private boolean hasNODE( TreeObjectNode theNode )
    {

        if ( theNode instanceof IOChannelNode)
        {
            String aNode = ((IOChannelNode) theNode).getNODE();
            if (aNode != null && !aNode.equals( "" )) {
                return true;
            }
        }

        return false;
    }

    /**
     * Adds the root's connections to the model and logs how many were fetched and how many the
     * model returned. Drawable objects and end points are set later by setupConnectionNodes.
     */
    public void loadConnectionsFromPB()
    {

        List<TreeObjectNode> aConnectionList = ParameterBankIO.INSTANCE.getConnections(  ObjectModel.INSTANCE.getRoot() );
        List<TreeObjectNode> aNewConnectionList = addToModel( ObjectModel.INSTANCE.getRoot(), aConnectionList );

        LoggConnections(aConnectionList, aNewConnectionList);

    }

    /**
     * First gives each connection line that lacks drawable object 0 one from the CONNECTION_LINE
     * factory. It then resolves each line's source and target connection points. A failure on one
     * line is caught and reported, so the remaining lines are still processed.
     */
    public void setupConnectionNodes()
    {

        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory( "CONNECTION_LINE" );

        List<TreeObjectNode> aConnectionList = ObjectModel.INSTANCE.getNodes( ObjectModel.INSTANCE.getRoot(), "CONNECTION_LINE" );

        aConnectionList.stream().filter(aConnection -> aConnection.getDrawableObject( 0 ) == null).forEachOrdered(aConnection -> aFactory.addDrawableObject( aConnection, false ));

        for (TreeObjectNode aConnection : aConnectionList) {

            ConnectionLineNode aLine = (ConnectionLineNode) aConnection;
            TreeObjectNode aTargetTON = null;
            TreeObjectNode aSourceTON = null;
            ConnectionPoint aSourceConnectionPoint = null;
            ConnectionPoint aTargetConnectionPoint = null;
            int aSourceDONumber = -1;
            int aTargetDONumber = -1;
            boolean isMissingSourceDO = false;
            boolean isMissingTargetDO = false;
            try {

                aSourceTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifier( aLine.getSourceParentIndex(), aLine.getSourceParentIdentifier() );
                // When the parent index is not 1 and the parent is an application, the end point
                // is that application's own connection point at the source index. Otherwise the
                // node itself is looked up by index, identifier and type, and its output point
                // comes from the drawable object that matches the line's connection index.
                if ( aLine.getSourceParentIndex() != 1 && aSourceTON instanceof ApplicationNode) {
                    aSourceConnectionPoint = ((ApplicationNode) aSourceTON).getConnectionPoint( aLine.getSourceIndex() );
                } else {
                    String aType = aLine.getSourceTypeAsString();
                    aSourceTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifierAndType( aLine.getSourceIndex(), aLine.getSourceIdentifier(), aType );
                    aSourceDONumber = ObjectModel.INSTANCE.getDONumberByTONAndPBConnectionIndex( aSourceTON, aLine.getConnectionIndex() );
                    aSourceConnectionPoint = (ConnectionPoint) aSourceTON.getOutputConnectionPoint( aSourceDONumber, 0 );
                }

                // A missing point does not throw here; the flag only shapes the error text if a
                // later step fails.
                if ( aSourceConnectionPoint == null) {
                    isMissingSourceDO = true;
                }

                aTargetTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifier( aLine.getTargetParentIndex(), aLine.getTargetParentIdentifier() );
                // Mirrors the source side, but takes the input connection point of the target's
                // drawable object.
                if ( aLine.getTargetParentIndex() != 1  && aTargetTON instanceof ApplicationNode) {

                    aTargetConnectionPoint = ((ApplicationNode) aTargetTON).getConnectionPoint( aLine.getTargetIndex() );
                } else {
                    String aType = aLine.getTargetTypeAsString();
                    aTargetTON = ObjectModel.INSTANCE.getNodeByIndexAndIdentifierAndType( aLine.getTargetIndex(), aLine.getTargetIdentifier(), aType );
                    aTargetDONumber = ObjectModel.INSTANCE.getDONumberByTONAndPBConnectionIndex( aTargetTON, aLine.getConnectionIndex() );
                    aTargetConnectionPoint = (ConnectionPoint) aTargetTON.getInputConnectionPoint( aTargetDONumber, 0 );
                }

                if ( aTargetConnectionPoint == null) {
                    isMissingTargetDO = true;
                }

                aLine.setConnection( aSourceTON, aSourceConnectionPoint, aTargetTON, aTargetConnectionPoint );

            } catch (Exception e) {

                String[] anArgumentNameArray = new String[]{"Line", "Source Node", "Source Connection Number", "Source Connection Point", "Target Node", "Target Connection Number", "Target Connection Point", "Stacktrace"};
                Object[] anArgumentArray = new Object[]{aLine, aSourceTON, aSourceDONumber, aSourceConnectionPoint, aTargetTON, aTargetDONumber, aTargetConnectionPoint, e};
                IxtetiaLogger.logError("Error when creating a connection (CONNECTION_LINE)!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);

                // Builds the user message from whatever was resolved before the failure. For
                // example, a source found without a point and a target with one gives "A is not on
                // grid! Target Node: B".
                String errorText = "";
                if ( aSourceTON != null) {
                    if ( isMissingSourceDO ) {
                        errorText = aSourceTON.getName() + " is not on grid!";
                    } else {
                        errorText = "Source Node: " + aSourceTON.getName();
                    }
                }
                if ( aTargetTON != null) {
                    if ( isMissingTargetDO ) {
                        errorText += " " + aTargetTON.getName() + " is not on grid!";
                    } else {
                        errorText += " Target Node: " + aTargetTON.getName();
                    }
                }
                TextController.INSTANCE.addErrorText("Tip: Drag the resouce to the grid (do NOT try to connect it) and restart graphical programming (Atn. There may be many resources with the same name).", TextController.StatusType.ERROR);

                TextController.INSTANCE.addErrorText("Error when creating a connection: " + aLine.toString() + " - " + errorText, TextController.StatusType.ERROR);
                TextController.INSTANCE.addInfoText("Could not create connection, " + errorText, TextController.StatusType.WARNING);

            }
        }

        // Wiring the lines is not treated as a user change, so the root is marked unmodified
        // afterward.
        ObjectModel.INSTANCE.getRoot().setModified( false );

    }

    /**
     * Logs the same summary twice: to the standard logger and, with an HTML heading, through
     * IxtetiaLogger.
     */
    private void LoggConnections(List<TreeObjectNode> aConnectionList, List<TreeObjectNode> aNewConnectionList)
    {
        StringBuilder aStringBuilder = new StringBuilder(  );
        aStringBuilder.append("fetched " ).append(  aConnectionList.size() ).append(" connections, " );
        aStringBuilder.append("added " ).append( aNewConnectionList.size() ).append( " to model." ).append("</br>");

        LOGGER.log(Level.INFO, aStringBuilder.toString());
        IxtetiaLogger.logInfo("<span style=\"color:Blue\"><b>Loading connections</b></span>", aStringBuilder.toString());
    }

    /**
     * Adds every resource under one parent and returns what the model returned for each, in input
     * order. Callers recurse into or wire up these returned nodes rather than the inputs.
     */
    private List<TreeObjectNode> addToModel(TreeObjectNode theParentNode, List<TreeObjectNode> theResourceList) {

        List<TreeObjectNode> aNewList = new ArrayList<>();
        for  ( TreeObjectNode aNode : theResourceList ) {
            aNewList.add(ObjectModel.INSTANCE.addNodeByIdentifier(theParentNode, aNode) );
        }

        return aNewList;
    }

    /**
     * Picks each resource's parent from its app index. Resources without a matching application
     * are logged and skipped, so the returned list can be shorter than the input.
     */
    private List<TreeObjectNode> addToModel(List<TreeObjectNode> theResourceList) {

        List<TreeObjectNode> aNewList = new ArrayList<>();
        theResourceList.forEach(aNode -> {
            ApplicationNode aParentNode = ObjectModel.INSTANCE.getApplication((aNode).getAppIndex());
            if (aParentNode != null) {
                aNewList.add(ObjectModel.INSTANCE.addNodeByIdentifier(aParentNode, aNode));
            }
            else{
                IxtetiaLogger.logInfo("No parent node!", "Following node didn't have a parent, is not added to model: " + aNode.getName() + " " + aNode.getIdentifier());
            }
        });

        return aNewList;
    }

    /**
     * Joins the alarm ids of all channels as "1,2,3," and then cuts the trailing comma. At least
     * one id in total is needed; with none, the end index is -1 and substring throws. Every entry
     * must be a ChannelNode.
     */
    private String getAlarmIds( List<TreeObjectNode> aChannelList )
    {
        StringBuilder anIdList = new StringBuilder();
        for (TreeObjectNode aChannel : aChannelList) {
            ArrayList<Integer> aList = ((ChannelNode) aChannel).getAlarmIds();
            for (Integer id : aList) {
                anIdList.append(id).append(",");
            }
        }

        return anIdList.substring( 0, anIdList.length() - 1 );
    }

    /**
     * Inner class of the enum. Its text is kept only in itsMsg and read through getMsg, since no
     * message is passed to the Exception superclass.
     */
    public class ModelException extends Exception
    {
        private String itsMsg = "";

        public ModelException(String theMsg)
        {
            itsMsg = theMsg;
        }

        public String getMsg()
        {
            return itsMsg;
        }
    }

}
