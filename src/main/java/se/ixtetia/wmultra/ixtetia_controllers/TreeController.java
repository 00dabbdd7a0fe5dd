/*
 * Connects the resource tree to the rest of the application as an observer. It builds the tree
 * once, refreshes it on button presses, and changes the tree's shown node when selection or
 * application events arrive, taking the node from ObjectModel.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import javax.swing.JScrollPane;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.ixtetia_views.ResourceTree;

public enum TreeController implements NodeSelectedObserver, ButtonPressedObserver
{

    INSTANCE;

    private ResourceTree itsResourceTree;

    /**
     * Creates and initializes the tree on the first call and returns the same one after that;
     * setEnabled and both observer methods need this call to have run first.
     */
    public JScrollPane getResourceTreeScrollPane()
    {
        if (itsResourceTree == null)
        {
            itsResourceTree = new ResourceTree();
            itsResourceTree.init();
        }
        return itsResourceTree;
    }
    
    public void setEnabled(boolean isEnabled)
    {
        itsResourceTree.setEnabled(isEnabled);
    }
    
    /**
     * Only positive codes refresh the tree; zero and negative codes are ignored.
     */
    @Override
    public final void buttonPressed(int theButtonPressed)
    {
        if (theButtonPressed > 0)
        {
            itsResourceTree.refreshTree();
        }
    }

    /**
     * Opened, deleted and reloaded events show the current application; selected and added events
     * show the first selected node.
     */
    @Override
    public final void nodeEvent(int theEventType)
    {
        // Codes not listed leave the tree as it is. SELECTED_NODES_CLEARED passes null to showNode.
        switch (theEventType)
        {
            case NodeSelectedSubject.APPLICATION_OPENED:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getCurrentApplication());
                break;
            case NodeSelectedSubject.NODE_SELECTED:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getFirstSelectedNode());
                break;
            case NodeSelectedSubject.NODE_DELETED:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getCurrentApplication());
                break;
            case NodeSelectedSubject.NODE_ADDED:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getFirstSelectedNode());
                break;
            case NodeSelectedSubject.SELECTED_NODES_CLEARED:
                itsResourceTree.showNode(null);
                break;
            case NodeSelectedSubject.APPLICATION_RELOADED:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getCurrentApplication());
                break;
        }
    }
}
