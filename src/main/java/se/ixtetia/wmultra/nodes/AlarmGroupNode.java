package se.ixtetia.wmultra.nodes;

import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * The AlarmGroup node in the Tree of the WorkModuleDesign hierarchy.
 */
public class AlarmGroupNode extends TreeObjectNode
{
    /**
     * Constructor. 
     * 
     * @param theType
     */
    public AlarmGroupNode(String theType)
    {
        super(theType);
        setName("New Alarm group");
    }
    
    public String getSortString()
    {
        // The "30 - " prefix makes alarm groups sort ahead of alarms, whose sort strings start
        // with "40 - ".
        return NodeSortOrder.AlarmGroupSortOrder + itsName;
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
     * Fetches the data of this alarm group from the Parameter Bank and updates the node
     */    
    public final void updateNodeFromPB()
    {
        // Query the alarm group with this index
        String aResult = ParameterBankIO.INSTANCE.getDataFromPB("ALARMGROUP{i="+this.getIndex()+";Name;AppIndex;Value;Identifier;}");

        org.json.simple.JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        org.json.simple.JSONArray anAppArray = (org.json.simple.JSONArray)aJSONNodeResult.get("ALARMGROUP");               
        // Only the first returned group is applied, because the loop breaks after one pass; an
        // empty array leaves the node unchanged.
        for(java.util.Iterator<org.json.simple.JSONObject> iterator = anAppArray.iterator(); iterator.hasNext();) 
        {
            updateNodeWithJSONData(iterator.next());
            break;
        }
    }


    /**
     * Updates the node with the data from the JSONObject, which is built upon the output from the Parameter Bank
     * 
     * @param theJSONObject
     */    
    public final void updateNodeWithJSONData(org.json.simple.JSONObject theJSONObject)
    {
        // Keys absent from the object leave the current values untouched.
        if(theJSONObject.containsKey("i"))
        {
            Number anIndex = (Number)theJSONObject.get("i");
            setIndex(anIndex.intValue());
        }
        if(theJSONObject.containsKey("Name"))
        {
            String aName = (String)theJSONObject.get("Name");
            // Every double quote is removed, so a name returned wrapped in quotes, such as "Pump",
            // becomes Pump.
            setName(aName.replace("\"", ""));
        }
        if(theJSONObject.containsKey("AppIndex"))
        {
            Number anAppIndex = (Number)theJSONObject.get("AppIndex");
            setParentIndex(anAppIndex.intValue());
        }
        if(theJSONObject.containsKey("Value"))
        {
            Number aValue = (Number)theJSONObject.get("Value");
            setValue(aValue.doubleValue());
        }
        if(theJSONObject.containsKey("Identifier"))
        {
            String aIdentifier = (String)theJSONObject.get("Identifier");
            setIdentifier(aIdentifier);
        }
        
        // Runs last so the dialog parameters are rebuilt from the index and name just read.
        update();
    }    
    
}
