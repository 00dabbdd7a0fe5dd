/*
 * Represents one application in the object tree and keeps its drawn figure, the resource objects
 * docked to it, and its script, run and script-status fields in step with records read through
 * ParameterBankIO. updateNodeFromPB fetches one APPLICATION record and passes it to
 * updateNodeWithJSONData, then fetches the CHANNEL records for the same index and passes each to
 * addIOChannels, which adds inputs or outputs to the Application figures and marks the node
 * modified; IO point positions are recalculated last. Resources attached through
 * attachToApplication are kept in itsAttachedObjects, are placed relative to figure 0, and follow
 * it when the node is moved, saved or restored. Type names such as "ROOTAPPLICATION" and numeric
 * status codes are turned into the enums below.
 */
package se.ixtetia.wmultra.nodes;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Tree node for one application; its first drawable object (index 0) is the figure that attached
 * resources are placed against, and methods that cast drawables to Application expect every figure
 * to be one.
 */
public class ApplicationNode extends TreeObjectNode {
    
    /* Keep track of changes of own contents */
    private boolean isModified = false;
    
    // TODO: Make extended part of modified;
    private boolean isApplicationExtended = false;
    
    private String itsScript = "";
    /**
     * Stays 0 until a record with ScriptFileRes is read; the same holds for itsGraphFileRes below.
     */
    private int itsScriptFileRes;
    private int itsGraphFileRes;
    
    /**
     * Holds no duplicates, because attachResourceObject adds an object only when getAttachedObject
     * finds no equal entry.
     */
    private List<AttachedObject> itsAttachedObjects = new ArrayList<>();
    
    private static final Logger LOGGER = Logger.getLogger( "global" );
    
    // ENUMS
    public enum SCRIPT_TYPE {
        /**
         * The int values match the ScriptType codes read in updateNodeWithJSONData and used by
         * getType(Long); UNDEFINED comes only from an unknown type name, never from a numeric
         * code.
         */
        UNDEFINED(-1),
        SCRIPTTYPE_GRAPH(0),    /* Application ordered by graph */
        SCRIPTTYPE_SCRIPT(1),   /* Application ordered by script (IB!) */
        SCRIPTTYPE_ROOT(2);     /* Root node*/
         
        private final int itsScriptType;

        SCRIPT_TYPE(int theScriptType) {
            this.itsScriptType = theScriptType;
        }

        public int getIntValue() {
            return this.itsScriptType;
        }
    }; 
    
    /**
     * Record codes map as 0 to STOPPED, 1 to PAUSED and 2 to RUNNING, so ordinal() does not equal
     * the code.
     */
    public enum RUN_STATUS {
        RUNNING,
        PAUSED,
        STOPPED,
    }; 
    
    /**
     * updateNodeWithJSONData maps codes 0, 1, 3 and 4; any other code leaves the current status
     * unchanged.
     */
    public enum SCRIPT_STATUS {
        OK,
        MISSINGFILE,
        OK_SEP,
        ERROR,
        REPARSE,
    }; 
    
    /**
     * The constructor replaces itsScriptType from the type name, and a later record with
     * ScriptType may replace it again.
     */
    private SCRIPT_TYPE itsScriptType = SCRIPT_TYPE.UNDEFINED;
    private RUN_STATUS itsRunStatus = RUN_STATUS.STOPPED;
    private SCRIPT_STATUS itsScriptStatus = SCRIPT_STATUS.OK;

    /**
     * Maps a type name to its script type, e.g. "SUBSCRIPTAPPLICATION" gives SCRIPTTYPE_SCRIPT and
     * an unknown name gives UNDEFINED; a null name throws NullPointerException from the string
     * switch.
     */
    public static SCRIPT_TYPE getType(String theType)
    {
        switch(theType) {
            case "PIDAPPLICATION":
            case "SCRIPTAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                return SCRIPT_TYPE.SCRIPTTYPE_SCRIPT;
            case "MAINAPPLICATION":
            case "SUBAPPLICATION":
                return SCRIPT_TYPE.SCRIPTTYPE_GRAPH;
            case "ROOTAPPLICATION":
                return SCRIPT_TYPE.SCRIPTTYPE_ROOT;
            default:
                return SCRIPT_TYPE.UNDEFINED;
        }
    }
    
