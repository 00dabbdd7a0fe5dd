package se.ixtetia.wmultra.nodes;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Class used as model for the CRP server Application, part of
 * ObjectModel
 * @see se.ixtetia.wmultra.ixtetia_models.ObjectModel
 */

public class ApplicationNode extends TreeObjectNode {

    /**
     * isModified, is set to true when we make something that changes the
     * structure of the object derrived from this class.
     */
    private boolean isModified = false;
    /** flag for when trying to extend application. For being able to set
        some things that shall be extra settings when we extend
     */
    private boolean isApplicationExtended = false;
    /**
     * These stay empty or zero until they are set from parameter bank data.
     */
    private String itsScript = "";
    private int itsScriptFileRes;
    private int itsGraphFileRes;
    /** all objects attached to the application */
    private List<AttachedObject> itsAttachedObjects = new ArrayList<>();

    private static final Logger LOGGER = Logger.getLogger("global");

    /** if IOChannel is changed */
    private boolean isInOutputNumChanged = false;

    /**
     * The int values equal the ScriptType numbers read in updateNodeWithJSONData, and getIntValue
     * is what setupDialogParams sends.
     */
    public enum SCRIPT_TYPE {
        UNDEFINED(-1),
        SCRIPTTYPE_GRAPH(0),        // main and sub applications
        SCRIPTTYPE_SCRIPT(1),       // script and sub applications
        SCRIPTTYPE_ROOT(2);         // root applications

        private final int itsScriptType;

        SCRIPT_TYPE(int theScriptType) {
            itsScriptType = theScriptType;
        }

        public int getIntValue() {
            return itsScriptType;
        }
    }

    /**
     * The server numbers are 0 = STOPPED, 1 = PAUSED, 2 = RUNNING, which is the reverse of this
     * declaration order. Map them explicitly and never through ordinal().
     */
    public enum RUN_STATUS {
        RUNNING,
        PAUSED,
        STOPPED
    }

    /**
     * Values from the server are mapped explicitly in updateNodeWithJSONData.
     */
    public enum SCRIPT_STATUS {
        OK,             // need to set as this is default
        MISSINGFILE,
        OK_SEP,
        ERROR,
        REPARSE
    }


    /** type from CRP-server, GRAPH or SCRIPT Application */
    private SCRIPT_TYPE itsScriptType = SCRIPT_TYPE.UNDEFINED;

    /** status from CRP-server */
    private RUN_STATUS itsRunStatus = RUN_STATUS.STOPPED;

    /** status from CRP-server */
    private SCRIPT_STATUS itsScriptStatus = SCRIPT_STATUS.OK;

    /**
     * Constructor, the script type is derived from the given type.
     * @param theType type of object to create @see {@link se.ixtetia.wmultra.nodes.TreeObjectNode}
     */
    public ApplicationNode(String theType) {
        super(theType);
        // The type derived here can later be replaced by the ScriptType value in
        // updateNodeWithJSONData.
        itsScriptType = getType(theType);
    }

    /**
     * method for translation from Parameterbank.Script_type to application
     * type
     * @param theType type containing information about main, sub or script application
     * @return corresponding application type
     */
    public static SCRIPT_TYPE getType(String theType) {
        // Switching on a null string throws NullPointerException. Unknown names give UNDEFINED.
        switch(theType) {
            case "MAINAPPLICATION":
            case "SUBAPPLICATION":
                return SCRIPT_TYPE.SCRIPTTYPE_GRAPH;
            case "PIDAPPLICATION":
            case "SCRIPTAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                return SCRIPT_TYPE.SCRIPTTYPE_SCRIPT;
            case "ROOTAPPLICATION":
                return SCRIPT_TYPE.SCRIPTTYPE_ROOT;
            default:
                return SCRIPT_TYPE.UNDEFINED;
        }
    }

