/*
 * Builds tree nodes for applications and attaches a new Application drawable to a node, with the
 * drawable's type taken from the node's type. The one-argument createNodeByIdentifier passes an
 * empty identifier to the two-argument version, and that version ignores the identifier and names
 * every node NEW_APPLICATION. The selecting addDrawableObject does more than the plain one: it
 * copies the node's lock state onto the drawable, makes it visible in the graph and adds it to the
 * node's selection. It marks the selection only when asked to.
 */
package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * This factory is responsible for adding {@link Application}s to the {@link Graph} and to the {@link Tree}.
 */
public class ApplicationFactory extends AbstractObjectFactory
{
    @Override
    public void setup() {
        // Nothing to set up for this factory.
    }

    @Override
    public void addDrawableObject(TreeObjectNode theNode)
    {
        final DrawableObject anObject = createDrawableObject(theNode.getType());
        theNode.addObject(anObject);
        theNode.update();
    }

    @Override
    public void addDrawableObject(TreeObjectNode theNode, boolean shouldMarkAsSelected)
    {
        final DrawableObject anObject = createDrawableObject(theNode.getType());

        // The cast cannot fail because createDrawableObject only ever returns an Application. The
        // lock flag is copied before the object is attached to the node.
        if (theNode.isLocked())
        {
            ((Application) anObject).setAsLockedApplication();
        }

        anObject.setVisibleInGraph(true);
        theNode.addObject(anObject);
        theNode.update();
        // The object joins the node's selection whether or not shouldMarkAsSelected is true; the
        // flag only controls whether the selection is then marked.
        theNode.addObjectToSelected(anObject);

        if (shouldMarkAsSelected)
        {
            theNode.markSelectedAsSelected();
        }
    }

    @Override
    public TreeObjectNode createNodeByIdentifier(final String theNodeType)
    {
        return createNodeByIdentifier(theNodeType, "");
    }

    @Override
    public TreeObjectNode createNodeByIndex(final String theNodeType, final int theIndex)
    {
        // theIndex is not used here, and unlike the identifier variant no name is set, so the node
        // keeps whatever name the ApplicationNode constructor gives it.
        TreeObjectNode aTreeNode = new ApplicationNode(theNodeType);
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("application.png"));
        aTreeNode.setVisibleInTree(true);

        return aTreeNode;
    }

    @Override
    public TreeObjectNode createNodeByIdentifier(final String theNodeType, final String theIdentifier)
    {
        TreeObjectNode aTreeNode = new ApplicationNode(theNodeType);
        aTreeNode.setName("NEW_APPLICATION");
        aTreeNode.setSmallIcon(IconLoader.loadImageIcon("application.png"));
        aTreeNode.setVisibleInTree(true);
        return aTreeNode;
    }

    private DrawableObject createDrawableObject(final String theType)
    {
        return new Application(theType);
    }
}
