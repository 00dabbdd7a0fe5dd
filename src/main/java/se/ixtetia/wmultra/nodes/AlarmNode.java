package se.ixtetia.wmultra.nodes;

import se.ixtetia.wmultra.drawableobjects.Alarm;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Alarm node in the Tree of the WorkModuleDesign hierarchy.
 * Contains a list of drawable objects.
 */
public class AlarmNode extends TreeObjectNode
{     
    private int itsChannelIndex;
    
    /**
     * Constructor. 
     * 
     * @param theType
     */
    public AlarmNode(String theType)
    {
        super(theType);
        setName("New Alarm");        
    }    

    public String getSortString()
    {
        // The "40 - " prefix sorts alarms after alarm groups, which use "30 - ".
        return NodeSortOrder.AlarmSortOrder + itsName;
    }
    
    /**
     * Setter
     * @param theChannelIndex
     */
    public final void setChannelIndex(int theChannelIndex)
    {
        itsChannelIndex = theChannelIndex;
    }
    
    /**
     * Getter
     * @return
     */
    public final int getChannelIndex()
    {
        return itsChannelIndex;
    }
    /**
     * When a connection is made, the drawable objects are notified
     */
    public void connectionMade()
    {
        // Every drawable object held here must be an Alarm, or the cast throws ClassCastException.
        for(DrawableObject anObject : itsDrawableObjects)
        {
            ((Alarm)anObject).connectionMade();
        }        
    }    
    
    /**
     * When a connection is removed, the drawable objects are notified, unless the parent application is the root application
     */
    public final void connectionRemoved()
    {
        for(DrawableObject anObject : itsDrawableObjects)
        {
            // Alarms under the root application are never told of a removed connection; the check
            // runs per object, so an empty list never queries the parent application.
            if(!getParentApplication().getType().equals("ROOTAPPLICATION"))
            {
                ((Alarm)anObject).connectionRemoved();
            }
        }
    }

    public void addObject(DrawableObject theDrawableObject)
    {
        // Under the root application an alarm loses all its input points before it is stored.
        if(getParentApplication().getType().equals("ROOTAPPLICATION"))
        {
            ((Alarm)theDrawableObject).removeAllInputPoints();
        }
        super.addObject(theDrawableObject);
    }
    
    
    
    /**
     * Updates the node and sets up the dialog parameters from the parent node
     */    
    public final void update()
    {
        super.update();
        
        setupDialogParams((TreeObjectNode)getParent());
    }
 
    /**
     * Sets up necessary parameters for the dialog box
     */    
    public void setupDialogParams(TreeObjectNode theParent)
    {
        // Without a parent the previous dialog parameters are kept.
        if(theParent != null)
        {
            int aParentIndex = theParent.getIndex();
            // With index 5, parent index 2, channel 3 and name High this gives
            // "i:5,AppIndex:2,ParentChn:3,Name:High".
            setDialogParams("i:"+this.getIndex()+",AppIndex:"+aParentIndex+",ParentChn:"+this.itsChannelIndex+",Name:"+getName());
        }
    }

    
    /**
     * Fetches the data of this alarm from the Parameter Bank, updates the node and then its parent
     */    
    public void updateNodeFromPB()
    {
        // Query the alarm with this index
        String aResult = ParameterBankIO.INSTANCE.getDataFromPB("ALARM{i="+this.getIndex()+";Name;AppIndex;ParentChn;Value;Identifier;}");
        org.json.simple.JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        org.json.simple.JSONArray anAppArray = (org.json.simple.JSONArray)aJSONNodeResult.get("ALARM");               
        // Only the first returned alarm is applied; an empty array leaves the node unchanged.
        for(java.util.Iterator<org.json.simple.JSONObject> iterator = anAppArray.iterator(); iterator.hasNext();) 
        {
            updateNodeWithJSONData(iterator.next());
            break;
        }
    
        // After this alarm is refreshed, its parent is also refreshed from the Parameter Bank.
        if(getParent() != null)
        {
            ((TreeObjectNode)getParent()).updateNodeFromPB();
        }        
    }

    /**
     * Updates the node with the data from the JSONObject, which is built upon the output from the Parameter Bank
     * 
     * @param theJSONObject
     */    
    public void updateNodeWithJSONData(org.json.simple.JSONObject theJSONObject)
    {
        if(theJSONObject.containsKey("i"))
        {
            Number anIndex = (Number)theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }
        if(theJSONObject.containsKey("Name"))
        {
            String aName = (String)theJSONObject.get("Name");
            setName(aName.replace("\"", ""));
        }
        if(theJSONObject.containsKey("AppIndex"))
        {
            Number anAppIndex = (Number)theJSONObject.get("AppIndex");
            setParentIndex(anAppIndex.intValue());
        }
        if(theJSONObject.containsKey("ParentChn"))
        {
            Number aChannelIndexIndex = (Number)theJSONObject.get("ParentChn");
            setChannelIndex(aChannelIndexIndex.intValue());
        }
        if(theJSONObject.containsKey("Value"))
        {
            Number aValue = (Number)theJSONObject.get("Value");
            // intValue truncates toward zero, so a Value of 2.7 is stored as 2.
            setValue(aValue.intValue());
        }
        if(theJSONObject.containsKey("Identifier"))
        {
            String aIdentifier = (String)theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        
        // Runs last so the dialog parameters use the channel, index and name just read.
        update();
    }    
    
}
