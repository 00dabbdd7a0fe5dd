/*
 * Builds the in-memory object tree from stored graph files: each application's graph file is
 * located through the file-resource list, read as JSON, and its nested applications, resources,
 * components and connections are attached to the model in that order. Nested applications recurse
 * into their own graph files before the parent's later sections run. Connections come last because
 * they look up their end nodes by identifier, so those nodes must already be in the model. The
 * file-resource list is kept in a field shared by the whole recursion and is set by each public
 * entry point. Object creation failures are logged and collected as startup error messages instead
 * of stopping the load.
 */
package se.ixtetia.wmultra.parser;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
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
import se.ixtetia.wmultra.nodes.FileResNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IxtetiaLogger;
import se.ixtetia.wmultra.util.ComponentChanges;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

public enum GraphIdentifierParser {
    INSTANCE;
    
    private static final Logger LOG=Logger.getLogger("global");
    /**
     * Filled by loadGraph() and loadApplicationGraph() before any path lookup; calling
     * loadGraph(ApplicationNode) directly without one of them first leaves it unset for getPath.
     */
    private List<TreeObjectNode> itsFileResList;
    
    /**
     * Starts from the model root, which is treated as the top application, so the entire tree of
     * graph files is read.
     */
    public final void loadGraph(){
            LOG.log(Level.INFO,"GraphIdentifierParser.loadGraph, Starting parsing graph!");
        itsFileResList=ParameterBankIO.INSTANCE.getAllFileRes();
        loadGraph(ObjectModel.INSTANCE.getRoot());
            LOG.log(Level.INFO,"GraphIdentifierParser.loadGraph, Finished parsing graph!");
    }
    
    public void loadApplicationGraph(ApplicationNode theApplication){
        itsFileResList=ParameterBankIO.INSTANCE.getAllFileRes();
        loadGraph(theApplication);
        // Refreshes the application from the parameter bank only after its whole graph, including
        // nested applications, has been loaded.
        theApplication.updateNodeFromPB();
    }

    /**
     * Linear scan for the file resource whose index matches; its web base directory and file name
     * are joined with no separator after a leading "..", so "/web/" and "g.json" give
     * "../web/g.json". When no resource matches, an empty path is returned and handed on to the
     * loader.
     */
    private String getPath(int theIndex){
        for (TreeObjectNode aFileRes : itsFileResList) {
            if(aFileRes.getIndex()==theIndex){
                String aWebBaseDir=((FileResNode)aFileRes).getWebBaseDir();
                String aFileName=((FileResNode)aFileRes).getFileName();
                return ".."+aWebBaseDir+aFileName;
            }
        }
        return "";
    }
    
    public void loadGraph(ApplicationNode theApplication){
        final String aPath=getPath(theApplication.getGraphFileRes());
        final JSONObject aJSONGraph= FileLoader.INSTANCE.loadGraphFile(aPath);
        // A graph file that could not be loaded is skipped silently, leaving the application
        // without children from it.
        if(aJSONGraph!=null){
            ComponentChanges.INSTANCE.addApplicationVersion((String)aJSONGraph.get("IDENTIFIER"),(String)aJSONGraph.get("VERSION"));
            ComponentChanges.INSTANCE.addApplicationWebVersion((String)aJSONGraph.get("IDENTIFIER"),(String)aJSONGraph.get("WEB_VERSION"));
            // WIDTH and HEIGHT are read without a null check, so a graph missing either one throws
            // out of this method.
            final Number aWidth=(Number)aJSONGraph.get("WIDTH");
            final Number aHeight=(Number)aJSONGraph.get("HEIGHT");
            theApplication.setWidth(aWidth.intValue());
            theApplication.setHeight(aHeight.intValue());
            // Section order matters: applications and resources first, then components, then
            // connections, which resolve their FROM and TO identifiers against nodes added by the
            // earlier sections.
            final JSONArray anApplicationArray=(JSONArray)aJSONGraph.get("APPLICATIONS");
            parseApplications(theApplication,anApplicationArray);
            final JSONArray aResourceArray=(JSONArray)aJSONGraph.get("RESOURCES");
            parseResources(theApplication,aResourceArray);
            final JSONArray aComponentArray=(JSONArray)aJSONGraph.get("COMPONENTS");
            parseComponents(theApplication,aComponentArray);        
            final JSONArray aConnectionArray=(JSONArray)aJSONGraph.get("CONNECTIONS");
            parseConnections(theApplication,aConnectionArray);        
        }
    }

