/*
 * Turns an application node's tree into JSON text, built by hand in StringBuilders; JSONObject
 * only escapes names. generateGraph puts a header of version and application fields and a body of
 * named object arrays inside braces. generateObjects fills each array from the node's direct
 * children, and generateObject assembles each entry from the add* helpers in a fixed order. After
 * addType, each helper returns either an empty builder or a fragment starting with ", ", so a
 * skipped field leaves no stray separator. removeLastComma strips the trailing comma of a list.
 * The single enum constant holds no state; the output depends only on the node, ObjectModel and
 * Settings.
 */
package se.ixtetia.wmultra.util;

import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.IONODE;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public enum GraphGenerator
{

    INSTANCE;

    private static final String NEW_LINE = "\n";
    private static final Logger LOGGER = Logger.getLogger( "global" );

    /**
     * The header ends with ",\n", so the body's first array follows it directly inside the braces.
     */
    public final StringBuilder generateGraph( ApplicationNode theAppNode )
    {
        final StringBuilder aGraph = new StringBuilder();
        aGraph.append( "{" + NEW_LINE );
        aGraph.append( generateGraphHeader( theAppNode ) );
        aGraph.append( generateGraphBody( theAppNode ) );
        aGraph.append( "}" + NEW_LINE );
        return aGraph;
    }

    private StringBuilder generateGraphHeader( ApplicationNode theAppNode )
    {
        final StringBuilder aGraphHeader = new StringBuilder();
        // String values are quoted as they are; only NAME is escaped, and WIDTH and HEIGHT are
        // written as bare numbers.
        aGraphHeader.append( "\"" ).append( "VERSION" ).append( "\" : \"" ).append( Settings.INSTANCE.getIntegerVersion() ).append( "\",\n" );
        aGraphHeader.append( "\"" ).append( "WEB_VERSION" ).append( "\" : \"" ).append( Settings.INSTANCE.getWebVersion() ).append( "\",\n" );
        aGraphHeader.append( "\"" ).append( "IDENTIFIER" ).append( "\" : \"" ).append( theAppNode.getIdentifier() ).append( "\",\n" );
        aGraphHeader.append( "\"" ).append( "TYPE" ).append( "\" : \"" ).append( theAppNode.getType() ).append( "\",\n" );
        aGraphHeader.append( "\"" ).append( "NAME" ).append( "\" : \"" ).append( JSONObject.escape( theAppNode.getName() ) ).append( "\",\n" );
        aGraphHeader.append( "\"" ).append( "WIDTH" ).append( "\" : " ).append( theAppNode.getWidth() ).append( ",\n" );
        aGraphHeader.append( "\"" ).append( "HEIGHT" ).append( "\" : " ).append( theAppNode.getHeight() ).append( ",\n" );
        return aGraphHeader;
    }

    private StringBuilder generateGraphBody( TreeObjectNode theAppNode )
    {
        final StringBuilder aGraphBody = new StringBuilder();
        // The arrays always come in the order applications, resources, components, joined by
        // ",\n".
        aGraphBody.append( generateObjects( theAppNode, ObjectModel.Object_Type.APPLICATION ) );
        aGraphBody.append( ",\n" );
        aGraphBody.append( generateObjects( theAppNode, ObjectModel.Object_Type.RESOURCE ) );
        aGraphBody.append( ",\n" );
        aGraphBody.append( generateObjects( theAppNode, ObjectModel.Object_Type.COMPONENT ) );
        // Connections get an array only below a non-root application, so the root's graph holds
        // three arrays.
        if ( !theAppNode.equals( ObjectModel.INSTANCE.getRoot() ) )
        {
            aGraphBody.append( ",\n" );
            aGraphBody.append( generateObjects( theAppNode, ObjectModel.Object_Type.CONNECTION ) );
        }
        return aGraphBody;
    }

    private StringBuilder generateObjects( TreeObjectNode theAppNode, ObjectModel.Object_Type theType )
    {
        StringBuilder anObjectCollection = new StringBuilder();

        // The array key is the type's string form with an S appended.
        anObjectCollection.append( "\"" ).append( theType ).append( "S" ).append( "\" : [" + NEW_LINE );
        Enumeration anEnum = theAppNode.getChildren();
        while ( anEnum.hasMoreElements() )
        {
            TreeObjectNode aTreeObjectNode = (TreeObjectNode) anEnum.nextElement();
            // Only direct children whose object type matches are taken; deeper nodes are reached
            // only through the two cases below.
            if ( ObjectModel.INSTANCE.getObjectType( aTreeObjectNode ).equals( theType ) )
            {
                // An IOUNIT is not written itself. Only its INIOCHANNEL and OUTIOCHANNEL children
                // are written, whether they sit directly under it or one level down under an
                // IONODE; its other children are skipped.
                if ( aTreeObjectNode.getType().equals( "IOUNIT" ) )
                {
                    Enumeration anChildrenEnum = aTreeObjectNode.getChildren();
                    while ( anChildrenEnum.hasMoreElements() )
                    {
                        TreeObjectNode aNode = (TreeObjectNode) anChildrenEnum.nextElement();
                        if ( aNode instanceof IONODE )
                        {
                            Enumeration anChildrenEnum2 = aNode.getChildren();
                            while ( anChildrenEnum2.hasMoreElements() )
                            {
                                TreeObjectNode aChildNode = (TreeObjectNode) anChildrenEnum2.nextElement();
                                if ( aChildNode.getType().equals( "INIOCHANNEL" ) || aChildNode.getType().equals( "OUTIOCHANNEL" ) )
                                {
                                    anObjectCollection.append( generateObject( aChildNode ) );
                                }
                            }
                        }
                        else
                        {
                            if ( aNode.getType().equals( "INIOCHANNEL" ) || aNode.getType().equals( "OUTIOCHANNEL" ) )
                            {
                                anObjectCollection.append( generateObject( aNode ) );
                            }

                        }
                    }
                }
                else
                {
                    // The node is written first and its direct ALARM children after it, so each
                    // alarm follows its owner in the same array.
                    anObjectCollection.append( generateObject( aTreeObjectNode ) );
                    // Now check for Alarm
                    Enumeration anChildrenEnum = aTreeObjectNode.getChildren();
                    while ( anChildrenEnum.hasMoreElements() )
                    {
                        TreeObjectNode aNode = (TreeObjectNode) anChildrenEnum.nextElement();
                        if ( aNode.getType().equals( "ALARM" ) )
                        {
                            anObjectCollection.append( generateObject( aNode ) );
                        }
                    }

                }

            }
        }
        // Every entry ends with ",\n", so dropping the last comma leaves the final entry followed
        // by "\n" alone. With no entries there is no comma, and "[\n]" results.
        anObjectCollection = removeLastComma( anObjectCollection );
        anObjectCollection.append( "]" );
        return anObjectCollection;
    }

    private StringBuilder generateObject( TreeObjectNode theNode )
    {

        StringBuilder anObject = new StringBuilder();
        // A node hidden from the graph gives an empty builder and drops out of its array, except
        // connection lines and the root application, which are always written.
        if ( theNode.isVisibleInGraph()
                || theNode.getType().equals( "CONNECTION_LINE" )
                || theNode.getType().equals( "ROOTAPPLICATION" ) )
        {
            try
            {
                anObject.append( "\t" + "{" );
                anObject.append( addType( theNode ) );
                anObject.append( addFromTo( theNode ) );
                anObject.append( addIdentifier( theNode ) );
                anObject.append( addXPos( theNode ) );
                anObject.append( addYPos( theNode ) );
                anObject.append( addName( theNode ) );
                anObject.append( addWidth( theNode ) );
                anObject.append( addHeight( theNode ) );
                anObject.append( addAttached( theNode ) );
                anObject.append( addPBConnectionIndex( theNode ) );
                // The node's own extra fields go in after the common ones, just before the closing
                // brace.
                anObject.append( theNode.getGraphData() );
                anObject.append( "}" );
                anObject.append( "," + NEW_LINE );
            }
            catch ( Exception e )
            {
                // Any exception in a helper throws away the half-built entry, so the node is left
                // out rather than written partly. Its alarms are still tried one by one by
                // generateObjects.
                anObject = new StringBuilder();
                LOGGER.log( Level.SEVERE, "Couldn''t parse {0}", theNode.toString() );
            }
        }
        return anObject;
    }

    private StringBuilder addType( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        anObject.append( "\"" ).append( "TYPE" ).append( "\" : \"" ).append( theNode.getType() ).append( "\"" );
        return anObject;
    }

    private StringBuilder addFromTo( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        // Only CONNECTION nodes, cast to ConnectionLineNode, get FROM and TO, each written as
        // identifier:position:point, for example "A1:0:2".
        if ( ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.CONNECTION ) )
        {
            ConnectionLineNode aConnectionNode = (ConnectionLineNode) theNode;
            anObject.append( ", " ).append( "\"" ).append( "FROM" ).append( "\" : \"" );
            anObject.append( aConnectionNode.getFromNode().getIdentifier() ).append( ":" );
            anObject.append( aConnectionNode.getFromDrawableObjectPos() ).append( ":" );
            // When an end is an ApplicationNode, the third part is the channel identifier instead
            // of the point index.
            if ( aConnectionNode.getFromNode() instanceof ApplicationNode )
            {
                anObject.append( aConnectionNode.getOutputPointChannelIdentifier() ).append( "\"" );
            }
            else
            {
                anObject.append( aConnectionNode.getOutputPointIndex() ).append( "\"" );
            }
            anObject.append( ", " ).append( "\"" ).append( "FROM_TYPE" ).append( "\" : \"" );
            anObject.append( aConnectionNode.getFromNode().getType() ).append( "\"" );
            anObject.append( ", " ).append( "\"" ).append( "TO" ).append( "\" : \"" );
            anObject.append( aConnectionNode.getToNode().getIdentifier() ).append( ":" );
            anObject.append( aConnectionNode.getToDrawableObjectPos() ).append( ":" );
            if ( aConnectionNode.getToNode() instanceof ApplicationNode )
            {
                anObject.append( aConnectionNode.getInputPointChannelIdentifier() ).append( "\"" );
            }
            else
            {
                anObject.append( aConnectionNode.getInputPointIndex() ).append( "\"" );
            }
            anObject.append( ", " ).append( "\"" ).append( "TO_TYPE" ).append( "\" : \"" );
            anObject.append( aConnectionNode.getToNode().getType() ).append( "\"" );
        }
        return anObject;
    }

    private StringBuilder addIdentifier( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        anObject.append( ", " ).append( "\"" ).append( "IDENTIFIER" ).append( "\" : \"" ).append( theNode.getIdentifier() ).append( "\"" );
        return anObject;
    }

    private StringBuilder addXPos( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        // Coordinates are written only for application, component and resource nodes.
        if ( ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.APPLICATION ) || ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.COMPONENT ) || ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.RESOURCE ) )
        {
            final List<Integer> aXPosList = theNode.getXPos();
            anObject.append( ", " ).append( "\"" ).append( "X" ).append( "\" : [" );
            // A list of 10 and 40 gives "X" : [10,40], after deleteCharAt drops the trailing
            // comma. An empty list gives [0], so the array is never empty.
            if ( aXPosList.size() > 0 )
            {
                for ( Integer anXPos : aXPosList )
                {
                    anObject.append( anXPos ).append( "," );
                }
                anObject.deleteCharAt( anObject.length() - 1 );
            }
            else
            {
                anObject.append( "0" );
            }
            anObject.append( "]" );
        }
        return anObject;
    }

    private StringBuilder addYPos( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        // Same form as X: a list holding 5 gives "Y" : [5], and an empty one gives [0].
        if ( ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.APPLICATION ) || ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.COMPONENT ) || ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.RESOURCE ) )
        {
            final List<Integer> aYPosList = theNode.getYPos();
            anObject.append( ", " ).append( "\"" ).append( "Y" ).append( "\" : [" );
            if ( aYPosList.size() > 0 )
            {
                for ( Integer anYPos : aYPosList )
                {
                    anObject.append( anYPos ).append( "," );
                }
                anObject.deleteCharAt( anObject.length() - 1 );
            }
            else
            {
                anObject.append( "0" );
            }
            anObject.append( "]" );
        }
        return anObject;
    }

    private StringBuilder addName( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        // Only application nodes carry a NAME, escaped as in the header.
        if ( ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.APPLICATION ) )
        {
            anObject.append( ", " ).append( "\"" ).append( "NAME" ).append( "\" : \"" ).append( JSONObject.escape( theNode.getName() ) ).append( "\"" );
        }
        return anObject;
    }

    private StringBuilder addWidth( TreeObjectNode theNode )
    {
        StringBuilder aWidth = new StringBuilder();
        try
        {
            // WIDTH is written only for components. If getWidth throws, the error is logged and
            // only this field is dropped; the entry is still written.
            if ( ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.COMPONENT ) )
            {
                final DrawableObject.Image_Type anImageType = (ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.APPLICATION )) ? DrawableObject.Image_Type.OPEN : DrawableObject.Image_Type.DEFAULT_STRECHED;
                aWidth.append( ", " ).append( "\"" ).append( "WIDTH" ).append( "\" : " ).append( theNode.getWidth( anImageType ) );
            }
        }
        catch ( Exception e )
        {
            aWidth = new StringBuilder();
            LOGGER.log( Level.SEVERE, "Error when adding width for node {0}", theNode.toString() );
            System.out.println( "Error when adding width for node: " + e );
        }
        return aWidth;
    }

    private StringBuilder addHeight( TreeObjectNode theNode )
    {
        StringBuilder aHeight = new StringBuilder();
        try
        {
            // HEIGHT follows the WIDTH rules: components only, and a failure drops just this
            // field.
            if ( ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.COMPONENT ) )
            {
                final DrawableObject.Image_Type anImageType = (ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.APPLICATION )) ? DrawableObject.Image_Type.OPEN : DrawableObject.Image_Type.DEFAULT_STRECHED;
                aHeight.append( ", " ).append( "\"" ).append( "HEIGHT" ).append( "\" : " ).append( theNode.getHeight( anImageType ) );
            }
        }
        catch ( Exception e )
        {
            aHeight = new StringBuilder();
            LOGGER.log( Level.SEVERE, "Error when adding height for node {0}", theNode.toString() );
        }
        return aHeight;
    }

    private StringBuilder addAttached( TreeObjectNode theNode )
    {
        StringBuilder anObject = new StringBuilder();
        // CONSTANT nodes and resources list one attached flag for each drawable object, in list
        // order, for example [true,false].
        if ( theNode.getType().equals( "CONSTANT" ) || ObjectModel.INSTANCE.getObjectType( theNode ).equals( ObjectModel.Object_Type.RESOURCE ) )
        {
            anObject.append( ", " ).append( "\"" ).append( "ATTACHED" ).append( "\" : [" );
            final List<DrawableObject> anObjectList = theNode.getDrawableObjects();
            for ( DrawableObject aDO : anObjectList )
            {
                anObject.append( aDO.isAttached() ).append( "," );
            }
            // Without this guard an empty list would let removeLastComma remove the comma of the
            // leading ", ", breaking the fragment; with the guard the result is [].
            if ( !anObjectList.isEmpty() )
            {
                removeLastComma( anObject );
            }
            anObject.append( "]" );
        }
        return anObject;
    }

    private StringBuilder addPBConnectionIndex( TreeObjectNode theNode )
    {
        boolean connectionIndexAdded = false;

        final StringBuilder anObject = new StringBuilder();
        // PBCONNECTIONS is built only for nodes whose parent application is the root.
        if ( theNode.getParentApplication().isRoot() )
        {
            anObject.append( ", " ).append( "\"" ).append( "PBCONNECTIONS" ).append( "\" : " ).append( "[" );
            final List<DrawableObject> anDOList = theNode.getDrawableObjects();
            // Each drawable object gives one inner array, in list order.
            for ( DrawableObject aDO : anDOList )
            {
                StringBuilder aTmpSB = new StringBuilder();
                // For an IOObject, the connection indices of the lines on its output points come
                // first, then those on its input points.
                if ( aDO instanceof IOObject )
                {
                    IOObject anIOO = (IOObject) aDO;
                    List<ConnectionPoint> anOutputPointList = anIOO.getOutputPoints();
                    for ( ConnectionPoint anOutoutPoint : anOutputPointList )
                    {
                        List<ConnectionLine> aConnectionLineList = anOutoutPoint.getConnectionLines();
                        for ( ConnectionLine aLine : aConnectionLineList )
                        {
                            connectionIndexAdded = true;
                            final ConnectionLineNode aCLN = (ConnectionLineNode) aLine.getParentNode();
                            aTmpSB.append( aCLN.getConnectionIndex() ).append( "," );
                        }
                    }
                    List<ConnectionPoint> anInputPointList = anIOO.getInputPoints();
                    for ( ConnectionPoint anInputPoint : anInputPointList )
                    {
                        List<ConnectionLine> aConnectionLineList = anInputPoint.getConnectionLines();
                        for ( ConnectionLine aLine : aConnectionLineList )
                        {
                            connectionIndexAdded = true;
                            final ConnectionLineNode aCLN = (ConnectionLineNode) aLine.getParentNode();
                            aTmpSB.append( aCLN.getConnectionIndex() ).append( "," );
                        }
                    }
                }
                removeLastComma( aTmpSB );
                if ( aTmpSB.length() > 0 )
                {
                    anObject.append( "[" );
                    anObject.append( aTmpSB );
                    anObject.append( "]," );
                }
                else
                {
                    anObject.append( "[0]," );
                }
            }
            removeLastComma( anObject );
            anObject.append( "]" );
        }
        // The field is kept only if some line was found. A node with no connections therefore gets
        // no PBCONNECTIONS, and the empty-list case, where the strip above removes the leading
        // comma, is never returned.
        if ( connectionIndexAdded )
        {
            return anObject;
        }
        else
        {
            return new StringBuilder();
        }
    }

    private StringBuilder removeLastComma( StringBuilder theStringBuilder )
    {
        // This removes the last comma anywhere in the builder, not only one at its end, so callers
        // must make sure the comma to drop is the last one written.
        int aLastIndex = theStringBuilder.lastIndexOf( "," );
        if ( aLastIndex != -1 )
        {
            return theStringBuilder.deleteCharAt( aLastIndex );
        }
        return theStringBuilder;
    }
}
