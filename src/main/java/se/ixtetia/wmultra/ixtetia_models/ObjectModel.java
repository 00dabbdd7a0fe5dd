/*
 * Holds the single shared tree of TreeObjectNode objects rooted at an application node, and serves
 * it both as the Swing TreeModel for a JTree and as the subject that sends node events to
 * registered observers. The tree model exposes only children whose isVisibleInTree is true, so
 * getChild, getChildCount and getIndexOfChild all work on that filtered list. addNodeByIdentifier
 * and removeNode change the tree, mark the current application modified, fire a structure change
 * that re-expands nodes recorded as open in the resource tree, and then send integer event codes
 * to observers. The stop-notify flag mutes listener events, observer events and the modified mark
 * together. Until an application is opened, the root serves as the current application.
 */
package se.ixtetia.wmultra.ixtetia_models;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.drawableobjects.ClonedComponent;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.TreeUtil;

// Implementerad enligt Singleton Pattern
public enum ObjectModel implements TreeModel, NodeSelectedSubject
{
    /**
     * The one constant is the shared model, and all the state below lives on it.
     */
    INSTANCE;  // Singleton Pattern

    public enum Object_Type
    {
        /**
         * These are the values getObjectType returns; each constant stores text equal to its own
         * name.
         */
        APPLICATION("APPLICATION"), RESOURCE("RESOURCE"), COMPONENT("COMPONENT"), CONNECTION("CONNECTION");

        private final String itsObjectType;

        private Object_Type(String theObjectType)
        {
            this.itsObjectType = theObjectType;
        }
    }

    /**
     * Listeners told by fireTreeStructureChanged; a listener added twice is kept twice and called
     * twice.
     */
    private List<TreeModelListener> itsTreeModelListeners = new ArrayList<TreeModelListener>();
    /**
     * Observers get integer event codes from notifyNodeObservers; the same observer may appear
     * more than once, and null entries are skipped when notifying.
     */
    private ArrayList<NodeSelectedObserver> itsObjectSelectedObservers = new ArrayList<NodeSelectedObserver>();
    /**
     * Only setRoot assigns this, and only with an ApplicationNode, which lets getRoot cast without
     * checking; it is null until set and again after clearModel.
     */
    private TreeObjectNode itsRootApplication;
    private TreeObjectNode itsCurrentApplication; // Detta är applikationen som man trycker på en nod i för att ladda upp den
    /**
     * Kept in insertion order; getSelectedNodes hands out this same list, so changes a caller
     * makes to it show up here.
     */
    private List<TreeObjectNode> itsSelectedNodes = new ArrayList<TreeObjectNode>();

    /**
     * It also makes setCurrentApplicationAsModified do nothing, so edits made while it is true
     * leave the modified flag unchanged.
     */
    private boolean itsStopNotify = false; // Stoppar notifieringar till observers och lyssnare
    private JTree theResourceTree;

    /**
     * Sets the tree whose open nodes are expanded after structure changes.
     * @param theTree
     */
    public void setTheResourceTree(JTree theTree)
    {
        // Must be set before fireTreeStructureChanged reaches a node marked open, because
        // openOpenTreeNodes expands paths on this tree.
        this.theResourceTree = theTree;
    }

    /**
     * Observer pattern
     * @param o
     */
    @Override
    public void registerNodeSelectedObserver(NodeSelectedObserver o)
    {
        this.itsObjectSelectedObservers.add(o);
    }

    /**
     * Observer pattern. 
     * @param o
     */
    @Override
    public void removeNodeSelectedObserver(NodeSelectedObserver o)
    {
        int i = this.itsObjectSelectedObservers.indexOf(o);
        if (i >= 0)
        {
            // Only the first matching entry goes, so an observer registered twice stays registered
            // once after one removal.
            this.itsObjectSelectedObservers.remove(i);
        }
    }

    public void setStopNotify(boolean theStopNotify)
    {
        this.itsStopNotify = theStopNotify;
    }

    public boolean getStopNotify()
    {
        return this.itsStopNotify;
    }

    /**
     * Observer pattern, notifies the observers about events.
     * @param theEventType 
     */
    @Override
    public void notifyNodeObservers(int theEventType)
    {
        // Events raised while muted are dropped, not queued for later.
        if (itsStopNotify)
        {
            return;
        }
        for (int i = 0; i < itsObjectSelectedObservers.size(); i++)
        {
            NodeSelectedObserver observer = itsObjectSelectedObservers.get(i);
            if (observer != null)
            {
                observer.nodeEvent(theEventType);
            }
        }
    }

