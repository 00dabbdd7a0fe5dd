package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class FormulaNode extends TreeObjectNode
{
	private String itsFormula = "";
	
	public FormulaNode(  String theType  )
	{
		super( theType );	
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
		setDialogParams(  "fx:"+itsFormula );
    }      
    
	public String getFormula()
	{
	    // Every lowercase x that is not part of a longer name (such as exp or max) is replaced by IN1,
	    // for example "2*x+1" gives "2*IN1+1". The stored formula keeps x.
	    return itsFormula.replaceAll("(?<![A-Za-z])x(?![A-Za-z])","IN1");
	}
	
	public void setFormula( String theFormula )
	{
	    itsFormula = theFormula;
	}
	
    @Override
	public String getGraphData()
    {
        return ", \"FORMULA\" : \""+itsFormula+"\"";        
    }
	
    @Override
    public final void updateNodeFromPB( )
    {
        // Nothing to do
    }
    
    @Override
    public final void updateNodeWithJSONData( JSONObject theJSONObject )
    {
        // Both keys are accepted. "fx" wins when both are present, because it is applied last.
        if( theJSONObject.containsKey("FORMULA") )
            setFormula( (String)theJSONObject.get("FORMULA") );
        if( theJSONObject.containsKey("fx") )
            setFormula( (String)theJSONObject.get("fx") );
        update();
    }
    
}
