/*
 * Turns regulator node types into drawable objects and attaches them to tree nodes, either plainly
 * or by also adding them to the node's selection. createDrawableObject maps SENSOR_TEMP_FEED to a
 * RegulatorObject shown in the graph. Any other type yields null, and both addDrawableObject
 * methods then leave the node unchanged.
 */
package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.regulator.drawableobjects.RegulatorObject;

public class RegulatorFactory extends AbstractObjectFactory {

    @Override
    public void setup() {
        // Nothing to do yet.
    }

    @Override
    public final void addDrawableObject(TreeObjectNode theTreeObjectNode) {
        DrawableObject anObject = createDrawableObject(theTreeObjectNode.getType());
        if (anObject == null) {
            return;
        }
        theTreeObjectNode.addObject(anObject);
        theTreeObjectNode.update();
    }

    /**
     * Adds the object to the selection and, if asked, marks it as selected.
     *
     * @param theTreeObjectNode
     * @param shouldMarkAsSelected
     */
    @Override
    public final void addDrawableObject(TreeObjectNode theTreeObjectNode, boolean shouldMarkAsSelected) {
        // Order: attach, update, add to the selection, then optionally mark the selection, so
        // marking only runs once the object is in it.
        DrawableObject anObject = createDrawableObject(theTreeObjectNode.getType());
        if (anObject == null) {
            return;
        }
        theTreeObjectNode.addObject(anObject);
        theTreeObjectNode.update();
        theTreeObjectNode.addObjectToSelected(anObject);
        if (shouldMarkAsSelected) {
            theTreeObjectNode.markSelectedAsSelected();
        }
    }

    @Override
    public final TreeObjectNode createNodeByIdentifier(String theNodeType) {
        return createNodeByIdentifier(theNodeType, "");
    }

    @Override
    public final TreeObjectNode createNodeByIndex(String theNodeType, int theIndex) {
        TreeObjectNode aTreeNode = null;
        return aTreeNode;
    }

    @Override
    public final TreeObjectNode createNodeByIdentifier(String theNodeType, String theIdentifier) {
        TreeObjectNode aTreeNode = null;
        switch (theNodeType) {
            case "SENSOR_TEMP_FEED":
                break;
        }
        return aTreeNode;
    }

    /**
     * A null type makes the String switch throw a NullPointerException. Example:
     * "SENSOR_TEMP_FEED" gives a RegulatorObject set visible in the graph, while "FOO" gives null.
     */
    private DrawableObject createDrawableObject(String theObjectType) {
        DrawableObject anObject = null;
        switch (theObjectType) {

            case "SENSOR_TEMP_FEED":
                anObject = new RegulatorObject();
                break;

        }

        if (anObject != null) {
            anObject.setVisibleInGraph(true);
        }
        return anObject;
    }

}