    /**
     * method for translation from Parameterbank.Script_type to application
     * type
     * @param theScriptType
     * @param theParent
     * @return
     */
    public String getType(Long theScriptType, ApplicationNode theParent) {
        // A parent with index 1 makes a top-level application. Any other parent index makes a sub
        // application. A null argument throws NullPointerException.
        int aParentIndex = theParent.getIndex();
        
        switch(theScriptType.intValue()) {
            case 0:     // GRAPH
                // ScriptType 0 under parent index 1 gives MAINAPPLICATION, and under parent index
                // 5 gives SUBAPPLICATION.
                return (aParentIndex == 1)? "MAINAPPLICATION" : "SUBAPPLICATION";
            case 1:     // SCRIPT
                return (aParentIndex == 1)? "SCRIPTAPPLICATION" : "SUBSCRIPTAPPLICATION";
            case 2:     // ROOT
                return "ROOTAPPLICATION";
            default:
                // Unknown script type numbers give an empty type string.
                return "";
        }
    }


    @Override
    public String getSortString() {
        // Every application sorts under the same prefix, followed by its name: "Pump" gives "20 -
        // Pump".
        return "20 - " + itsName;
    }

    @Override
    public boolean removeSelectedDOs() {
        boolean hasRemoved = false;
        // The currently open application is never removed, and its attached objects are left in
        // place.
        if (ObjectModel.INSTANCE.getCurrentApplication().equals(this))
            return false;

        return removeAttachedObjects();
    }

    @Override
    public boolean okToRemoveSelectedDOs() {        
        // This checks this node's own run status field. It does not use getRunStatus, so a sub
        // application is judged by its own value and not by its main application's. Only the first
        // failing check produces a warning.
        if (itsRunStatus != RUN_STATUS.STOPPED) {
            TextController.INSTANCE.addInfoText("Stop the application before trying to delete it!", TextController.StatusType.WARNING);
            return false;
        }

        if (itsAttachedObjects.size() > 0) {
            TextController.INSTANCE.addInfoText("Remove all attached objects before trying to delete the application!", TextController.StatusType.WARNING);
            return false;
        }
        return true;
    }
    public boolean shouldSave(){
    	// Script applications are always saved. Other applications are saved only when they are
    	// visible in the graph.
    	if(getScriptType()==SCRIPT_TYPE.SCRIPTTYPE_SCRIPT)
    		return true;
    	return isVisibleInGraph();
    }
        
    /**
     * function for removing all obejcts attached to the application. Called
     * when trying to remove the applcation
     * @return true if there has been objects removed
     */
    public boolean removeAttachedObjects() {
        boolean anObjectRemoved = false;
        for (AttachedObject anAttachedObject : itsAttachedObjects) {
            // removeDO is called before the || so that every attached object is removed even after
            // an earlier one already returned true. The list itself is not cleared here.
            anObjectRemoved = removeDO(anAttachedObject.itsObject) || anObjectRemoved;
        }
        return anObjectRemoved;
    }

    @Override
    public void setPos(int theX, int theY)
    {
        super.setPos(theX, theY);
        // All attached objects share drawable 0's base position, and their delta offsets keep them
        // apart. At least one drawable object must exist.
        itsAttachedObjects.forEach((anAttachedObject) -> {
            anAttachedObject.itsObject.setPos(getDrawableObject(0).getXPos(), getDrawableObject(0).getYPos());
        });
    }
    
    @Override
    public boolean moveSelectedWithDelta(int x, int y) {
        boolean hasObjectsMoved = false;
        // The super call comes first so attached objects follow drawable 0's already moved
        // position.
        hasObjectsMoved |= super.moveSelectedWithDelta(x, y);

        // move all attached objects
        for (AttachedObject anAttachedObject : itsAttachedObjects)
            anAttachedObject.itsObject.setPos(getDrawableObject(0).getXPos(), getDrawableObject(0).getYPos());

        return hasObjectsMoved;
    }

    @Override
    public void restoreState() {
        super.restoreState();
        
        for (AttachedObject anAttachedObject : itsAttachedObjects)
            anAttachedObject.itsObject.restoreState();
    }

    @Override
    public void saveState() {
        super.saveState();
        
        for (AttachedObject anAttachedObject : itsAttachedObjects)
            anAttachedObject.itsObject.saveState();
    }
    
    // Class for attached objects, objects only needs to have unique 
    // index, X and Y will overlap each other
    class AttachedObject {
        public IOObject itsObject;
        
        AttachedObject(IOObject theObject) {
            itsObject = theObject;
        }