    /**
     * Reverse mapping from a numeric code to a type name: 0 gives "MAINAPPLICATION", 1
     * "SCRIPTAPPLICATION", 2 "ROOTAPPLICATION", any other code an empty string; sub-application
     * names are never produced, and a null argument fails on unboxing.
     */
    public String getType(Long theScriptType)
    {
        switch(theScriptType.intValue())
        {
            case 0:
                return "MAINAPPLICATION";
            case 1:
                return "SCRIPTAPPLICATION";
            case 2:
                return "ROOTAPPLICATION";
            default:
                return "";
        }
    }
    
    public ApplicationNode(String theType)
    {
        super(theType);
        
        setName("New Application");
        
        // The script type is derived from the type name so it is set before any record is read.
        this.itsScriptType = getType(theType);
    }
    
    @Override
    public String getSortString() {
        // Prefixing with the application sort key groups applications together, then orders them
        // by name.
        return NodeSortOrder.ApplicationSortOrder + this.itsName;
    }
    
    @Override
    public boolean removeSelectedDOs() {
        boolean hasRemoved = false;

        
        // The application currently open in ObjectModel is never cleared; otherwise only the
        // attached resources are removed.
        if (ObjectModel.INSTANCE.getCurrentApplication().equals(this)) {
            return false;
        }
        
        return removeAttachedObjects();
    }
    
    @Override
    public boolean okToRemoveSelectedDOs() {
        // Deletion needs a stopped application with no attached objects; each refusal shows an
        // info text and returns false.
        if (this.itsRunStatus != RUN_STATUS.STOPPED) {
            TextController.INSTANCE.addInfoText("Stop application before delete!", TextController.StatusType.INFO);
            return false;
        }
        if (this.itsAttachedObjects.size()>0) {
            TextController.INSTANCE.addInfoText("Remove all attached objects before delete!", TextController.StatusType.INFO);
            return false;
        }
        
        return true;
    }
 
    public boolean shouldSave()
    {
        // Script applications are always saved; the others only when they are visible in the
        // graph.
        if ( getScriptType() == SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
            return true;
        }
        
        return isVisibleInGraph();
    }
    
    public boolean removeAttachedObjects() {
        boolean anObjectRemoved = false;
        
        for (AttachedObject anAttachedObject : this.itsAttachedObjects ) {
            // removeDO is called before the || so every attached object is visited even after one
            // removal has already returned true; the result is true if any removal succeeded.
            anObjectRemoved = removeDO(anAttachedObject.itsObject) || anObjectRemoved;
        }
        
        return anObjectRemoved;
    }
    
    @Override
    public void moveSelected(int x, int y) {
        super.moveSelected(x, y);

        // Attached objects get the same absolute position as the node; their own delta positions,
        // set in attachResourceObject, are not changed here.
        for (AttachedObject anAttachedObject : this.itsAttachedObjects ) {
            anAttachedObject.itsObject.setPos(x, y);
        }
    }
    
    @Override
    public void moveSelectedWithDelta(int x, int y) {
        super.moveSelectedWithDelta(x, y);
        
        for (AttachedObject anAttachedObject : this.itsAttachedObjects ) {
            // Attached objects are not moved by the delta themselves but take the new absolute
            // position of figure 0.
            anAttachedObject.itsObject.setPos(getObject(0).getXPos(), getObject(0).getYPos());
        }
    }
    
    @Override
    public void restoreState() {
        super.restoreState();
        
        // Attached objects are restored together with the node so they stay beside its figure.
        for (AttachedObject anAttachedObject : this.itsAttachedObjects ) {
            anAttachedObject.itsObject.restoreState();
        }
    }
    
    @Override
    public void saveState() {
        super.saveState();
        
        // Saved together with the node so a later restoreState returns both to the same positions.
        for (AttachedObject anAttachedObject : this.itsAttachedObjects ) {
            anAttachedObject.itsObject.saveState();
        }
    }
    
    /**
     * Wrapper whose equality and hash depend only on the wrapped IOObject, so two wrappers around
     * equal objects count as the same entry; two distinct wrappers that both hold null are not
     * equal.
     */
    class AttachedObject {
        public IOObject itsObject;
        