    public void setRoot(TreeObjectNode theRootObject)
    {
        // A root that is not an ApplicationNode is ignored, and the previous root stays in place.
        if (theRootObject instanceof ApplicationNode)
        {
            itsRootApplication = theRootObject;
        }
    }

    @Override
    public ApplicationNode getRoot()
    {
        return (ApplicationNode) itsRootApplication;
    }

    public void clearModel()
    {
        if (itsRootApplication != null)
        {
            // Detaches the children before dropping the root; this method sends no listener or
            // observer event.
            itsRootApplication.removeAllChildren();
        }
        itsRootApplication = null;
        // With both fields cleared, getCurrentApplication returns null until setRoot or
        // openApplication runs.
        itsCurrentApplication = null;
        itsSelectedNodes.clear();
    }

    /**
     * Checks the given tree node object type.
     * @param theNode
     * @return 
     */
    public Object_Type getObjectType(TreeObjectNode theNode)
    {
        // The order of tests matters: an ApplicationNode is always APPLICATION, and any other node
        // whose first drawable object is a ClonedComponent is COMPONENT, even a
        // ConnectionLineNode. A null node fails the instanceof test and reaches
        // getDrawableObjects.
        if (theNode instanceof ApplicationNode)
        {
            return Object_Type.APPLICATION;
        }
        if ((theNode.getDrawableObjects().size() > 0) && theNode.getDrawableObjects().get(0) instanceof ClonedComponent)
        {
            return Object_Type.COMPONENT;
        }
        if (theNode instanceof ConnectionLineNode)
        {
            return Object_Type.CONNECTION;
        }
        // A node that is neither of the above ends up here, including one with no drawable
        // objects.
        return Object_Type.RESOURCE;
    }

    @Override
    public Object getChild(Object theParent, int index)
    {
        if (theParent instanceof TreeObjectNode)
        {
            // Rebuilds the visible-only list on every call, so the index counts only visible
            // children; with children A, hidden B and C, index 1 gives C.
            List<TreeObjectNode> aList = new ArrayList<TreeObjectNode>();
            TreeObjectNode aTmpObject = (TreeObjectNode) theParent;
            Enumeration anEnum = aTmpObject.children();

            while (anEnum.hasMoreElements())
            {
                TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
                if (anObject.isVisibleInTree())
                {
                    aList.add(anObject);
                }
            }
            // An index at or past the visible count throws IndexOutOfBoundsException from the
            // list.
            return aList.get(index);
        }
        return null;
    }

    /**
     * Applies the same filter as getChild but returns the whole list. getIndexOfChild relies on
     * it, and theParent must not be null.
     */
    public List<TreeObjectNode> getChildren(TreeObjectNode theParent)
    {
        List<TreeObjectNode> aList = new ArrayList<TreeObjectNode>();
        Enumeration anEnum = theParent.children();
        while (anEnum.hasMoreElements())
        {
            TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
            if (anObject.isVisibleInTree())
            {
                aList.add(anObject);
            }
        }
        return aList;
    }

    @Override
    public int getChildCount(Object theParent)
    {
        if (theParent instanceof TreeObjectNode)
        {
            int aChildCount = 0;
            TreeObjectNode aTmpObject = (TreeObjectNode) theParent;
            Enumeration anEnum = aTmpObject.children();

            while (anEnum.hasMoreElements())
            {
                TreeObjectNode anObject = (TreeObjectNode) anEnum.nextElement();
                if (anObject.isVisibleInTree())
                {
                    aChildCount++;
                }
            }
            return aChildCount;
        }
        // A parent that is not a TreeObjectNode counts as having no children, so isLeaf reports it
        // as a leaf.
        return 0;
    }

    /**
     * Counts only children visible in the tree, like getChildCount above.
     */
    @Override
    public boolean isLeaf(Object node)
    {
        // A node whose children are all hidden is therefore shown as a leaf.
        return getChildCount(node) == 0;
    }

    @Override
    public void valueForPathChanged(TreePath path, Object newValue)
    {
        // Not implemented.
    }

    /**
     * Looks the child up in the visible-only list used by getChild.
     */
    @Override
    public int getIndexOfChild(Object parent, Object child)
    {
        // Returns -1 when the child is hidden or sits under another parent; the cast throws if
        // parent is not a TreeObjectNode.
        return getChildren((TreeObjectNode) parent).indexOf(child);
    }

    @Override
    public void addTreeModelListener(TreeModelListener l)
    {
        itsTreeModelListeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l)
    {
        itsTreeModelListeners.remove(l);
    }