        @Override
        public boolean equals(Object theObject) {
            if (theObject == null)
                return false;
            if (!(theObject instanceof AttachedObject))
                return false;
            if (this == theObject)
                return true;
            
            AttachedObject theOtherObject = (AttachedObject)theObject;
            if ((itsObject == null) || (theOtherObject.itsObject == null))
                return false;
            if (!itsObject.equals(theOtherObject.itsObject))
                return false;

            return true;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // With a null object this gives 41 * 7 = 287. Otherwise it gives 287 plus the object's
            // hash.
            hash = 41 * hash + Objects.hashCode(this.itsObject);
            return hash;
        }
    }

    /**
     * method added for connecting Resources (in resource model) to application
     * objects (in Object model)
     * @param theResourceNode
     * @param theConnectionLine
     * @return
     */
    public boolean attachToApplication(TreeObjectNode theResourceNode, ConnectionLine theConnectionLine) {
 
        // Only resource nodes joined by a non-null line are attached. For anything else false is
        // returned and nothing is changed.
        if (theConnectionLine != null && ObjectModel.Object_Type.RESOURCE == ObjectModel.INSTANCE.getObjectType(theResourceNode)) {
            DrawableObject aDO = theConnectionLine.getFromConnectionPoint().getConnectionParent();
            ConnectionPoint anApplicationCP;
            ConnectionPoint aResourceCP;
            // If the "from" end belongs to an Application, that end is the application side. In
            // every other case the "to" end is taken as the application side.
            if (aDO instanceof Application) {
                anApplicationCP = theConnectionLine.getFromConnectionPoint();
                aResourceCP = theConnectionLine.getToConnectionPoint();
            } else {
                anApplicationCP = theConnectionLine.getToConnectionPoint();
                aResourceCP = theConnectionLine.getFromConnectionPoint();
            }

            attachResourceObject(anApplicationCP, aResourceCP);

            return true;
        }
        return false;
    }

    
    /**
     * method for setting up Resource Object related to an Application IOChannel (input/Output)
     * @param anApplicationCP
     * @param aResourceCP
     */
    private void attachResourceObject(ConnectionPoint anApplicationCP, ConnectionPoint aResourceCP) {
        // This cast throws ClassCastException if the resource end's parent is not an IOObject.
        IOObject aResourceObject = (IOObject)aResourceCP.getConnectionParent();

        DrawableObject anApplicationObject = getDrawableObject(0);

        // Output resources are placed to the right of the application. With a default image width
        // of 100, anAppWidth is 140, so the object sits at x offset 140 and its connection point
        // at 137.
        int anAppWidth = anApplicationObject.getWidth(DrawableObject.Image_Type.DEFAULT) + 40;

        // set resource object first as default
        aResourceObject.setHeight(20);
        // Every resource object gets the application's base position. Only the delta offsets set
        // below tell them apart on screen.
        aResourceObject.setPos(anApplicationObject.getXPos(), anApplicationObject.getYPos());

        if (anApplicationCP.isInput()) {
            // Inputs sit at x offset 0 with their point at 37. The object is raised 7 above the
            // application point: a point at delta Y 50 puts the object at 43.
            aResourceObject.setDeltaPos(0, anApplicationCP.getDeltaYPos() - 7);
            aResourceCP.setDeltaPos(37, anApplicationCP.getDeltaYPos());
        } else {
            aResourceObject.setDeltaPos(anAppWidth, anApplicationCP.getDeltaYPos() - 7);
            aResourceCP.setDeltaPos(anAppWidth - 3, anApplicationCP.getDeltaYPos());
        }

        // Attaching an object that is already in the list only moves it and never adds a second
        // entry.
        if (getAttachedObject(aResourceObject) == null)
            itsAttachedObjects.add(new AttachedObject(aResourceObject));

     }

    /**
     * method for detaching Resource object from active resource
     * @param theResource object to detach
     */
    public void detachResourceObject(IOObject theResource) {
        theResource.detach();

        // If the object was never attached, getAttachedObject gives null and
        // ArrayList.remove(null) leaves the list as it is. The detach still happens.
        itsAttachedObjects.remove(getAttachedObject(theResource));
    }