        AttachedObject(IOObject theObject) {
            this.itsObject = theObject;
        }
        
        @Override
        public boolean equals(Object theObject) {

          if (theObject == null) {
            return false;
          }

          if (!(theObject instanceof AttachedObject)) {
            return false;
          }

          if (this == theObject) {
              return true;
          }

          AttachedObject theOtherObject = (AttachedObject) theObject;

          /* itsObject needs to equal */
          if (this.itsObject != null && theOtherObject.itsObject != null) {
              if (!this.itsObject.equals(theOtherObject.itsObject)) {
                  return false;
              }
              return true;
          }

          return false;
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // For a null object Objects.hashCode gives 0, so the hash is 41 * 7 = 287.
            hash = 41 * hash + Objects.hashCode(this.itsObject);
            return hash;
        }
    }
    
    /**
     * Attaches only when a line is given and ObjectModel classifies the node as RESOURCE; returns
     * true after attaching and false otherwise.
     */
    public boolean attachToApplication(TreeObjectNode theResourceNode, ConnectionLine theConnectionLine) {
        if (theConnectionLine != null && 
            ObjectModel.Object_Type.RESOURCE == ObjectModel.INSTANCE.getObjectType(theResourceNode)) {
            
            ConnectionPoint anApplicationCP;
            ConnectionPoint aResourceCP;
            
            /* Check which end is connected to the application */
            DrawableObject aDO = theConnectionLine.getFromConnectionPoint().getConnectionParent();
            // If the from-end belongs to an Application that end is the application side;
            // otherwise the to-end is taken as the application side and the from-end as the
            // resource side.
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
     * Docks the resource beside figure 0: height 20, same base position, then an offset by side;
     * e.g. default width 100 gives anAppWidth 140, and an output point at delta y 30 puts the
     * resource at delta (140, 23) and its point at (137, 30), while an input puts them at (0, 23)
     * and (37, 30). The resource side's parent must be an IOObject or the cast fails.
     */
    private void attachResourceObject(ConnectionPoint anApplicationCP, ConnectionPoint aResourceCP)
    {
        IOObject aResourceObject = ((IOObject)aResourceCP.getConnectionParent());
        DrawableObject anApplicationObject = getObject(0);
        int anAppWidth = anApplicationObject.getWidth(DrawableObject.Image_Type.DEFAULT) + 40;
        
        aResourceObject.setHeight(20);
        
        aResourceObject.setPos(anApplicationObject.getXPos(), anApplicationObject.getYPos());

        if (anApplicationCP.isInput()) {
            aResourceObject.setDeltaPos(0, anApplicationCP.getDeltaYPos()-7);
            aResourceCP.setDeltaPos(37, anApplicationCP.getDeltaYPos());
        } else {
            aResourceObject.setDeltaPos(anAppWidth, anApplicationCP.getDeltaYPos()-7);
            aResourceCP.setDeltaPos(anAppWidth-3, anApplicationCP.getDeltaYPos());
        }

        // Attaching an object that is already listed only repositions it.
        if (getAttachedObject(aResourceObject) == null) {
            this.itsAttachedObjects.add(new AttachedObject(aResourceObject));
        }
    }
    
    /**
     * If the object was never attached, getAttachedObject returns null and the list remove matches
     * nothing, so only detach() takes effect.
     */
    public void detachResourceObject(IOObject theResource) {
        
        theResource.detach();
        this.itsAttachedObjects.remove(getAttachedObject(theResource));
    }
    
    public void reAttachAllResourceObjects() {
        // The objects are copied out first because the list is cleared and then refilled by
        // attachResourceObject.
        List<IOObject> anAttachedObjectsCopy = new ArrayList<>();
        for (AttachedObject anAttachedObject : this.itsAttachedObjects) {
            anAttachedObjectsCopy.add(anAttachedObject.itsObject);
        }
        
        this.itsAttachedObjects.clear();
        for (IOObject anIOObject : anAttachedObjectsCopy) {
            // The other connected point is used as the application side and the object's own
            // connected point as the resource side.
            ConnectionPoint aCP1 = anIOObject.getOtherConnectedConnectionPoint();
            ConnectionPoint aCP2 = anIOObject.getConnectedConnectionPoint();
            attachResourceObject(aCP1, aCP2);
        }
    }
    
    private AttachedObject getAttachedObject(DrawableObject theResource) {
        
        // Linear search comparing each wrapped object with equals; returns null when nothing
        // matches.
        for (AttachedObject anAttachedObject : this.itsAttachedObjects ) {
            if (anAttachedObject.itsObject.equals(theResource)) {
                return anAttachedObject;
            }
        }
        
        return null;
    }
    
    /* Overridable  */
    @Override
    public String getHint()
    {
        // The hint is shown only while the first figure is closed; an open figure gives an empty
        // string.
        DrawableObject aDO = itsDrawableObjects.get(0);
        if (aDO != null &&
            aDO.isOpen() == false)
        {
            return itsHint;
        }
        
        return "";
    }

    public final int getWidth() {
        // Width and height refer to the OPEN image; the setters and adders below change that image
        // on every drawable that has one and skip those without.
        return getWidth(DrawableObject.Image_Type.OPEN);
    }
    public void addToWidth(int theAmount)
    {
        for (DrawableObject aDrawableObject : itsDrawableObjects)  {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null) {
                anImage.setWidth(anImage.getWidth() + theAmount);
            }
        }
    }
    public void setWidth(int theWidth)
    {
        for (DrawableObject aDrawableObject : itsDrawableObjects)  {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null) {
                anImage.setWidth(theWidth);
            }
        }
    }