    private void parseApplications(ApplicationNode theParent, JSONArray theApplicationArray) {
        if(theApplicationArray!=null){
            for (final Iterator<?> iterator = theApplicationArray.iterator(); iterator.hasNext();) {
                final JSONObject anObject = (JSONObject) iterator.next();
                // Passing false means a nested application must already exist in the model; if it
                // does not, parseObject logs the failure and returns null, and the loop moves on.
                final ApplicationNode anApplicationNode=(ApplicationNode)parseObject(theParent,anObject, false);
                if(anApplicationNode!=null){
                    // Recursion: the nested application's own graph file is loaded through the
                    // same shared file-resource list before its node is refreshed.
                    loadGraph(anApplicationNode);
                    anApplicationNode.updateNodeFromPB();
                }                   
            }            
        }
    }

    private void parseResources(ApplicationNode theParent, JSONArray theResourceArray) {
        if(theResourceArray!=null){
            for (final Iterator<?> iterator = theResourceArray.iterator(); iterator.hasNext();) {
                final JSONObject anObject = (JSONObject) iterator.next();
                // Resources are not created when missing; only existing model nodes are positioned
                // and marked as coming from the file.
                final TreeObjectNode aTreeObjectNode=parseObject(theParent,anObject, false);
                if(aTreeObjectNode!=null){
                    aTreeObjectNode.setSavedInFile(true);
                    aTreeObjectNode.update();
                }                   
            }            
        }
    }
    
    private void parseConnections(ApplicationNode theParent, JSONArray theConnectionArray) {
        if(theConnectionArray!=null){
            for (final Iterator<?> iterator = theConnectionArray.iterator(); iterator.hasNext();) {
                final JSONObject anObject = (JSONObject) iterator.next();
                final TreeObjectNode aTreeObjectNode=createConnection(theParent,anObject);
                if(aTreeObjectNode!=null){
                    aTreeObjectNode.setSavedInFile(true);
                }
            }            
        }
    }

    private void parseComponents(ApplicationNode theParent, JSONArray theComponentArray) {
        if(theComponentArray!=null){
            for (final Iterator<?> iterator = theComponentArray.iterator(); iterator.hasNext();) {
                final JSONObject anObject = (JSONObject) iterator.next();
                // Components are the one section passed true, so a component that exists only in
                // the graph file is created and added to the model.
                final TreeObjectNode aTreeObjectNode=parseObject(theParent,anObject,true);
                if(aTreeObjectNode!=null){
                    aTreeObjectNode.setSavedInFile(true);
                    // Each loaded component is handed to the change tracker together with its
                    // parent application.
                    ComponentChanges.INSTANCE.checkComponent(theParent,aTreeObjectNode);
                }
            }            
        }
    }

