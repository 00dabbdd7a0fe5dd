/*
 * Represents one link from an output connection point on one node to an input connection point on
 * another, drawn by the ConnectionLine kept as this node's first drawable object. The
 * setConnection overloads obtain the two points and skip a link that already exists. They then
 * wire the points and line together, hand the line to an ApplicationNode when either end is
 * attached, and notify both end nodes. The from- and to-side getters walk from that first line
 * through its points to the end nodes and their IOObjects to report positions, point indexes and
 * channels. Source and target fields are loaded from parameter-bank JSON, and removal unlinks the
 * line from both points and from the parameter bank.
 */
package se.ixtetia.wmultra.nodes;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class ConnectionLineNode extends TreeObjectNode 
{
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	
	/**
	 * Key for fetching this connection's record from the parameter bank; it is filled from the "i"
	 * key together with the tree index.
	 */
	private int itsConnectionIndex;
	/**
	 * The source and target fields are set only from JSON or by their setters, never from the live
	 * ConnectionLine, so they can differ from what getFromNode and getToNode report; toString
	 * falls back to them.
	 */
	private int itsSourceType;
	private String itsSourceIdentifier;
	private int itsSourceIndex;
	private String itsSourceParentIdentifier;
	private int itsSourceParentIndex;
	private int itsTargetType;
	private String itsTargetIdentifier;
	private int itsTargetIndex;
	private String itsTargetParentIdentifier;
	private int itsTargetParentIndex;

	
	public ConnectionLineNode( String theType )
	{
	    super( theType );
	}
	
	/**
	 * Deleting a selected connection removes the whole node through the object model rather than
	 * single drawable objects.
	 */
	@Override
	public final boolean removeSelectedDOs()
	{
		return ObjectModel.INSTANCE.removeNode( this );
	}
    
	@Override
	public final void removeAllDrawableObjects()
	{
		List<DrawableObject> aDrawableObjectList = getDrawableObjects();
		for( DrawableObject aDrawableObject : aDrawableObjectList )
		{    
		    // Each drawable object is handled on its own, so a failure on one is reported as error
		    // text and the loop goes on with the next.
		    try
		    {
		        // An object that is not a ConnectionLine throws here and lands in the catch below.
		        ConnectionLine aConnectionLine = ((ConnectionLine)aDrawableObject);
		        TreeObjectNode aFromNode = (aConnectionLine).getFromConnectionPoint().getConnectionParent().getParentNode();
		        TreeObjectNode aToNode = (aConnectionLine).getToConnectionPoint().getConnectionParent().getParentNode();
				(aConnectionLine).getToConnectionPoint().removeConnectionLine( (aConnectionLine) );
				(aConnectionLine).getFromConnectionPoint().removeConnectionLine( (aConnectionLine) );
				// Both end nodes are told of the removal only after the line has been detached
				// from both of its points.
				aFromNode.connectionRemoved();
				aToNode.connectionRemoved();				
		        // The parameter bank is updated only when this connection lies under the
		        // application currently selected in the object model; in any other application the
		        // connection leaves only the tree.
		        if( ObjectModel.INSTANCE.getCurrentApplication().equals( getRoot() ) )
		        {
		            ParameterBankIO.INSTANCE.removeConnectionFromPB( this );
		        }
		        getParentApplication().remove( this );
		    }
		    catch( Exception e )
		    {
		        TextController.INSTANCE.addErrorText( "Error deleting node drawable object!",TextController.StatusType.ERROR );
		    }
        }
	}

    @Override
	public void setDefault()
    {
        // Objects whose current image type is INVALID keep their state; every other drawable
        // object is reset to its default.
        for (DrawableObject anObject : itsDrawableObjects)
        {
            if (anObject.getCurrentImageType() != DrawableObject.Image_Type.INVALID)
                anObject.setDefault();
        }
    }
 
 	/**
 	 * Only the first drawable object is consulted, so the list must not be empty. If that object
 	 * is a ConnectionLine, the node owning its from-point's drawable object is returned; otherwise
 	 * the result is null.
 	 */
 	public TreeObjectNode getFromNode()
	{
	    DrawableObject anObject = itsDrawableObjects.get( 0 );
	    if( anObject instanceof ConnectionLine )
	    {
	        ConnectionPoint aCP = ((ConnectionLine)anObject).getFromConnectionPoint();
	        return aCP.getConnectionParent().getParentNode();
	    }
	    return null;
	}
 
	/**
	 * Gives the position, found by getPos, of the drawable object that owns the from-point within
	 * its own node, or -1 when the first object is not a ConnectionLine.
	 */
	public int getFromDrawableObjectPos()
	{
	    DrawableObject anObject = itsDrawableObjects.get( 0 );
	    if( anObject instanceof ConnectionLine )
	    {
	        ConnectionPoint aCP = ((ConnectionLine)anObject).getFromConnectionPoint();
	        TreeObjectNode aNode = aCP.getConnectionParent().getParentNode();
	        DrawableObject aDrawableObject = aCP.getConnectionParent();
	        return aNode.getPos( aDrawableObject );
	    }
	    return -1;
	}
	
    /**
     * Asks the from-node's first drawable object, when it is an IOObject, for the index of this
     * line's from-point; any other kind of object yields the default of 1.
     */
    public int getOutputPointIndex()
    {
        ConnectionLine anObject = (ConnectionLine)itsDrawableObjects.get( 0 );
        int anOutput = 1;
        TreeObjectNode aFromObject = getFromNode();
        DrawableObject aDO = aFromObject.getDrawableObjects().get( 0 );
        if( aDO instanceof IOObject )
            anOutput = ((IOObject)aDO).getOutputPointIndex( anObject.getFromConnectionPoint() );
        return anOutput;
    }

    /**
     * Same lookup as getOutputPointIndex but for the channel index, again defaulting to 1 when the
     * from-node's first object is not an IOObject.
     */
    public int getOutputPointChannelIndex()
    {
        ConnectionLine anObject = (ConnectionLine)itsDrawableObjects.get( 0 );
        int anOutput = 1;
        TreeObjectNode aFromObject = getFromNode();
        DrawableObject aDO = aFromObject.getDrawableObjects().get( 0 );
        if( aDO instanceof IOObject )
            anOutput = ((IOObject)aDO).getOutputPointChannelIndex( anObject.getFromConnectionPoint() );
        return anOutput;
    }

    /**
     * Channel identifier of the from-point, or the empty string when the from-node's first object
     * is not an IOObject.
     */
    public String getOutputPointChannelIdentifier()
    {
        ConnectionLine anObject = (ConnectionLine)itsDrawableObjects.get( 0 );
        String anOutput = "";
        TreeObjectNode aFromObject = getFromNode();
        DrawableObject aDO = aFromObject.getDrawableObjects().get( 0 );
        if( aDO instanceof IOObject )
            anOutput = ((IOObject)aDO).getOutputPointChannelIdentifier( anObject.getFromConnectionPoint() );
        return anOutput;
    }
	
	
 	/**
 	 * Mirror of getFromNode for the to-point, with the same non-empty list requirement and null
 	 * result.
 	 */
 	public TreeObjectNode getToNode()
	{
	    DrawableObject anObject = itsDrawableObjects.get( 0 );
	    if( anObject instanceof ConnectionLine )
	    {
	        ConnectionPoint aCP = ((ConnectionLine)anObject).getToConnectionPoint();
	        return aCP.getConnectionParent().getParentNode();
	    }
	    return null;
	}
    
	/**
	 * Mirror of getFromDrawableObjectPos for the to-point; -1 when the first object is not a
	 * ConnectionLine.
	 */
	public int getToDrawableObjectPos()
	{
	    DrawableObject anObject = itsDrawableObjects.get( 0 );
	    if( anObject instanceof ConnectionLine )
	    {
	        ConnectionPoint aCP = ((ConnectionLine)anObject).getToConnectionPoint();
	        TreeObjectNode aNode = aCP.getConnectionParent().getParentNode();
	        DrawableObject aDrawableObject = aCP.getConnectionParent();
	        return aNode.getPos( aDrawableObject );
	    }
	    return -1;
	}
	
    /**
     * Input-side counterpart of getOutputPointIndex, using the to-node and the line's to-point,
     * with 1 as the default.
     */
    public int getInputPointIndex()
    {
        ConnectionLine anObject = (ConnectionLine)itsDrawableObjects.get( 0 );
        int anInput = 1;
        TreeObjectNode aToObject = getToNode();
        DrawableObject aDO = aToObject.getDrawableObjects().get( 0 );
        if( aDO instanceof IOObject )
            anInput = ((IOObject)aDO).getInputPointIndex( anObject.getToConnectionPoint() );
        return anInput;
    }
    
    /**
     * Input channel index of the to-point, defaulting to 1.
     */
    public int getInputPointChannelIndex()
    {
        ConnectionLine anObject = (ConnectionLine)itsDrawableObjects.get( 0 );
        int anInput = 1;
        TreeObjectNode aToObject = getToNode();
        DrawableObject aDO = aToObject.getDrawableObjects().get( 0 );
        if( aDO instanceof IOObject )
            anInput = ((IOObject)aDO).getInputPointChannelIndex( anObject.getToConnectionPoint() );
        return anInput;
    }

    /**
     * Input channel identifier of the to-point, defaulting to the empty string.
     */
    public String getInputPointChannelIdentifier()
    {
        ConnectionLine anObject = (ConnectionLine)itsDrawableObjects.get( 0 );
        String anInput = "";
        TreeObjectNode aToObject = getToNode();
        DrawableObject aDO = aToObject.getDrawableObjects().get( 0 );
        if( aDO instanceof IOObject )
            anInput = ((IOObject)aDO).getInputPointChannelIdentifier( anObject.getToConnectionPoint() );
        return anInput;
    }



    /**
     * Passes the flag to every drawable object, each of which must be a ConnectionLine or the cast
     * throws.
     */
    public void setConnectedToApplication( boolean isConnectedToApplication )
    {
        for( DrawableObject anObject : itsDrawableObjects )
            ((ConnectionLine)anObject).setConnectedToApplication( isConnectedToApplication );
    }

        
    /**
     * Looks the record up by connection index, not tree index; a null reply leaves the node
     * unchanged.
     */
    @Override
    public final void updateNodeFromPB(  )
    {
        JSONObject aConnection = ParameterBankIO.INSTANCE.getConnection( getConnectionIndex() );
        if( aConnection != null )
            updateNodeWithJSONData( aConnection );            
    }
    
	/**
	 * Every key is optional, and absent keys keep their current values, so a partial record
	 * overwrites only what it carries. update() runs at the end even when no key matched.
	 */
	@Override
    public final void updateNodeWithJSONData( JSONObject theJSONObject )
    {
        if( theJSONObject.containsKey("i") )
        {
            // Numbers are truncated by intValue, so 3.9 would become 3, and a value that is not a
            // Number throws ClassCastException. For example, {"i": 7} makes both getIndex and
            // getConnectionIndex return 7.
            Number anIndex = (Number)theJSONObject.get("i");
            setIndex( anIndex.intValue() );
            setConnectionIndex( anIndex.intValue() );
        }
        if( theJSONObject.containsKey("SourceType") )
        {
            Number aSourceType = (Number)theJSONObject.get("SourceType");
            setSourceType( aSourceType.intValue() );
        }
        if( theJSONObject.containsKey("SourceId") )
        {
            String aSourceId = (String)theJSONObject.get("SourceId");
            setSourceIdentifier( aSourceId );
        }
        if( theJSONObject.containsKey("SourceIndex") )
        {
            Number aSourceIndex = (Number)theJSONObject.get("SourceIndex");
            setSourceIndex( aSourceIndex.intValue() );
        }
        if( theJSONObject.containsKey("SourceParentId") )
        {
            String aSourceParentIdentifier = (String)theJSONObject.get("SourceParentId");
            setSourceParentIdentifier( aSourceParentIdentifier );
        }
        if( theJSONObject.containsKey("SourceParentIndex") )
        {
            Number aSourceParentIndex = (Number)theJSONObject.get("SourceParentIndex");
            setSourceParentIndex( aSourceParentIndex.intValue() );
        }
        if( theJSONObject.containsKey("TargetType") )
        {
            Number aTargetType = (Number)theJSONObject.get("TargetType");
            setTargetType( aTargetType.intValue() );
        }
        if( theJSONObject.containsKey("TargetId") )
        {
            String aTargetIdentifier = (String)theJSONObject.get("TargetId");
            setTargetIdentifier( aTargetIdentifier );
        }
        if( theJSONObject.containsKey("TargetIndex") )
        {
            Number aTargetIndex = (Number)theJSONObject.get("TargetIndex");
            setTargetIndex( aTargetIndex.intValue() );
        }
        if( theJSONObject.containsKey("TargetParentId") )
        {
            String aTargetParentIdentifier = (String)theJSONObject.get("TargetParentId");
            setTargetParentIdentifier( aTargetParentIdentifier );
        }
        if( theJSONObject.containsKey("TargetParentIndex") )
        {
            Number aTargetParentIndex = (Number)theJSONObject.get("TargetParentIndex");
            setTargetParentIndex( aTargetParentIndex.intValue() );
        }
        update();
    }	

    
    
    
    /**
     * Takes the from-point as output point number theFromConnectionPointNumber of the drawable
     * object at theFromDrawableObjectPos, and the to-point as the matching input point; a null
     * from either lookup makes the delegate return without linking.
     */
    public void setConnection( TreeObjectNode theFromConnectionNode, int theFromDrawableObjectPos, int theFromConnectionPointNumber, 
    						   TreeObjectNode theToConnectionNode, int theToDrawableObjectPos, int theToConnectionPointNumber )
	{	
		ConnectionPoint aCP1 = (ConnectionPoint)theFromConnectionNode.getOutputConnectionPoint( theFromDrawableObjectPos, theFromConnectionPointNumber );
		ConnectionPoint aCP2 = (ConnectionPoint)theToConnectionNode.getInputConnectionPoint( theToDrawableObjectPos, theToConnectionPointNumber );
		setConnection( theFromConnectionNode, aCP1, theToConnectionNode, aCP2 );
	}
	
	
    /**
     * Links the given points with this node's first ConnectionLine unless a line from theCP1 to
     * theCP2 already exists on either point.
     */
    public void setConnection( TreeObjectNode theFromConnectionNode, ConnectionPoint theCP1, TreeObjectNode theToConnectionNode, ConnectionPoint theCP2 )
    {
        try
        {
            // Find if connection already exists 
            ConnectionLine aCL = (ConnectionLine)getObject( 0 );
            // A missing point leaves everything unchanged and notifies no node.
            if( theCP1 == null || theCP2 == null )
            {
                return;
            }
            List<ConnectionLine> aCP1CLList = theCP1.getConnectionLines();
            List<ConnectionLine> aCP2CLList = theCP2.getConnectionLines();
            // A line counts as a duplicate only when its from-point equals theCP1 and its to-point
            // equals theCP2; a line in the opposite direction does not block the link.
            for( ConnectionLine aCPCL : aCP1CLList ) 
            {
                ConnectionPoint aFromCP = aCPCL.getFromConnectionPoint();
                ConnectionPoint aToCP = aCPCL.getToConnectionPoint();                
                if( aFromCP != null && aToCP != null && aFromCP.equals( theCP1 ) && aToCP.equals( theCP2 ) )
                    return;
            }
            for( ConnectionLine aCPCL : aCP2CLList )
            {
                ConnectionPoint aFromCP = aCPCL.getFromConnectionPoint();
                ConnectionPoint aToCP = aCPCL.getToConnectionPoint();                
                if( aFromCP != null && aToCP != null && aFromCP.equals( theCP1 ) && aToCP.equals( theCP2 ) )
                    return;
            }

            // Wiring comes first, then attachment, then notification of both end nodes; an
            // exception at any step is logged below and skips the remaining steps.
            makeTheConnection( aCL, theCP1, theCP2 );
        
            checkAttachement( theCP1, theCP2, aCL );
    
            theFromConnectionNode.connectionMade();
        	theToConnectionNode.connectionMade();
        	    	
        }
        catch( Exception e )
        {
            // The exception is logged, not rethrown, so callers cannot tell that the link failed.
            LOGGER.log(Level.SEVERE, "Error when setting connection!" );
        }
    }    

    
    
	/**
	 * Uses the connection point currently selected in each node and accepts the pair in either
	 * order, as long as one is an output and the other an input. Returns false with nothing
	 * changed when both points are outputs or both are inputs.
	 */
	public final boolean setConnection( TreeObjectNode theFromConnectionNode, TreeObjectNode theToConnectionNode )
	{
		ConnectionLine aCL = (ConnectionLine)getObject( 0 );		
		ConnectionPoint aCP1 = (ConnectionPoint)theFromConnectionNode.getSelectedConnection();
		ConnectionPoint aCP2 = (ConnectionPoint)theToConnectionNode.getSelectedConnection();
		if( aCP1.isOutput() && aCP2.isInput() )
		{
			makeTheConnection( aCL, aCP1, aCP2 );
			checkAttachement( aCP1, aCP2, aCL );
			theFromConnectionNode.connectionMade();
			theToConnectionNode.connectionMade();
			return true;
		}
		if( aCP1.isInput() && aCP2.isOutput() )
		{
			// The points are swapped so the output point is passed first, matching the first
			// branch; checkAttachement checks both ends, so its argument order does not matter.
			makeTheConnection( aCL, aCP2, aCP1 );
			checkAttachement( aCP1, aCP2, aCL );
			theFromConnectionNode.connectionMade();
			theToConnectionNode.connectionMade();
			return true;
		}
		return false;
	}	
	
	    
    /**
     * Registers the line on both points and hands the points to the line in the order received.
     */
    private void makeTheConnection( ConnectionLine theCL, ConnectionPoint theCP1, ConnectionPoint theCP2 )
    {
        theCP1.setConnectionLine( theCL );
        theCP2.setConnectionLine( theCL );
        theCL.setConnectionPoints( theCP1, theCP2 );
    }

    /**
     * Acts only when at least one end's drawable object is attached. The first end whose node is
     * an ApplicationNode attaches the other end's node together with the line. For example, if CP1
     * is owned by an ApplicationNode, it attaches CP2's node. When neither parent node is an
     * ApplicationNode, nothing happens.
     */
    private void checkAttachement( ConnectionPoint theCP1, ConnectionPoint theCP2, ConnectionLine theCL )
    {
        DrawableObject aDO1 = theCP1.getConnectionParent();
        DrawableObject aDO2 = theCP2.getConnectionParent();
        if( aDO1.isAttached() || aDO2.isAttached() )
        {
            TreeObjectNode aTON1 = aDO1.getParentNode();
            TreeObjectNode aTON2 = aDO2.getParentNode();
            if( aTON1 instanceof ApplicationNode )
                ((ApplicationNode)aTON1).attachToApplication( aTON2, theCL );
            else if( aTON2 instanceof ApplicationNode )
                ((ApplicationNode)aTON2).attachToApplication( aTON1, theCL );

        }    
    }
    
    public void setSourceType( int theSourceType )
    {
    	itsSourceType = theSourceType;
    }
    public int getSourceType()
    {
    	return itsSourceType;
    }
    public void setSourceIdentifier( String theSourceIdentifier )
    {
    	itsSourceIdentifier = theSourceIdentifier;
    }
    public String getSourceIdentifier()
    {
    	return itsSourceIdentifier;
    }
    public void setSourceIndex( int theSourceIndex )
    {
    	itsSourceIndex = theSourceIndex;
    }
    public int getSourceIndex()
    {
    	return itsSourceIndex;
    }
	private void setSourceParentIdentifier( String theSourceParentIdentifier )
    {
    	itsSourceParentIdentifier = theSourceParentIdentifier;
    }
    public String getSourceParentIdentifier()
    {
    	return itsSourceParentIdentifier;
    }
	private void setSourceParentIndex( int theSourceParentIndex )
	{
		itsSourceParentIndex = theSourceParentIndex;
	}
	public int getSourceParentIndex()
	{
		return itsSourceParentIndex;
	}
    public void setTargetType( int theTargetType )
    {
    	itsTargetType = theTargetType;
    }
    public int getTargetType()
    {
    	return itsTargetType;
    }
    public void setTargetIdentifier( String theTargetIdentifier )
    {
    	itsTargetIdentifier = theTargetIdentifier;
    }
    public String getTargetIdentifier()
    {
    	return itsTargetIdentifier;
    }
    public void setTargetIndex( int theTargetIndex )
    {
    	itsTargetIndex = theTargetIndex;
    }
    public int getTargetIndex()
    {
    	return itsTargetIndex;
    }
    public void setTargetParentIdentifier( String theTargetParentIdentifier )
	{
		itsTargetParentIdentifier = theTargetParentIdentifier;
	}
	public String getTargetParentIdentifier()
	{
		return itsTargetParentIdentifier;
	}
    public void setTargetParentIndex( int theTargetParentIndex )
    {
    	itsTargetParentIndex = theTargetParentIndex;
    }

	public int getTargetParentIndex()
	{
		return itsTargetParentIndex;
	}
	
    public void setConnectionIndex( int theIndex)
    {
    	itsConnectionIndex = theIndex;
    }
    
    public int getConnectionIndex()
    {
    	return itsConnectionIndex;
    }
    
    /**
     * Gives "A->B" from the end node names, or "?" when either end is missing. Any exception, such
     * as an empty drawable list, falls back to the stored source and target fields.
     */
    @Override
    public String toString()
    {
    	try
    	{
	    	TreeObjectNode aFromNode = getFromNode();
	    	TreeObjectNode aToNode = getToNode();
	    	if( aFromNode == null || aToNode == null )
	    		return "?";
	    	return ""+aFromNode.getName()+"->"+aToNode.getName();
    	}
    	catch( Exception e )
    	{
    		return "Source: (index: "+itsSourceIndex+" identifier: "+itsSourceIdentifier+") Target: (index: "+itsTargetIndex+" identifier: "+itsTargetIdentifier+")";
    	}
    }
}
