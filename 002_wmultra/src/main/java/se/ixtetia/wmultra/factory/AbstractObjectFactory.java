package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * The purpose of this abstract class is to encapsulate the involved logic adding {@link TreeObjectNode}s with
 * and without corresponding {@link se.ixtetia.wmultra.drawableobjects.DrawableObject}s to {@link Graph}s and {@link Tree}s.
 * There is also some methods that are not directly related to factory but that are related to keeping track of selected tree nodes.
 */
public abstract class AbstractObjectFactory {

    /**
     * Should be invoked once in order to perform necessary set up to get the
     * factory properly working.
     */
    public abstract void setup();

    /**
     * Adds a new {@link se.ixtetia.wmultra.drawableobjects.DrawableObject} based on the type of the passed
     * {@link TreeObjectNode} and adds the created object to the passed node.
     * @param theTreeObjectNode The tree object node in the tree the represents the drawable object.
     */
    public abstract void addDrawableObject(TreeObjectNode theTreeObjectNode);

    /**
     * Adds a new {@link se.ixtetia.wmultra.drawableobjects.DrawableObject} to the graph and the selection to the tree.
     * @param theTreeObjectNode The tree object node in the tree the represents the drawable object.
     */
    public abstract void addDrawableObject(TreeObjectNode theTreeObjectNode, boolean shouldMarkAsSelected);

    /**
     * Create a new {@link TreeObjectNode} based on the name of the factory type and the passed source identifier.
     * @param theNodeType The type of the object to be created.
     * @return a {@link TreeObjectNode} of the passed type.
     */
    public abstract TreeObjectNode createNodeByIdentifier(String theNodeType);
    /**
     * Variant that also takes a source identifier. In both factories in this package, the
     * single-argument form delegates here with an empty identifier. ApplicationFactory ignores the
     * identifier. ComponentFactory stores it on the node only when it is non-empty, and for CURVE
     * and unlisted types uses it to pick the node to clone.
     */
    public abstract TreeObjectNode createNodeByIdentifier(String theNodeType, String theIdentifier);

    /**
     * Create a new {@link TreeObjectNode} based on the passed type and the passed index.
     * @param theNodeType The type of the object to be created.
     * @param theIndex The index to be set on the created node.
     * @return a {@link TreeObjectNode}.
     */
    public abstract TreeObjectNode createNodeByIndex(String theNodeType, int theIndex);

}
