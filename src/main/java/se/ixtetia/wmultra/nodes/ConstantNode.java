/*
 * Holds a constant numeric value, starting with the name "New Constant". The value is shown as
 * "Value:<n>" dialog text and written into graph JSON under "VALUE". It is read back from JSON
 * under either "VALUE" or "Value".
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class ConstantNode extends TreeObjectNode
{
	
	public ConstantNode(  String theType  )
	{
		super( theType );	
		setName( "New Constant" );
	}
    
    
    @Override
	public final void update()
	{
		super.update();
		setupDialogParams( (TreeObjectNode)getParent() );
	}

    @Override
	public void setupDialogParams( TreeObjectNode theParent )
    {
		setDialogParams(  "Value:"+getValue() );
    }   
    
    /**
     * The leading comma lets this fragment be appended after other graph fields.
     */
    @Override
    public String getGraphData()
    {
        return ", \"VALUE\" : "+getValue();        
    }
	   
    @Override
    public void updateNodeFromPB( )
    {
        // Nothing to do
    }
    
    @Override
    public final void updateNodeWithJSONData( JSONObject theJSONObject )
    {
        if( theJSONObject.containsKey("VALUE") )
        {
            Number aConstant = (Number)theJSONObject.get("VALUE");
            setValue( aConstant.doubleValue() );
        }
        // When both keys are present, "Value" wins because it is applied second.
        if( theJSONObject.containsKey("Value") )
        {
            Number aConstant = (Number)theJSONObject.get("Value");
            setValue( aConstant.doubleValue() );
        }
        update();
    }       

}