    /**
     * Reads TYPE, IDENTIFIER and the per-drawable X, Y, ATTACHED and PBCONNECTIONS arrays, then
     * builds or finds the node through createObject. Only CreateObjectException is caught, so a
     * node that cannot be found or created yields null. Any other runtime error, such as a wrong
     * JSON type, propagates to the caller.
     */
    private TreeObjectNode parseObject(ApplicationNode theParent, JSONObject theJSONObject, boolean theShouldCreateNew) {
        TreeObjectNode aTreeObjectNode=null;
        String anObjectType="";
        String anIdentifier="";
        try{
            anObjectType=(String)theJSONObject.get("TYPE");
            anIdentifier=(String)theJSONObject.get("IDENTIFIER");
            final JSONArray anXArray=(JSONArray)theJSONObject.get("X");
            final JSONArray anYArray=(JSONArray)theJSONObject.get("Y");
            final JSONArray anAttachedArray=(JSONArray)theJSONObject.get("ATTACHED");
            final JSONArray anPBConnectionArray=(JSONArray)theJSONObject.get("PBCONNECTIONS");
            aTreeObjectNode=createObject(theParent,anIdentifier,anObjectType,theShouldCreateNew,
                    anXArray,anYArray,anAttachedArray,anPBConnectionArray);
            // Components also take their HEIGHT from the JSON, and the identifier is written back
            // onto the node.
            if(ObjectModel.INSTANCE.getObjectType(aTreeObjectNode).equals(ObjectModel.Object_Type.COMPONENT)){
                final Number aHeight=(Number)theJSONObject.get("HEIGHT");
                aTreeObjectNode.changeHeight(aHeight.intValue());
                aTreeObjectNode.setIdentifier(anIdentifier);
            }
            aTreeObjectNode.updateNodeWithJSONData(theJSONObject);
            aTreeObjectNode.clearSelected();
        }catch(CreateObjectException e){
            String[] anArgumentNameArray={"Parent application","JSON Object","Should Create New","Created Object","Stacktrace"};
            Object[] anArgumentArray={theParent,theJSONObject,theShouldCreateNew,aTreeObjectNode,e};
            IxtetiaLogger.logError("GraphIdentifierParser, Error parsing object!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
            // The localized template's {0}, {1} and {2} placeholders are filled with the object
            // type, the parent's name and the parent's identifier. The HTML text built in
            // createObject is then appended on its own line.
            String anErrorMsg=WMultraBase.getResourceBundleString("ERROR_CREATING_OBJECT");
            anErrorMsg=anErrorMsg.replace("{0}", anObjectType);
            anErrorMsg=anErrorMsg.replace("{1}",theParent.getName());
            anErrorMsg=anErrorMsg.replace("{2}", theParent.getIdentifier());
            anErrorMsg+="\n"+e.getMessage();                    
            WMultraBase.addToStartupErrors(anErrorMsg);
        }
        return aTreeObjectNode;
    }

    /**
     * FROM and TO use the form "identifier:drawableIndex:point". For example, "A1:0:3" resolves
     * node A1, drawable 0 and zero-based connection point 2. Any exception is logged and
     * swallowed. The returned line may therefore already have been added to the model even though
     * a later step failed, and parseConnections still marks any non-null result as saved.
     */
    private TreeObjectNode createConnection(ApplicationNode theParent, JSONObject theJSONObject) {
        ConnectionLineNode aConnectionLine=null;
        TreeObjectNode aFromNode=null;
        TreeObjectNode aToNode=null;
        try{
            final String aFromNodeData=(String)theJSONObject.get("FROM");
            final String aFromNodeType=(String)theJSONObject.get("FROM_TYPE");
            final String[] aFromData=aFromNodeData.split(":");
            aFromNode=ObjectModel.INSTANCE.getNodeByIdentifier(theParent,aFromData[0],aFromNodeType);
            String aToNodeData=(String)theJSONObject.get("TO");
            String aToNodeType=(String)theJSONObject.get("TO_TYPE");
            String[] aToData=aToNodeData.split(":");
            aToNode=ObjectModel.INSTANCE.getNodeByIdentifier(theParent,aToData[0],aToNodeType);
            final String anObjectType=(String)theJSONObject.get("TYPE");
            final String anIdentifier=(String)theJSONObject.get("IDENTIFIER");
            final AbstractObjectFactory aFactory=TypeFactory.getObjectFactory(anObjectType);
            aConnectionLine=(ConnectionLineNode)aFactory.createNodeByIdentifier(anObjectType,anIdentifier);
            aConnectionLine.setTargetIndex(aToNode.getIndex());
            aConnectionLine.setTargetIdentifier(aToNode.getIdentifier());
            aConnectionLine.setSourceIndex(aFromNode.getIndex());
            aConnectionLine.setSourceIdentifier(aFromNode.getIdentifier());
            // The node returned by the model replaces the local reference. A drawable object is
            // created only if index 0 has none yet, which avoids adding a second one.
            aConnectionLine=(ConnectionLineNode)ObjectModel.INSTANCE.addNodeByIdentifier(theParent,aConnectionLine);
            if(aConnectionLine.getDrawableObject(0)==null){
                aFactory.addDrawableObject(aConnectionLine,false);
            }            
            final int aFromDONumber=Integer.parseInt(aFromData[1]);
            final int aToDONumber=Integer.parseInt(aToData[1]);
            int aFromCPNumber;
            int aToCPNumber;
            // When the target is an application, its third field may name an input resource
            // instead of a number. The name is resolved through the application's drawable, and
            // one is subtracted in both cases to turn the one-based point into a zero-based index.
            if(aToNode instanceof ApplicationNode){
                final Application aDO=(Application)aToNode.getDrawableObjects().get(0);
                final String aToResource=aToData[2];
                if(isNumeric(aToResource)){
                    aToCPNumber=Integer.parseInt(aToData[2])-1;                    
                }else{
                    aToCPNumber=aDO.getInputPointNumber(aToResource)-1;
                }
            }else{
                aToCPNumber=Integer.parseInt(aToData[2])-1;
            }
            // Same rule for the source side, except that names resolve to output points.
            if(aFromNode instanceof ApplicationNode){
                final Application aDO=(Application)aFromNode.getDrawableObjects().get(0);
                final String aFromResource=aFromData[2];
                if(isNumeric(aFromResource)){
                    aFromCPNumber=Integer.parseInt(aFromData[2])-1;                    
                }else{
                    aFromCPNumber=aDO.getOutputPointNumber(aFromResource)-1;
                }
            }else{
                aFromCPNumber=Integer.parseInt(aFromData[2])-1;
            }
            aConnectionLine.setConnection(aFromNode,aFromDONumber,aFromCPNumber,
                    aToNode,aToDONumber,aToCPNumber);
        }catch(Exception e){
            String[] anArgumentNameArray={"Parent application","JSON Object","From Node","To Node","Connection Line","Stacktrace"};
            Object[] anArgumentArray={theParent,theJSONObject,aFromNode,aToNode,aConnectionLine,e};
            IxtetiaLogger.logError("GraphIdentifierParser, Error creating connection!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
        }
        return aConnectionLine;
    }
        /**
         * Decides whether the connection-point field of FROM or TO is a number or a resource name.
         */
        public static boolean isNumeric(String str) 
        { 
          return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
        } 

    private boolean isApplication(final TreeObjectNode theNode) {
        // Any type ending in "APPLICATION" counts.
        return theNode.getType().endsWith("APPLICATION");
    }

    /**
     * Breadth-first walk over the whole model from the root, not just one application. It returns
     * the first connection line whose source and target identifiers both match, or null.
     */
    private ConnectionLineNode getConnectionLine(final String theSourceIdentifier, final String theTargetIdentifier) {
        final Enumeration<?> anEnumeration=ObjectModel.INSTANCE.getRoot().breadthFirstEnumeration();
        while(anEnumeration.hasMoreElements()){
            final TreeObjectNode aNode=(TreeObjectNode)anEnumeration.nextElement();
            if(aNode instanceof ConnectionLineNode){
                final ConnectionLineNode aConnectionLineNode=(ConnectionLineNode)aNode;
                if(theSourceIdentifier.equals(aConnectionLineNode.getSourceIdentifier())&&
                        theTargetIdentifier.equals(aConnectionLineNode.getTargetIdentifier())){
                    return aConnectionLineNode;
                }
            }
        }
        return null;
    }

    /**
     * Looks the node up only when an identifier is given. If it is absent, the node is created
     * only when theShouldCreateNew is set or the type is CONSTANT or COMMENT. Positions and
     * parameter-bank connections are then applied per drawable index, and the method throws with
     * the prepared HTML message if there is still no node.
     */
    private TreeObjectNode createObject(final ApplicationNode theParent, final String theIdentifier, final String theObjectType, final boolean theShouldCreateNew,
            final JSONArray theXArray, final JSONArray theYArray, final JSONArray theAttachedArray, final JSONArray thePBConnectionArray) 
            throws CreateObjectException {
        final AbstractObjectFactory aFactory=TypeFactory.getObjectFactory(theObjectType);
        TreeObjectNode aTreeObjectNode=null;
        StringBuilder aStringBuilder=new StringBuilder();
        if(theIdentifier!=null){
             aTreeObjectNode=ObjectModel.INSTANCE.getNodeByIdentifier(theParent,theIdentifier,theObjectType);
        }
        if(aTreeObjectNode==null){
            // The message is built only when the lookup failed; it is used solely in the exception
            // thrown at the end.
            aStringBuilder.append("<p style=\"color:orange\">The ").append(theObjectType).append(" \"").append(theIdentifier);
            aStringBuilder.append("\" is only found in Graphical Progr. files not in the UltraBase-system!<br/>");
            aStringBuilder.append("(This may be due to removal of external meter with its IO-channel(s) still used in the script. When you save the application this error message will disappear!)</p>");
            if("PARAMETER".equals(theObjectType)||"CHANNEL".equals(theObjectType)){
                // The doubled apostrophe is how MessageFormat prints a single quote, since the {0}
                // and {1} parameters make the logger format the text.
                LOG.log(Level.SEVERE,"**************************************DIDN''T FIND:{0}, {1} in Objectmodel",new Object[]{theIdentifier,theObjectType});
            }
            if(theShouldCreateNew||"CONSTANT".equals(theObjectType)||"COMMENT".equals(theObjectType)){
                aTreeObjectNode=aFactory.createNodeByIdentifier(theObjectType,theIdentifier);
                aTreeObjectNode=ObjectModel.INSTANCE.addNodeByIdentifier(theParent,aTreeObjectNode);
            }
        }
        // X and Y are parallel arrays indexed by drawable object; any missing drawable at an index
        // is created before its position is set, so the node ends up with at least as many
        // drawables as X has entries.
        if(aTreeObjectNode!=null && theXArray!=null && theYArray!=null){
            for(int i=0;i<theXArray.size();i++){
                final Number anXPos=(Number)theXArray.get(i);
                final Number anYPos=(Number)theYArray.get(i);
                if(aTreeObjectNode.getDrawableObject(i)==null){
                    aFactory.addDrawableObject(aTreeObjectNode,false);
                }                
                aTreeObjectNode.setPosForObject(i, anXPos.intValue(), anYPos.intValue());
                // An ATTACHED flag is overridden to false when the matching PBCONNECTIONS entry
                // holds more than one element.
                if(theAttachedArray!=null){
                    boolean isAttached=(Boolean)theAttachedArray.get(i);
                    if(thePBConnectionArray!=null){
                        final JSONArray aArray=(JSONArray) thePBConnectionArray.get(i);
                        if(aArray.size()>1){
                            //If connected to parameter bank it is not attached
                            isAttached=false;
                        }                        
                    }
                    aTreeObjectNode.getDrawableObject(i).setAttached(isAttached);
                }        
            }
        }
        // Parameter-bank connections are applied for every entry, independently of whether
        // positions were given.
        if(aTreeObjectNode!=null && thePBConnectionArray!=null){
            for(int i=0;i<thePBConnectionArray.size();i++){
                final JSONArray aArray=(JSONArray) thePBConnectionArray.get(i);
                aTreeObjectNode.setPBConnectionIndexForObject(i,aArray);
            }
        }
        if(aTreeObjectNode==null){
            throw new CreateObjectException(aStringBuilder.toString());
        }
        return aTreeObjectNode;
    }
    
    /**
     * Inner (non-static) exception whose message is the HTML warning text built in createObject.
     */
    public class CreateObjectException extends Exception{
        public CreateObjectException(String message) {
            super(message);
        }
    }
}