    public final int getHeight() {
        return getHeight(DrawableObject.Image_Type.OPEN);
    }    
    public void addToHeight(int theAmount)
    {
        for (DrawableObject aDrawableObject : itsDrawableObjects)  {
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null) {
                anImage.setHeight(anImage.getHeight() + theAmount);
            }
        }
    }
    public void setHeight(int theHeight)
    {
        for (DrawableObject aDrawableObject : itsDrawableObjects)  {
            
            ObjectImage anImage = aDrawableObject.getImage(DrawableObject.Image_Type.OPEN);
            if (anImage != null) { 
                anImage.setHeight(theHeight);
            }
        }
    }

    @Override    
    public void setOpen()
    {
        switch(getType()) {
            
            // Only SCRIPTAPPLICATION stays closed; SUBSCRIPTAPPLICATION and every other type fall
            // to the default and open normally.
            case "SCRIPTAPPLICATION": 
                // Scriptapplications cannot be opened
                break;
                
            default:
            
                super.setOpen();
                break;
        }
    }

    public void setScript(String theScript) {
        itsScript = theScript; 
    }
    
    public String getScript() {
        return itsScript; 
    }
    
    /* Keep track of changes of own contents */
    public final void setModified(boolean isModified) {
        
        // While ObjectModel has notifications stopped the call is ignored entirely, so the flag
        // cannot even be cleared.
        if (ObjectModel.INSTANCE.getStopNotify() == true) {
            return;
        }
        this.isModified = isModified; 
        if (isModified) {
            // A root application is saved through WMultraBase each time it is marked modified.
            if ("ROOTAPPLICATION".equals(itsType)) {
                WMultraBase.saveRoot();
            }
        }
    }
    public final boolean isModified() {
        return isModified; 
    }
    
    /* Part of isModified */
    public void setApplicationExtended(boolean isApplicationExtended) {
        this.isApplicationExtended = isApplicationExtended; 
    }
    public final boolean isApplicationExtended() {
        return isApplicationExtended; 
    }

    public void setScriptFileRes(int theScriptFileRes) {
        itsScriptFileRes = theScriptFileRes; 
    }

    public int getScriptFileRes() {
        return itsScriptFileRes; 
    }

    public void setGraphFileRes(int theGraphFileRes) {
        itsGraphFileRes = theGraphFileRes; 
    }

    public int getGraphFileRes() {
        return itsGraphFileRes; 
    }

    
    @Override
    public final void markSelectedAsSelected() {
        
        // The root application is never marked as selected; every other type uses the inherited
        // behaviour.
        if ("ROOTAPPLICATION".equals(itsType) == false) {
            super.markSelectedAsSelected();
        }
    }
    
    @Override
    public void connectionMade() {
    }
    
    @Override
    public final void update()
    {
        super.update();
        
        // Dialog parameters are rebuilt after every update so they carry the current index and
        // name; the parent must be a TreeObjectNode for the cast.
        setupDialogParams((TreeObjectNode) getParent());
    }
    
    @Override
    public void setupDialogParams(TreeObjectNode theParent) {
        
        // No parameters are set without a parent. E.g. index 5, parent 1, graph type and name
        // Mixer give "i:5,ParentApp:1,ScriptType:0,Name:Mixer".
        if (theParent != null) {
            int aParentIndex = theParent.getIndex();
            setDialogParams("i:" + getIndex() + ",ParentApp:" + aParentIndex + 
            ",ScriptType:" + getScriptType().getIntValue() + ",Name:" + getName());
        }
        
    }

    @Override
    public final void updateNodeFromPB() {
        try {
            
            // Cleared so the extended state reflects only channels added during this pass.
            this.isApplicationExtended = false;
            /* Get Application data */
            String aResult = ParameterBankIO.INSTANCE.getDataFromPB("APPLICATION{i=" + getIndex() +
                    ";Name;ParentApp;Identifier;Description;RunStatus;ScriptStatus;ScriptType;ScriptFileRes;GraphFileRes;}");
            
            JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
            
            JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("APPLICATION");

            Iterator<JSONObject> iterator = anAppArray.iterator();
            // Only the first APPLICATION record is used; the break ends the loop after it.
            while(iterator.hasNext()) {
                JSONObject aJSONObject = iterator.next();
                updateNodeWithJSONData(aJSONObject);
                break;
            }

            /* Get Channeldata */
            String aChannelResult = ParameterBankIO.INSTANCE.getDataFromPB("CHANNEL{AppIndex=" + getIndex() + 
                    ";i;Type;Name;Identifier;}");

            aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aChannelResult);

            anAppArray = (JSONArray) aJSONNodeResult.get("CHANNEL");

            iterator = anAppArray.iterator();
            while(iterator.hasNext()) {
                
                JSONObject aJSONObject = iterator.next();
                // addIOChannels is evaluated before the || so every channel record is processed
                // even once the application counts as extended.
                if(addIOChannels(aJSONObject) || this.isApplicationExtended == true)  {
                    setModified(true);
                    this.isApplicationExtended = true;
                }
            }
            
            // Recalculate positions for new inputs, removed inputs and changed heights
            for (DrawableObject anObject : itsDrawableObjects) {
                ((Application)anObject).recalculateAllIOPointPositions();
            }
            
        }
        catch (Exception e)
        {
            LOGGER.log( Level.SEVERE, "Error when updating node from PB: {0}" );
            System.out.println("Error when updating node from PB: " + e.toString());
        }
    }

    /**
     * "INCHANNEL" removes an input and any other type an output; the || order makes every figure
     * try the removal, and the flag is set directly, bypassing setModified's checks and root save.
     */
    public void removeIOChannel(int theIndex, String theType) {

        boolean isHeightChanged = false;

        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                
                if (theType.equals("INCHANNEL")) {
                    isHeightChanged = ((Application)anObject).removeInput(theIndex) || isHeightChanged;
                } else {
                    isHeightChanged = ((Application)anObject).removeOutput(theIndex) || isHeightChanged;
                }
                
                this.update();
            }
        }

        if (isHeightChanged) {
            this.isModified = true;
        }
    }

    /**
     * Inputs on all figures are searched before any outputs, so an input and an output with the
     * same channel index resolve to the input; null if neither exists.
     */
    public final ConnectionPoint getConnectionPoint(int theChannelIndex) {
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                ConnectionPoint aCP = ((Application)anObject).getInputByChannelIndex(theChannelIndex);
                
                if (aCP != null) {
                    return aCP;
                }
            }
        }
        
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                ConnectionPoint aCP = ((Application)anObject).getOutputByChannelIndex(theChannelIndex);
                
                if (aCP != null) {
                    return aCP;
                }
            }
        }
        
        return null;
    }

    /**
     * Answers from the first IOObject figure for "INCHANNEL" or "OUTCHANNEL"; other type names, or
     * no such figure, give null.
     */
    public String getIOChannelIdentifier(int theChannelPos, String theType) {
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                
                switch (theType) {
                    case "INCHANNEL":
                        return ((Application)anObject).getInput(theChannelPos);
                    case "OUTCHANNEL":
                        return ((Application)anObject).getOutput(theChannelPos);
                    default:
                        break;
                }
                
            }
        }
        
        return null;
    }

    /**
     * Type 3 adds an input and type 4 an output; any other type, or a record without Type, adds
     * nothing and returns false.
     */
    private boolean addIOChannels(JSONObject theJSONObject) {
        boolean isAppHeightChanged = false;

        // TODO: Why saveState here?
        this.saveState();
        if (theJSONObject.containsKey("Type") == true) {
            Number aType = (Number) theJSONObject.get("Type");
            Number anIndex = (Number) theJSONObject.get("i");

            switch (aType.intValue()) {
                case 3: // IN
                    TreeObjectNode anInNode = ObjectModel.INSTANCE.getNode(this, anIndex.intValue(), "INCHANNEL");
                    // Script and sub-script applications accept the channel as is; other
                    // applications need an existing channel node with drawables and a
                    // graph-visible figure. The record must also hold i, Identifier and Name.
                    if (((checkIOChannel(anInNode) && isVisibleInGraph()) || 
                      itsType.equals("SCRIPTAPPLICATION") ||
                      itsType.equals("SUBSCRIPTAPPLICATION")) &&
                      theJSONObject.containsKey("i") == true &&
                      theJSONObject.containsKey("Identifier") == true &&
                      theJSONObject.containsKey("Name") == true) 
                    {
                        isAppHeightChanged = addInput(((Number)theJSONObject.get("i")).intValue(), 
                                            (String) theJSONObject.get("Identifier"),
                                            (String) theJSONObject.get("Name"));
                        this.update();
                    }
                    break;
                case 4: // Out
                    TreeObjectNode anOutNode = ObjectModel.INSTANCE.getNode(this, anIndex.intValue(), "OUTCHANNEL");

                    if (((checkIOChannel(anOutNode) && isVisibleInGraph()) || 
                      itsType.equals("SCRIPTAPPLICATION") ||
                      itsType.equals("SUBSCRIPTAPPLICATION")) &&
                      theJSONObject.containsKey("i") == true &&
                      theJSONObject.containsKey("Identifier") == true &&
                      theJSONObject.containsKey("Name") == true) 
                    {
                        isAppHeightChanged = addOutput(((Number)theJSONObject.get("i")).intValue(), 
                                            (String) theJSONObject.get("Identifier"),
                                            (String) theJSONObject.get("Name"));
                        this.update();
                    }
                    break;
                default:
                    break;
            }
        }
        
        return isAppHeightChanged;
    }

    /**
     * True only when the channel node exists and has drawable objects.
     */
    private boolean checkIOChannel(TreeObjectNode anIONode) {
        return anIONode != null && anIONode.hasDOs();
    }

    /**
     * Returns the first connection point any figure reports for the channel index, or null.
     */
    public final ConnectionPoint getConnectionPos(int theChannelIndex) {
        
        for (DrawableObject anObject : itsDrawableObjects) {
            ConnectionPoint aCP = ((Application)anObject).getConnectionPos(theChannelIndex);
            if (aCP != null) {
                return aCP;
            }
        }
        
        return null;
    }
    
    private boolean addInput(int theIndex, String theIdentifier, String theName) {
        
        boolean isHeightChanged = false;
        
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                // Each figure is asked before the || so every figure gets the input; the result is
                // true if any figure's height changed. addOutput follows the same rule.
                isHeightChanged = ((Application)anObject).addInput(theIndex, theIdentifier, theName) || isHeightChanged;
            }
        }
        
        return isHeightChanged;
    } 

    private boolean addOutput(int theIndex, String theIdentifier, String theName) {
        
        boolean isHeightChanged = false;
        
        for (DrawableObject anObject : itsDrawableObjects) {
            if (anObject instanceof IOObject) {
                isHeightChanged = ((Application)anObject).addOutput(theIndex, theIdentifier, theName) || isHeightChanged;
            }
        }
        
        return isHeightChanged;
    } 


    /**
     * Only the keys present change the node; e.g. a Name of "\"Main\"" is stored as Main with
     * quotes stripped, and Description becomes the hint.
     */
    @Override
    public final void updateNodeWithJSONData(JSONObject theJSONObject) {           
        if (theJSONObject.containsKey("i") == true) {
            Number anIndex = (Number) theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }
        if (theJSONObject.containsKey("Name") == true) {
            String aName = (String) theJSONObject.get("Name");
            setName(aName.replace("\"",""));
        }
        if (theJSONObject.containsKey("ParentApp") == true) {
            Number aParentApp = (Number) theJSONObject.get("ParentApp");
            setParentIndex(aParentApp.intValue());
        }
        if (theJSONObject.containsKey("Identifier") == true) {
            String aIdentifier = (String) theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        if (theJSONObject.containsKey("Description") == true) {
            String aDescription = (String) theJSONObject.get("Description");
            setHint(aDescription);
        }
        if (theJSONObject.containsKey("ScriptFileRes") == true) {
            Number aScriptFileRes = (Number) theJSONObject.get("ScriptFileRes");
            setScriptFileRes(aScriptFileRes.intValue());
        }
        if (theJSONObject.containsKey("GraphFileRes") == true) {
            Number aGraphFileRes = (Number) theJSONObject.get("GraphFileRes");
            setGraphFileRes(aGraphFileRes.intValue());
        }
        if (theJSONObject.containsKey("ScriptType") == true) {
            Number aScriptType = (Number) theJSONObject.get("ScriptType");

            // An unknown ScriptType code keeps the previous script type.
            switch (aScriptType.intValue()) {
                case 0:
                    this.itsScriptType = SCRIPT_TYPE.SCRIPTTYPE_GRAPH;
                    break;
                case 1:
                    this.itsScriptType = SCRIPT_TYPE.SCRIPTTYPE_SCRIPT;
                    break;
                case 2:
                    this.itsScriptType = SCRIPT_TYPE.SCRIPTTYPE_ROOT;
                    break;
                default:
                    break;
            }
        }
        if (theJSONObject.containsKey("RunStatus") == true) {
            Number aRunStatus = (Number) theJSONObject.get("RunStatus");

            switch (aRunStatus.intValue()) {
                case 0:
                    this.itsRunStatus = RUN_STATUS.STOPPED;
                    break;
                case 1:
                    this.itsRunStatus = RUN_STATUS.PAUSED;
                    break;
                case 2:
                    this.itsRunStatus = RUN_STATUS.RUNNING;
                    break;
                default:
                    break;
            }
        }
        if (theJSONObject.containsKey("ScriptStatus") == true) {
            Number aScriptStatus = (Number) theJSONObject.get("ScriptStatus");

            switch (aScriptStatus.intValue()) {
                case 0:
                    this.itsScriptStatus = SCRIPT_STATUS.OK;
                    break;
                case 1:
                    this.itsScriptStatus = SCRIPT_STATUS.MISSINGFILE;
                    break;
                case 3:
                    this.itsScriptStatus = SCRIPT_STATUS.ERROR;
                    break;
                case 4:
                    this.itsScriptStatus = SCRIPT_STATUS.REPARSE;
                    break;
                default:
                    break;
            }
        }

        // The final update rebuilds the dialog parameters from the new index and name.
        this.update();
    }
    
    /* Unique methods for ApplicationNode start here */
    
    public final SCRIPT_TYPE getScriptType() {
        return this.itsScriptType;
    }

    public void setRunStatus(RUN_STATUS theRunStatus) {
        this.itsRunStatus = theRunStatus;
    }
    
    public final RUN_STATUS getRunStatus() {
        /* Handle a special case .. If SUBAPPLICATION we want to return status from the MAINAPPLICATION*/
        if (getType().equals("SUBAPPLICATION") || getType().equals("SUBSCRIPTAPPLICATION")) {
            ApplicationNode aMainApplication = (ApplicationNode) getMainApplication();
            if (aMainApplication != null) {
                return aMainApplication.itsRunStatus;
            }
        }
        
        return this.itsRunStatus;
    }

    public final SCRIPT_STATUS getScriptStatus() {
        return this.itsScriptStatus;
    }
}
