package se.ixtetia.wmultra.ixtetia_controllers;

import javax.swing.JScrollPane;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.ResourceTree;

public enum TreeController implements NodeSelectedObserver, ButtonPressedObserver
{

    INSTANCE;

    private ResourceTree itsResourceTree;

    /**
     * The tree is created and initialised on the first call only; later calls return the same
     * instance.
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
    
    /**
     * getResourceTreeScrollPane must run first; until then itsResourceTree is null.
     */
    public void setEnabled(boolean isEnabled)
    {
        itsResourceTree.setEnabled(isEnabled);
    }
    
    @Override
    public final void buttonPressed(int theButtonPressed)
    {
        // Only positive codes refresh the tree; zero and negatives are ignored.
        if (theButtonPressed > 0)
        {
            itsResourceTree.refreshTree();
        }
    }

    @Override
    public final void nodeEvent(int theEventType)
    {
        // Codes not listed leave the tree as it is. Code 7 passes null to showNode.
        switch (theEventType)
        {
            case 0:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getCurrentApplication());
                break;
            case 4:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getFirstSelectedNode());
                break;
            case 5:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getCurrentApplication());
                break;
            case 6:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getFirstSelectedNode());
                break;
            case 7:
                itsResourceTree.showNode(null);
                break;
            case 9:
                itsResourceTree.showNode(ObjectModel.INSTANCE.getCurrentApplication());
                break;
        }
    }
}