    /**
     * method for resetting up all connection lines accoring to the new
     * positions
     */
    public void reAttachAllResourceObjects() {

        // The objects are copied out and the list is cleared first, so that attachResourceObject
        // adds each object back exactly once. Its duplicate check would otherwise find the old
        // entry and skip the add.
        List<IOObject>  itsAttachedObjectsCopy = new ArrayList<>();

        for (AttachedObject anAttachedObject : itsAttachedObjects)
            itsAttachedObjectsCopy.add(anAttachedObject.itsObject);

        itsAttachedObjects.clear();

        for (IOObject anIOObject : itsAttachedObjectsCopy) {
            ConnectionPoint aCP1 = anIOObject.getOtherConnectedConnectionPoint();
            ConnectionPoint aCP2 = anIOObject.getConnectedConnectionPoint();

            // The other connected point is taken as the application side and the object's own
            // connected point as the resource side, matching attachResourceObject(applicationCP,
            // resourceCP). The resource point's connection parent must be an IOObject.
            attachResourceObject(aCP1, aCP2);
        }
    }

    /**
     * helper method for identifiying the Resource Object in list of attached
     * objects
     * @param theResource Object to search for
     * @return the attached Object identified AttachedObject
     */
    private ApplicationNode.AttachedObject getAttachedObject(DrawableObject theResource) {
        for (AttachedObject anAttachedObject : itsAttachedObjects) {
            if (anAttachedObject.itsObject.equals(theResource))
                return anAttachedObject;
        }
        return null;
    }
    
    @Override
    public String getHint() {
        // The hint is hidden while the first drawable is open or null. get(0) throws if there are
        // no drawables.
        DrawableObject aDO = itsDrawableObjects.get(0);
        if ((aDO == null) || aDO.isOpen())
            return null;
        
        return itsHint; 
    }

    /**
     * Helper function for the current Width
     * @return
     */
    public final int getWidth() {
        // Width and height refer to the OPEN image. The setters skip drawables that have no OPEN
        // image.
        return getWidth(DrawableObject.Image_Type.OPEN);
    }

