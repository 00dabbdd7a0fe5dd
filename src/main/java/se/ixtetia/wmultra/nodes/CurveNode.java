/*
 * Represents a curve whose index, name, owning application index and identifier are loaded from
 * the parameter bank. updateNodeFromPB queries by this node's index, parses the reply and applies
 * the first element of the "CURVE" array through updateNodeWithJSONData. That method sets each
 * field that is present and then refreshes the dialog text through update().
 */
package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class CurveNode extends TreeObjectNode
{
	public CurveNode(  String theType  )
	{
		super( theType );	
	}

	@Override
	public String getSortString()
    {
        // The curve group prefix keeps curves together ahead of their name in sorting.
        return NodeSortOrder.CurveGroupSortOrder+itsName;
    }
	
    @Override
    public final void update()
    {
        super.update();
        setupDialogParams( (TreeObjectNode)getParent() );
    }

    
    
	@Override
	public final void updateNodeFromPB(  )
	{
	    // For index 4 the query reads CURVE{i=4;Name;AppIndex;Identifier;}, asking for just those
	    // fields.
	    String aResult = ParameterBankIO.INSTANCE.getDataFromPB( "CURVE{i=" + getIndex() + ";Name;AppIndex;Identifier;}" );
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString( aResult );
        JSONArray anAppArray = (JSONArray)aJSONNodeResult.get( "CURVE" );
        Iterator<JSONObject> iterator = anAppArray.iterator();
        // An empty array leaves the node unchanged and skips update().
        if( iterator.hasNext() )
            updateNodeWithJSONData( iterator.next() );            
	}
	
	@Override
    public final void updateNodeWithJSONData( JSONObject theJSONObject )
    {
        if( theJSONObject.containsKey("i") )
        {
            Number anIndex = (Number)theJSONObject.get("i");
            setIndex( anIndex.intValue() );
        }
        if( theJSONObject.containsKey("Name") )
        {
            String aName = (String)theJSONObject.get("Name");
            // Quote characters are stripped, so a name of "Ramp" in quotes is stored as Ramp.
            setName( aName.replace("\"", "") );        
        }
        if( theJSONObject.containsKey("AppIndex") )
        {
            Number anAppIndex = (Number)theJSONObject.get("AppIndex");
            setParentIndex( anAppIndex.intValue() );        
        }
        if( theJSONObject.containsKey("Value") )
        {
            Number aValue = (Number)theJSONObject.get("Value");
            // The value is truncated to an int before storing, so 2.7 becomes 2.
            setValue( aValue.intValue() );
        }
        if( theJSONObject.containsKey("Identifier") )
        {
            String aIdentifier = (String)theJSONObject.get("Identifier");
            setIdentifier( aIdentifier );        
        }
        update();
    }
}