    public void fireTreeStructureChanged(TreeObjectNode oldRoot)
    {
        if (itsStopNotify)
        {
            return;
        }
        // Runs TreeUtil.sortTree0 on the root before listeners are told, so whatever it rearranges
        // is in place when they query the children again.
        TreeUtil.sortTree0(itsRootApplication);
        // The event path holds only the given node; callers pass the node that was added or
        // removed.
        TreeModelEvent e = new TreeModelEvent(this, new Object[]
                {
                    oldRoot
                });
        for (TreeModelListener tml : itsTreeModelListeners)
        {
            tml.treeStructureChanged(e);
        }
        // Runs after the listeners have rebuilt the view, so the saved open states are applied on
        // top of it; it needs a non-null root.
        openOpenTreeNodes(itsRootApplication);
    }

    public void appletStarted()
    {
        notifyNodeObservers(APPLET_STARTED);
    }

    // WMUltra stores last opened state of nodes and here these nodes are opened.
    private void openOpenTreeNodes(TreeObjectNode root)
    {
        // Walks the node's own children, hidden ones included, not the filtered model view.
        for (int i = 0; i < root.getChildCount(); i++)
        {
            TreeObjectNode node = (TreeObjectNode) root.getChildAt(i);
            // An open node is expanded and its subtree visited. A closed node ends the walk there
            // and has every descendant's open flag cleared, so reopening it later does not bring
            // back deeper expansions.
            if (node.getIsOpenInTree())
            {
                this.theResourceTree.expandPath(new TreePath(node.getPath()));
                if (node.getChildCount() > 0)
                {
                    openOpenTreeNodes(node);    // recursion stops when no open nodes exist anymore
                }
            }
            else
            {
                setAllTreeNodesBelowToClosed(node);
            }
        }
    }

    private void setAllTreeNodesBelowToClosed(TreeObjectNode root)
    {
        for (int i = 0; i < root.getChildCount(); i++)
        {
            TreeObjectNode node = (TreeObjectNode) root.getChildAt(i);
            // Only the flags change here; nothing is collapsed in the JTree.
            node.setIsOpenInTree(false);
            if (node.getChildCount() > 0)
            {
                setAllTreeNodesBelowToClosed(node); // recursion stops at leaf nodes
            }
        }
    }

    public ApplicationNode getApplication(int anIndex)
    {
        // Tries the four application types in this fixed order, so if index 2 matches both a
        // MAINAPPLICATION and a SUBAPPLICATION, the main one is returned. The result is null when
        // no type matches.
        ApplicationNode anApplication = getApp(this.itsRootApplication, anIndex, "MAINAPPLICATION");
        if (anApplication == null)
        {
            anApplication = getApp(this.itsRootApplication, anIndex, "SUBAPPLICATION");
        }
        if (anApplication == null)
        {
            anApplication = getApp(this.itsRootApplication, anIndex, "SCRIPTAPPLICATION");
        }
        if (anApplication == null)
        {
            anApplication = getApp(this.itsRootApplication, anIndex, "SUBSCRIPTAPPLICATION");
        }
        return anApplication;
    }