    /**
     * Helper function for adding to the current width
     * @param theAmount amount to add (could be negativ)
     */
    public void addToWidth(int theAmount) {
        for (DrawableObject aDrawableObject : itsDrawableObjects) {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null)
                anImage.setWidth(anImage.getWidth() + theAmount);
        }
    }

    /**
     * Helper function for setting the width
     * @param theWidth
     */
    public void setWidth(int theWidth) {
        for (DrawableObject aDrawableObject : itsDrawableObjects) {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null)
                anImage.setWidth(theWidth);
        }
    }

    /**
     * Helper function for the current Height
     * @return the Height
     */
    public final int getHeight() {
        return getHeight(DrawableObject.Image_Type.OPEN);
    }

    /**
     * Helper function for adding (or subracting when using negative number)
     * @param theAmount amount to add
     */
    public void addToHeight(int theAmount) {
        for (DrawableObject aDrawableObject : itsDrawableObjects) {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null)
                anImage.setHeight(anImage.getHeight() + theAmount);
        }
    }

    /**
     * Helper function for setting the hight of all images in list
     * @param theHeight to set
     */
    public void setHeight(int theHeight) {
        for (DrawableObject aDrawableObject : itsDrawableObjects) {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null)
                anImage.setHeight(theHeight);
        }
    }
    
    @Override
    public void setOpen() {
        // do not set script apps open
        switch(getType()) {
            // Only SCRIPTAPPLICATION is kept closed. SUBSCRIPTAPPLICATION and PIDAPPLICATION are
            // still opened.
            case "SCRIPTAPPLICATION":
                break;
            default:
                super.setOpen();
        }
    }

    /**
     * setting the name of sub/script file
     * @param theScript
     */
    public void setScript(String theScript) {
        itsScript = theScript;
    }

    /**
     * getting script file name for sub/script applications
     * @return file name of sub/script
     */
    public String getScript() {
        return itsScript;
    }

    /**
     * setting modified flag.
     * This is typically to set when something that changes the structure of
     * the application is changed,...not on name change
     * @param isModified
     */
    public final void setModified(boolean isModified) {
        // if ObjectModel.INSTANCE.setStopNotify, do nothing,
        if (ObjectModel.INSTANCE.getStopNotify())
            return;

        this.isModified = isModified;
    }

    /**
     * check if object has changed (structurly),
     * should be reset when saving to CRP has done
     * @return true if object are structurally changed
     */
    public final boolean isModified() {
        return isModified;
    }

   /**
    * setting the flag for extending application. When extending we want to
    * do some things different
    * @param isApplicationExtended
    */
   public void setApplicationExtended(boolean isApplicationExtended) {
        this.isApplicationExtended = isApplicationExtended;
    }

   /**
    * getting the flag for extending application. When extending we want to
    * do some things different
    * @return the status of the flag
    */
   public final boolean isApplicationExtended() {
        return isApplicationExtended;
    }

   /**
    * setting script res ID
    * @param theScriptFileRes
    */
   public void setScriptFileRes(int theScriptFileRes) {
        itsScriptFileRes = theScriptFileRes;
    }

   /**
    * return script file ID
    * @return script file res ID
    */
   public int getScriptFileRes() {
        return itsScriptFileRes;
    }

   /**
    * set graph file res
    * @param theGraphFileRes
    */
   public void setGraphFileRes(int theGraphFileRes) {
        itsGraphFileRes = theGraphFileRes;
    }

    /**
     * getting graph file res
     * @return
     */
    public int getGraphFileRes() {
        return itsGraphFileRes;
    }
 
    /**
     * setting input number changed flag, this is typically set when we are changing
     * number of inputs and are extending the size of application
     * @param isInputNumChanged
     */
    public void setInOutputNumChanged(boolean isInputNumChanged) {
        this.isInOutputNumChanged = isInputNumChanged;
    }

    /**
     * check if number of inList has been changed
     * @return
     */
    public final boolean isInOutputNumChanged() {
        return isInOutputNumChanged;
    }

    @Override
    public final void markSelectedAsSelected() {
        // The root application is never marked as selected.
        if (!"ROOTAPPLICATION".equals(itsType)) {
            super.markSelectedAsSelected();
        }
    }

    @Override
    public void connectionMade() {
    }


    @Override
    public final void update() {
        super.update();

        setupDialogParams(getParent());
    }

    @Override
    public void setupDialogParams(TreeObjectNode theParent) {

        // Without a parent the dialog parameters are left as they were.
        if (theParent != null) {
            int aParentIndex = theParent.getIndex();

            // For example, index 3 under parent 1, script type SCRIPT and name Pump give
            // "i:3,ParentApp:1,ScriptType:1,Name:Pump".
            setDialogParams("i:" + getIndex() + ",ParentApp:" + aParentIndex + ",ScriptType:" + getScriptType().getIntValue() + ",Name:" + getName());
        }
    }

    /**
     * setting application number and name from parameterBank to this Model
     */
    @Override
    public final void updateNodeFromPB() {

        try {

            // The extended flag is cleared on every reload from the parameter bank.
            isApplicationExtended = false;

            // The node's own data, including index and type, must be loaded before
            // updateInOutputs, which reads itsType and passes this node on.
            JSONObject aResult = ParameterBankIO.INSTANCE.getApplication(getIndex());

            updateNodeWithJSONData(aResult);

            updateInOutputs();

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error when updating node from PB: {0}", e);
            System.out.println("Error when updating node from PB: "+ e.toString());
        } 
    }
    
    /**
     * update in and output lists
     */
    private void updateInOutputs() {
        try {
            List<TreeObjectNode> anChannelList;
            // endsWith matches both SCRIPTAPPLICATION and SUBSCRIPTAPPLICATION. Those read channel
            // types 3 (in) and 4 (out) from the parameter bank. Graph applications use the channel
            // nodes already in the model.
            if (itsType.endsWith("SCRIPTAPPLICATION")) {
                anChannelList = ParameterBankIO.INSTANCE.getChannels(this, 3);
                // addAll needs the returned list to be modifiable.
                anChannelList.addAll(ParameterBankIO.INSTANCE.getChannels(this, 4));
            } else {
                anChannelList = ObjectModel.INSTANCE.getNodes(this, "INCHANNEL");
                anChannelList.addAll(ObjectModel.INSTANCE.getNodes(this, "OUTCHANNEL"));
            }
        
            for (TreeObjectNode aNode : anChannelList) {
                    // Each channel is refreshed before it is added, so its name, identifier and
                    // index are current.
                    aNode.updateNodeFromPB();
                
                    if (addIOChannels(aNode)) 
                    setModified(true);
            }

            // recalculate connectionPoints
            recalculateIOPoints();
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error when updating node from PB: {0}", e);
            System.out.println("Error when updating node from PB: "+ e.toString());
        }
    }
    
    /**
     * recalculate connection Points for all DrawableObjects
     */
    public final void recalculateIOPoints() {
        // Every drawable object must be an Application, or the cast throws.
        itsDrawableObjects.forEach((anObject) -> {
           ((Application)anObject).recalculateAllIOPointPositions();
        });
    }

    /**
     * remove iochannels, This is used when we are changing number of attributes
     * in an extended application
     * @param theIndex index of the attribute to remove.
     * @param theType type of attribute to remove.
     * @return true if height of the application block is shortened.
     */
    public boolean removeIOChannel(int theIndex, String theType) {

        boolean isHeightChanged = false;

        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof Application) {
                // Any type other than INCHANNEL is treated as an output. update runs once for each
                // Application drawable.
                if (theType.equals("INCHANNEL"))
                    isHeightChanged =  ((Application)anObject).removeInput(theIndex) || isHeightChanged;
                else
                    isHeightChanged = ((Application)anObject).removeOutput(theIndex) || isHeightChanged;
                update();
            }
        }
        // This sets the field directly, so unlike setModified it applies even while notification
        // is stopped.
        if (isHeightChanged)
            isModified = true;

        return isHeightChanged;
    }

    /** 
     * return connection point related to channel index 
     * @param theChannelIndex index of channel in CRP-server
     * @return the Connection point associated with the channel index 
     */
    public final ConnectionPoint getConnectionPoint(int theChannelIndex) {
        ConnectionPoint aCP;
        // All inputs are searched before any output, so an index used by both resolves to the
        // input.
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                aCP = ((Application)anObject).getInputByChannelIndex(theChannelIndex);
                if (aCP != null)
                    return aCP;
            }
        }
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                aCP = ((Application)anObject).getOutputByChannelIndex(theChannelIndex);
                if (aCP != null)
                    return aCP;
            }
        }        
        return null;
    }
    
    
    /**
     * return channel identifier of channel number for input or output
     * @param theChannelPos
     * @param theType Should be Inlist numer or output number
     * @return
     */
    public String getIOChannelIdentifier(int theChannelPos, String theType) {
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof Application) {
                // The first Application drawable decides the result. An unknown type gives null.
                switch(theType) {
                    case "INCHANNEL":
                        return ((Application)anObject).getInput(theChannelPos);
                    case "OUTCHANNEL":
                        return ((Application)anObject).getOutput(theChannelPos);
                }
            }
        }
        return null;
    }

    /**
     * adding Inputs to application Node, this also set correct height
     * @param theJSONObject
     * @return
     */
    private boolean addIOChannels(JSONObject theJSONObject) {
        boolean isAppHeightChanged = false;
        
        saveState();

        if (theJSONObject.containsKey("Type")) {
            Number aType = (Number)theJSONObject.get("Type");
            Number anIndex = (Number)theJSONObject.get("i");
            switch (aType.intValue()) {
                
                case 3:
                    TreeObjectNode anInNode = ObjectModel.INSTANCE.getNode(this, anIndex.intValue(), "INCHANNEL");
                    if (((checkIOChannel(anInNode) && isVisibleInGraph())|| 
                         itsType.equals("SCRIPTAPPLICATION") ||
                         itsType.equals("SUBSCRIPTAPPLICATION")) &&
                         theJSONObject.containsKey("i") &&
                         theJSONObject.containsKey("Identifier") &&
                         theJSONObject.containsKey("Name"))
                    {
                        isAppHeightChanged = addInput(((Number)theJSONObject.get("i")).intValue(), 
                                                      (String)theJSONObject.get("Identifier"), 
                                                      (String)theJSONObject.get("Name"));
                                                     
                        update();
                    }
                    break;

                case 4:
                    TreeObjectNode anOutNode = ObjectModel.INSTANCE.getNode(this, anIndex.intValue(), "OUTCHANNEL");
                    if (((checkIOChannel(anOutNode)  && isVisibleInGraph())|| 
                          itsType.equals("SCRIPTAPPLICATION") ||
                          itsType.equals("SUBSCRIPTAPPLICATION")) &&
                          theJSONObject.containsKey("i") && 
                          theJSONObject.containsKey("Identifier") && 
                          theJSONObject.containsKey("Name"))
                    {
                        isAppHeightChanged = addOutput(((Number)theJSONObject.get("i")).intValue(), 
                                                       (String)theJSONObject.get("Identifier"), 
                                                       (String)theJSONObject.get("Name"));
                                                     
                        update();
                    }
                    break;
            }
        }
        return isAppHeightChanged;
    }
    
    private boolean addIOChannels(TreeObjectNode theChannelNode) {
        
        boolean isAppHeightChanged = false;
        
        saveState();
        
        String aName = theChannelNode.getName();
        String aType = theChannelNode.getType();
        String anIndentifier = theChannelNode.getIdentifier();
        int anIndex = theChannelNode.getIndex();
                
        switch (aType) {
                                
            case "INCHANNEL":
                // Script applications always get the channel. Graph applications get it only when
                // the channel node exists with drawables and this application is visible in the
                // graph.
                if (((checkIOChannel(theChannelNode)&& isVisibleInGraph())|| 
                    itsType.equals("SCRIPTAPPLICATION") ||
                    itsType.equals("SUBSCRIPTAPPLICATION")
                    )) 
                {
                    isAppHeightChanged = addInput(anIndex, anIndentifier, aName);

                    update();
                }
                break;

            case "OUTCHANNEL":
                if (((checkIOChannel(theChannelNode)&& isVisibleInGraph())|| 
                        itsType.equals("SCRIPTAPPLICATION") ||
                        itsType.equals("SUBSCRIPTAPPLICATION")
                        )) 
                {
                    isAppHeightChanged = addOutput(anIndex, anIndentifier, aName);

                    update();
                }
                break;

        }

        return isAppHeightChanged;
    }
            
    /**
     * check that the channel node exists and has drawable objects
     * @param anIONode
     * @return 
     */
    private boolean checkIOChannel(TreeObjectNode anIONode) {
        return ((anIONode != null) && anIONode.hasDOs());
    }
         
    /** 
     * return connection point related to channel index 
     * @param theChannelIndex index of channel in CRP-server
     * @return the Connection point associated with the channel index 
     */
    public final ConnectionPoint getConnectionPos(int theChannelIndex) {
        ConnectionPoint aCP;
        for (DrawableObject anObject : itsDrawableObjects) {
            // Every drawable object is cast to Application.
            aCP = ((Application)anObject).getConnectionPos(theChannelIndex);
            if (aCP != null)
                return aCP;
        }
        return null;
    }
   
    /** 
     * adds inputs, String value of input should be set, this value is used
     * to identify the input when sending values. Name of input is used for
     * text to identify the input.
     * @param theIndex Index of attribute in list
     * @param theIdentifier identifier of attribute in CRP
     * @param theName name of attribute in CRP
     * @return true if title height is changed. This is used when the name is
     * taking two lines.
     */
    private boolean addInput(int theIndex, 
                             String theIdentifier, 
                             String theName) {

        boolean isHeightChanged = false;
        
        for (DrawableObject anObject : itsDrawableObjects)
            if (anObject instanceof IOObject) {
                isHeightChanged = (((Application)anObject).addInput(theIndex, theIdentifier, theName) || isHeightChanged);
            }

        return isHeightChanged;
    }
    
    /** adds output to the application
     * @param theIndex Index of attribute in list 
     * @param theIdentifier identifier of attribute in CRP
     * @param theName name of attribute in CRP
     * @return true if height is changed
    */
    private boolean addOutput(int theIndex, 
                             String theIdentifier, 
                             String theName) {

        boolean isHeightChanged = false;
        
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                isHeightChanged = (((Application)anObject).addOutput(theIndex, theIdentifier, theName) || isHeightChanged);
            }
        }

        return isHeightChanged;

    }

    @Override
    public final void updateNodeWithJSONData(JSONObject theJSONObject) {

        // Every key is optional, and a missing key leaves its field unchanged. Numeric values are
        // read as Number, so both Long and Integer work.
        if (theJSONObject.containsKey("i")) {
            Number anIndex = (Number)theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }

        // Name may contain quotes, remove them
        if (theJSONObject.containsKey("Name")) {
            String aName = (String)theJSONObject.get("Name");

            // For example, a name sent as "\"Pump\"" is stored as Pump.
            setName(aName.replace("\"", ""));
        }

        if (theJSONObject.containsKey("ParentApp")) {
            Number aParentApp = (Number)theJSONObject.get("ParentApp");
            setAppIndex(aParentApp.intValue());
        }

        if (theJSONObject.containsKey("Identifier")) {
            String aIdentifier = (String)theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }

        if (theJSONObject.containsKey("Description")) {
            String aDescription = (String)theJSONObject.get("Description");
            setHint(aDescription);
        }

        if (theJSONObject.containsKey("ScriptFileRes")) {
            Number aScriptFileRes = (Number)theJSONObject.get("ScriptFileRes");
            setScriptFileRes(aScriptFileRes.intValue());
        }

        if (theJSONObject.containsKey("GraphFileRes")) {
            Number aGraphFileRes = (Number)theJSONObject.get("GraphFileRes");
            setGraphFileRes(aGraphFileRes.intValue());
        }

        if (theJSONObject.containsKey("ScriptType")) {
            Number aScriptType = (Number)theJSONObject.get("ScriptType");
            
            // Any value other than 0 to 2 keeps the type set earlier, which may be the one derived
            // from the type string in the constructor.
            switch (aScriptType.intValue()) {
                case 0:
                    itsScriptType = SCRIPT_TYPE.SCRIPTTYPE_GRAPH;
                    break;
                case 1:
                    itsScriptType = SCRIPT_TYPE.SCRIPTTYPE_SCRIPT;
                    break;
                case 2:
                    itsScriptType = SCRIPT_TYPE.SCRIPTTYPE_ROOT;
                    break;
            }
        }

        if (theJSONObject.containsKey("RunStatus")) {
            Number aRunStatus = (Number)theJSONObject.get("RunStatus");
            
            switch (aRunStatus.intValue()) {
                case 0:
                    itsRunStatus = RUN_STATUS.STOPPED;
                    break;
                case 1:
                    itsRunStatus = RUN_STATUS.PAUSED;
                    break;
                case 2:
                    itsRunStatus = RUN_STATUS.RUNNING;
                    break;
            }
        }

        if (theJSONObject.containsKey("ScriptStatus")) {
            Number aScriptStatus = (Number)theJSONObject.get("ScriptStatus");
            
            // Only 0, 1, 3 and 4 are mapped. Any other value keeps the previous status.
            switch (aScriptStatus.intValue()) {
                case 0:
                    itsScriptStatus = SCRIPT_STATUS.OK;
                    break;
                case 1:
                    itsScriptStatus = SCRIPT_STATUS.MISSINGFILE;
                    break;
                case 3:
                    itsScriptStatus = SCRIPT_STATUS.ERROR;
                    break;
                case 4:
                    itsScriptStatus = SCRIPT_STATUS.REPARSE;
                    break;
            }
        }

        if (theJSONObject.containsKey("CipherClass")) {
            Number aCiperClass = (Number)theJSONObject.get("CipherClass");
            setCipherClass(aCiperClass.intValue());
        }
        
        
        // This runs last so the dialog parameters are rebuilt from the freshly read index, type
        // and name.
        update();
    }

    /**
     * get application type of this application
     * @return
     */
    public final SCRIPT_TYPE getScriptType() {
        return itsScriptType;
    }

    /**
     * set runstatus for this application, typically done when reading status
     * from CRP-server
     * @param theRunStatus
     */
    public void setRunStatus(RUN_STATUS theRunStatus) {
        itsRunStatus = theRunStatus;
    }

    /**
     * get runstatus for the applicatin. If this object is a SUBAPPLICTION, lets
     * return the runstatus of the MAINAPPLICATION
     * @return
     */
    public final RUN_STATUS getRunStatus() {
        // Sub applications report the run status of their main application. If no main application
        // is found, their own value is returned.
        if (getType().equals("SUBAPPLICATION") || 
            getType().equals("SUBSCRIPTAPPLICATION")) {
            ApplicationNode aMainApplication = getMainApplication();
            if (aMainApplication != null)
                return aMainApplication.itsRunStatus;
        }
        
        return itsRunStatus;
    }

    /**
     * get script status as read from CRP-server
     * @return
     */
    public final SCRIPT_STATUS getScriptStatus() {
        return itsScriptStatus;
    }
}
