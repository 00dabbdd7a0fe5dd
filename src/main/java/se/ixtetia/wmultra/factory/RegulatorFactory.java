/*
 * Turns a tree node's type into a drawable object and attaches it to that node, optionally also
 * adding it to the node's selection. Both addDrawableObject variants get their object from
 * createDrawableObject, and a type without an object leaves the node untouched, with no update
 * call.
 */
package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.regulator.drawableobjects.RegulatorObject;


/**
 * Regulator nodes. Only SENSOR_TEMP_FEED produces a drawable object.
 */
public class RegulatorFactory extends AbstractObjectFactory {

    @Override
    public final void addDrawableObject(TreeObjectNode theTreeObjectNode) {
        // Only the node's type decides which object is built; no other data of the node is read
        // here.
        DrawableObject anObject = createDrawableObject(theTreeObjectNode.getType());
        if (anObject == null) {
            return;
        }
        theTreeObjectNode.addObject(anObject);
        theTreeObjectNode.update();
    }
    
    @Override
    public final void addDrawableObject(TreeObjectNode theTreeObjectNode, boolean shouldMarkAsSelected) {
        DrawableObject anObject = createDrawableObject(theTreeObjectNode.getType());
        if (anObject == null) {
            return;
        }
        theTreeObjectNode.addObject(anObject);
        theTreeObjectNode.update();
        // The object joins the node's selection in every case; shouldMarkAsSelected only decides
        // whether markSelectedAsSelected runs afterwards.
        theTreeObjectNode.addObjectToSelected(anObject);
        if(shouldMarkAsSelected) theTreeObjectNode.markSelectedAsSelected();
    }
    
    @Override
    public final TreeObjectNode createNodeByIdentifier(String theNodeType) {
        // Passes an empty identifier, so both overloads give the same result for a type.
        return createNodeByIdentifier(theNodeType, "");
    }

    @Override
    public final TreeObjectNode createNodeByIndex(String theNodeType, int theIndex) {
        return null;
    }

    @Override
    public final TreeObjectNode createNodeByIdentifier(String theNodeType, String theIdentifier) {
        TreeObjectNode aTreeNode = null;
        switch (theNodeType) {
            case "SENSOR_TEMP_FEED": 
                break;
            default:
                break;
        } 
        return aTreeNode;    
    }
    
    
    /**
     * Returns null for unknown types. Objects that are created are made visible in the graph.
     */
    private DrawableObject createDrawableObject(String theObjectType) {
        DrawableObject anObject = null;
        switch (theObjectType) {
            case "SENSOR_TEMP_FEED":
                anObject = new RegulatorObject();
                break;
            default:
                break;
        } 
        
        if(anObject != null) {
            // Visibility is set here, before either addDrawableObject variant receives the object.
            anObject.setVisibleInGraph(true);
        }
        
        return anObject;
    }
    
}