    private ApplicationNode getApp(TreeObjectNode theParent, int anIndex, String theType)
    {
        // Breadth first, starting with theParent itself, so the match nearest the root wins.
        Enumeration e = theParent.breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            TreeObjectNode aNode = (TreeObjectNode) e.nextElement();
            if (anIndex == aNode.getIndex())
            {
                if (theType.equals(aNode.getType()))
                {
                    return (ApplicationNode) aNode;
                }
            }
        }
        return null;
    }

    public TreeObjectNode getNode(int anIndex, String theType)
    {
        return getNode(this.itsRootApplication, anIndex, theType);
    }

    public TreeObjectNode getNode(TreeObjectNode theParent, int anIndex, String theType)
    {
        // The same search as getApp, but it returns any node type without casting; theParent must
        // not be null.
        Enumeration e = theParent.breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            TreeObjectNode aNode = (TreeObjectNode) e.nextElement();

            if (anIndex == aNode.getIndex())
            {
                if (theType.equals(aNode.getType()))
                {
                    return aNode;
                }
            }
        }
        return null;
    }

    public TreeObjectNode getNodeByIndexAndIdentifier(int anIndex, String theIdentifier)
    {
        // Needs a root; it matches on index and identifier whatever the node type.
        Enumeration e = itsRootApplication.breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            TreeObjectNode aNode = (TreeObjectNode) e.nextElement();

            if (aNode.getIndex() == anIndex && aNode.getIdentifier().equals(theIdentifier))
            {
                return aNode;
            }
        }
        return null;
    }

    public int getDONumberByTONAndPos(TreeObjectNode aSourceTON, int sourceGPX, int sourceGPY)
    {
        // Gives the position of the first drawable object at exactly that point. With no match the
        // loop ends at the list size, for example 3 for three objects, one past the last valid
        // position.
        int aDOIndex = 0;
        List<DrawableObject> anDOList = aSourceTON.getDrawableObjects();
        for (DrawableObject aDObject : anDOList)
        {
            if (sourceGPX == aDObject.getXPos() && sourceGPY == aDObject.getYPos())
            {
                return aDOIndex;
            }
            aDOIndex++;
        }
        return aDOIndex;
    }

    public int getDONumberByTONAndPBConnectionIndex(TreeObjectNode aTON, int aPBConnectionIndex)
    {
        int aDOIndex = 0;
        List<DrawableObject> anDOList = aTON.getDrawableObjects();
        for (DrawableObject aDObject : anDOList)
        {
            if (aDObject.isConnectedToPBConnection(aPBConnectionIndex))
            {
                return aDOIndex;
            }
            aDOIndex++;
        }
        // No match returns 0, the same value as a match on the first object.
        return 0;
    }

    public TreeObjectNode getNodeByIdentifier(TreeObjectNode theParentNode, String theIdentifier, String theType)
    {
        Enumeration e = theParentNode.breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            TreeObjectNode aNode = (TreeObjectNode) e.nextElement();
            // The start node is visited first but is never returned, so only descendants qualify;
            // every visited node needs a non-null identifier.
            if (aNode.getIdentifier().equals(theIdentifier))
            {
                if (this.specialEquals(aNode, theType))
                {
                    if (!aNode.equals(theParentNode))
                    {
                        return aNode;
                    }
                }
            }
        }
        return null;
    }

    private boolean specialEquals(TreeObjectNode theNode, String theType)
    {
        // "APPLICATION" is a group name that matches any of the four application types; every
        // other type must match exactly.
        switch (theType)
        {
            case "APPLICATION":
                return (theNode.getType().equals("MAINAPPLICATION") || theNode.getType().equals(
                        "SCRIPTAPPLICATION") || theNode.getType().equals("SUBAPPLICATION") || theNode.getType().
                        equals("SUBSCRIPTAPPLICATION"));
            default:
                return theNode.getType().equals(theType);
        }
    }

    // Denna lägger endast till en ny nod om den inte redan finns
    public TreeObjectNode addNodeByIdentifier(TreeObjectNode theParentNode, TreeObjectNode theChildNode)
    {
        // The duplicate check covers the parent's whole subtree, not just its direct children.
        TreeObjectNode aTON = getNodeByIdentifier(theParentNode, theChildNode.getIdentifier(), theChildNode.getType());
        if (aTON == null)
        {
            theParentNode.add(theChildNode);
            // The modified mark and the structure event come after the insert, so listeners see
            // the new child; observers get NODE_ADDED before REFRESH_GUI.
            theChildNode.setParent(theParentNode);
            this.setCurrentApplicationAsModified(true);
            this.fireTreeStructureChanged(theChildNode);
            this.notifyNodeObservers(NODE_ADDED);
            this.notifyNodeObservers(REFRESH_GUI);
        }
        // Looked up again so the caller gets back either the node that already existed or the one
        // just added.
        return getNodeByIdentifier(theParentNode, theChildNode.getIdentifier(), theChildNode.getType());
    }

    public boolean removeNode(TreeObjectNode theNode)
    {
        // Först tar jag bort alla drawable objects
        theNode.removeDOConnections();
        theNode.removeAllDrawableObjects();
        // Always true; no path in this method returns false.
        boolean hasRemovedObject = true;
        TreeObjectNode anApplication = (TreeObjectNode) theNode.getParent();
        if (anApplication != null)
        {
            anApplication.remove(theNode);
            // Removing an application from under another application makes the parent the current
            // one, and APPLICATION_OPENED is sent before the removal events.
            if (theNode instanceof ApplicationNode && anApplication instanceof ApplicationNode)
            {
                this.openApplication(anApplication);
            }
        }
        // Marks whichever application is current after the step above; a node with no parent still
        // goes through the removal events.
        this.setCurrentApplicationAsModified(true);
        this.fireTreeStructureChanged(theNode);
        this.notifyNodeObservers(NODE_DELETED);
        this.notifyNodeObservers(REFRESH_GUI);
        return hasRemovedObject;
    }

    public List<TreeObjectNode> getSelectedNodes()
    {
        return itsSelectedNodes;
    }

    public TreeObjectNode getFirstSelectedNode()
    {
        if (!itsSelectedNodes.isEmpty())
        {
            return itsSelectedNodes.get(0);
        }
        return null;
    }

    public void clearSelectedNodes()
    {
        itsSelectedNodes.clear();
        notifyNodeObservers(SELECTED_NODES_CLEARED);

    }

    public void deselectNodes()
    {
        // Clears each node's own selected state but leaves the list as it is and sends no event;
        // clearSelectedNodes is what empties the list.
        for (TreeObjectNode aNode : itsSelectedNodes)
        {
            aNode.clearSelected();
        }
        
    }

    public void addToSelectedNodes(TreeObjectNode theNode)
    {
        // No duplicate check, so a node added twice appears twice.
        itsSelectedNodes.add(theNode);
        notifyNodeObservers(NODE_SELECTED);
    }

    public void openApplication(TreeObjectNode theSelectedNode)
    {
        // The suffix test accepts all four application types; getCurrentApplication later casts
        // this node to ApplicationNode.
        if (theSelectedNode.getType().endsWith("APPLICATION"))
        {
            itsCurrentApplication = theSelectedNode;
            notifyNodeObservers(APPLICATION_OPENED);
        }
    }

    public void reloadApplication(TreeObjectNode theSelectedNode)
    {
        if (theSelectedNode.getType().endsWith("APPLICATION"))
        {
            itsCurrentApplication = theSelectedNode;
            // The same update as openApplication; only the event code sent to observers differs.
            notifyNodeObservers(APPLICATION_RELOADED);
        }
    }

    public void setCurrentApplicationAsModified(boolean b)
    {
        if (itsStopNotify)
        {
            return;
        }
        // Needs a current application or a root, since otherwise getCurrentApplication returns
        // null.
        getCurrentApplication().setModified(b);
        notifyNodeObservers(APPLICATION_MODIFIED);
    }

    public boolean isCurrentApplicationModified()
    {
        return getCurrentApplication().isModified();
    }

    public void setCurrentApplicationAsUpdated()
    {
        notifyNodeObservers(APPLICATION_UPDATED);
    }

    public void updateScriptForCurrentApplication(String theScript)
    {
        getCurrentApplication().setScript(theScript);
    }

    public ApplicationNode getCurrentApplication()
    {
        if (itsCurrentApplication == null)
        {
            // The fallback is stored, so a later setRoot does not change the current application
            // until clearModel or openApplication resets it.
            itsCurrentApplication = itsRootApplication;
        }
        return (ApplicationNode) itsCurrentApplication;
    }

    public void addToCurrentApplicationHeight(int theAmount)
    {
        // Unlike the image setters below, this checks no minimum and notifies no observer.
        getCurrentApplication().addToHeight(theAmount);
    }

    public void addToCurrentApplicationWidth(int theAmount)
    {
        getCurrentApplication().addToWidth(theAmount);
    }

    public void setApplicationImageWidth(int theWidth)
    {
        // Här checkar jag också att bilden får större/lika med storlek än/som de lägsta värden som har satts i WMultraBase
        if (theWidth >= WMultraBase.itsMinCenterPanelWidth)
        {
            getCurrentApplication().setWidth(theWidth);
            this.notifyNodeObservers(APPLICATION_RESIZED);
        }
    }

    public void setApplicationImageHeight(int theHeight)
    {
        // Här checkar jag också att bilden får större/lika med storlek än/som de lägsta värden som har satts i WMultraBase
        if (theHeight >= WMultraBase.itsMinCenterPanelHeight)
        {
            getCurrentApplication().setHeight(theHeight);
            this.notifyNodeObservers(APPLICATION_RESIZED);
        }
    }

    @Override
    public String toString()
    {
        if (itsRootApplication == null)
        {
            return "";
        }
        StringBuilder aString = new StringBuilder();
        StringBuilder anIDString = new StringBuilder();
        // Lists the application nodes breadth first, each followed by a comma and a space, then a
        // newline and their class names run together with no separator.
        Enumeration e = itsRootApplication.breadthFirstEnumeration();
        while (e.hasMoreElements())
        {
            TreeObjectNode aNode = (TreeObjectNode) e.nextElement();
            if (aNode instanceof ApplicationNode)
            {
                aString.append(aNode.toString()).append(", ");
                anIDString.append(aNode.getClass());
            }
        }
        return aString.toString() + "\n" + anIDString.toString();
    }
}
