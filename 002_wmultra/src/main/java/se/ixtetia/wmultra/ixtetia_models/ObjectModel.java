/*
 * Holds the one shared tree of application, resource, component and connection nodes, and serves
 * it both as a Swing TreeModel and as a subject that pushes integer event codes to registered
 * NodeSelectedObserver instances. The tree-facing methods getChild, getChildCount, getIndexOfChild
 * and isLeaf count only children whose isComponentVisibleInTree is true. The lookup methods walk
 * every node breadth-first by index, identifier and type. Mutators such as addNodeByIdentifier,
 * removeNode, the selection methods and the current-application methods change the shared state
 * and then notify observers; structural changes also fire treeStructureChanged and re-expand nodes
 * flagged open. The stop-notify flag silences all of these notifications, and setRoot and
 * setTheResourceTree must be called before structure events are fired.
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

/**
 * Declared as an enum with the single constant INSTANCE, so exactly one model exists and every
 * caller shares the same root, selection and listener lists.
 */
public enum ObjectModel implements TreeModel, NodeSelectedSubject {

    INSTANCE;
    
    // ALL possible OBJECT-TYPES
    public enum Object_Type {
        /**
         * Categories that getObjectType derives for a node.
         */
        APPLICATION("APPLICATION"),
        RESOURCE("RESOURCE"),
        COMPONENT("COMPONENT"),
        CONNECTION("CONNECTION");

        private final String itsObjectType;

        Object_Type(String theObjectType) {
            itsObjectType = theObjectType;
        }
    }



    /**
     * Swing listeners that receive treeStructureChanged from fireTreeStructureChanged; no other
     * TreeModelEvent kind is sent to them.
     */
    private final List<TreeModelListener> itsTreeModelListeners;
    /**
     * Observers for the int event codes; registration does not check membership, so an observer
     * added twice is called twice, and null entries are skipped when notifying.
     */
    private final ArrayList<NodeSelectedObserver> itsObjectSelectedObservers;

    /**
     * Top of the tree; setRoot only ever stores an ApplicationNode here, so the cast in getRoot
     * holds.
     */
    private TreeObjectNode itsRootApplication;
    /**
     * Application treated as current; null means "use the root", which getCurrentApplication fills
     * in on demand.
     */
    private TreeObjectNode itsCurrentApplication;
    
    /**
     * Selection in insertion order, with getFirstSelectedNode reading index 0; the methods that
     * add nodes skip ones already present.
     */
    private final List<TreeObjectNode> itsSelectedNodes;
    /**
     * When true, observer notification, tree-structure events and setCurrentApplicationAsModified
     * all return without doing anything; nothing in this class resets it, so whoever sets it must
     * clear it.
     */
    private boolean itsStopNotify;

    /**
     * Tree view whose paths openOpenTreeNodes expands after each structure change; it must be set
     * before the first such event.
     */
    private JTree itsResourceTree;

    private ObjectModel() {
        itsTreeModelListeners = new ArrayList<>();
        itsObjectSelectedObservers = new ArrayList<>();
        itsSelectedNodes = new ArrayList<>();
        itsStopNotify = false;
    }

    public void setTheResourceTree(JTree theTree){
        itsResourceTree = theTree;
    }
    
    public void clearObservers(){
        itsObjectSelectedObservers.clear();
    }
    

    @Override
   public void registerNodeSelectedObserver(NodeSelectedObserver o) {
      itsObjectSelectedObservers.add(o);
   }

    @Override
   public void removeNodeSelectedObserver(NodeSelectedObserver o) {
      // Removes only the first occurrence found by equals; an observer that was never registered
      // is ignored.
      int i = itsObjectSelectedObservers.indexOf(o);
      if(i >= 0) {
         itsObjectSelectedObservers.remove(i);
      }
   }

   public void setStopNotify(boolean theStopNotify){
       itsStopNotify = theStopNotify;
   }

   public boolean getStopNotify(){
       return itsStopNotify;
   }
   
    @Override
   public void notifyNodeObservers(int theEventType) {
      // Suppressed calls are dropped, not queued, so observers get no catch-up event when the flag
      // is cleared.
      if (itsStopNotify) {return;}
      notify(theEventType, null);
   }

    @Override
   public void notifyNodeObservers(int theEventType, TreeObjectNode theNode){
      if (itsStopNotify) {return;}
      notify(theEventType, theNode);
   }

   /**
    * Both public variants end here, with a null node for the one-argument form. The loop re-reads
    * the size on every pass, so an observer registered during a callback is also called in the
    * same round.
    */
   private void notify(int theEventType, TreeObjectNode theNode){
      for(int i = 0; i < itsObjectSelectedObservers.size(); i++) {
         NodeSelectedObserver observer = itsObjectSelectedObservers.get(i);
         if (observer != null){
            observer.nodeEvent(theEventType, theNode);
         }

      }
   }


    /**
     * A root is allways an Application
     * @param theRootObject 
     */
    public void setRoot(TreeObjectNode theRootObject){
        // Any other node type is ignored silently, and the previous root stays.
        if (theRootObject instanceof ApplicationNode){
               itsRootApplication = theRootObject;
        }
    }


    @Override
    public ApplicationNode getRoot() {
        // Returns null until a root is set, and again after clearModel.
        return (ApplicationNode)itsRootApplication;
    }


    
/*******************************************************************************
 * CLEAR MODEL
 *******************************************************************************
 */
    public void clearModel(){
        // Children are detached before the references are dropped, and the current application and
        // selection are reset too, so no field still points at old nodes. Observers then get event
        // code 18 with a null node, unless notifications are stopped.
        if (itsRootApplication != null){
            itsRootApplication.removeAllChildren();
        }
        itsRootApplication = null;
        itsCurrentApplication = null;
        itsSelectedNodes.clear();
        notifyNodeObservers(18, null);
    }

    
    
    public void clearNode(TreeObjectNode theNode){
        // For Connection-lines this must NOT be done!!
        if (!(theNode instanceof ConnectionLineNode)) {
            System.out.println("Removes: "+theNode.getName()+", "+theNode.getType());
            // Remove all drawable objects from the node
            theNode.removeAllDrawableObjects();
            // This must be the last thing to do!!!!
            TreeObjectNode anApplication = (TreeObjectNode) theNode.getParent();
            // Detaching happens after the drawable objects are cleared, and a node without a
            // parent is left attached to nothing. Unlike removeNode, this sends no events and does
            // not touch DO connections or any modified flag.
            if (anApplication != null) {
                anApplication.remove(theNode);
            }
        }
    }

/*******************************************************************************
 * GETTERS
 *******************************************************************************
 */
    public Object_Type getObjectType(TreeObjectNode theNode){
        // The checks run in this order, so an ApplicationNode is always APPLICATION. Any other
        // node whose first drawable object is a ClonedComponent is COMPONENT, even when it is a
        // ConnectionLineNode. A node with no drawable objects falls to CONNECTION or RESOURCE by
        // class.
        if (theNode instanceof ApplicationNode){
            return Object_Type.APPLICATION;
        } else
        if (theNode.getDrawableObjects().size()>0 && 
                theNode.getDrawableObjects().get(0) instanceof ClonedComponent){
            return Object_Type.COMPONENT;
        } else
        if (theNode instanceof ConnectionLineNode ){
            return Object_Type.CONNECTION;
        } else {
            return Object_Type.RESOURCE;
        }
    }
    
    /**
      **********************************************************************
      * Returns the child at the given index, counting only children
      * that are visible in the tree
      **********************************************************************
      */
    @Override
    public Object getChild(Object theParent, int index) {
        // Rebuilds the list of visible children on every call, and the index counts into that
        // filtered list. Example: children A (visible), B (hidden) and C (visible) give index 1 →
        // C. An index at or past the visible count makes ArrayList.get throw
        // IndexOutOfBoundsException.
        if (theParent instanceof TreeObjectNode){
            List<TreeObjectNode> aList = new ArrayList<TreeObjectNode>();
            TreeObjectNode aTmpObject = (TreeObjectNode) theParent;
            Enumeration<? extends TreeObjectNode> anEnum = aTmpObject.getChildren();
            while (anEnum.hasMoreElements()){
                TreeObjectNode anObject = anEnum.nextElement();
                if (anObject.isComponentVisibleInTree()){
                    aList.add(anObject);
                }
            }
            return aList.get(index);
        }
        return null;
    }

    
    /**
     * Depth-first and post-order: every descendant of a child is appended before the child itself.
     * Hidden nodes are still descended into, so visible nodes below a hidden child are included.
     * Example: P → A(visible) → B(visible) and P → C(hidden) → D(visible) gives [B, A, D]. Results
     * go into the caller's list, which is also returned, and theParent itself is never added.
     */
    public List<TreeObjectNode> getAllChildren(List<TreeObjectNode> theList, TreeObjectNode theParent){
        Enumeration<? extends TreeObjectNode> anEnum = theParent.getChildren();
        while (anEnum.hasMoreElements()){
            TreeObjectNode anObject = anEnum.nextElement();
            getAllChildren(theList, anObject);
            if (anObject.isComponentVisibleInTree()){
                theList.add(anObject);
            }
        }
        return theList;
    }


    @Override
    public int getChildCount(Object theParent) {
        // Must use the same visibility test as getChild and getIndexOfChild; otherwise the JTree
        // would ask for indexes that getChild cannot serve.
        if (theParent instanceof TreeObjectNode){
            int aChildCount = 0;
            TreeObjectNode aTmpObject = (TreeObjectNode) theParent;
            Enumeration<? extends TreeObjectNode> anEnum = aTmpObject.getChildren();
            while (anEnum.hasMoreElements()){
                TreeObjectNode aDrawableObject = anEnum.nextElement();
                if (aDrawableObject.isComponentVisibleInTree()){
                    aChildCount++;
                }
            }
            return aChildCount;
        }
        return 0;
    }

    
    @Override
    public boolean isLeaf(Object node) {
        // A node whose children are all hidden is shown as a leaf. Because of the cast, an
        // argument that is not a TreeObjectNode throws ClassCastException instead of returning.
        final TreeObjectNode aTmpObject = (TreeObjectNode) node;
        return (getChildCount(aTmpObject)==0);
    }

    /**
     * Edits committed through the tree's cell editor are discarded here, and the model is left
     * unchanged by them.
     */
    @Override
    public void valueForPathChanged(TreePath path, Object newValue) { }

    
    @Override
    public int getIndexOfChild(Object parent, Object child) {
        final TreeObjectNode aTmpObject = (TreeObjectNode) parent;
        // Counts only the children visible in the tree, as getChild does.
        int anIndex = 0;
        Enumeration<? extends TreeObjectNode> anEnum = aTmpObject.getChildren();
        while (anEnum.hasMoreElements()){
            TreeObjectNode anObject = anEnum.nextElement();
            if (anObject.isComponentVisibleInTree()){
                if (anObject == child){
                    return anIndex;
                }
                anIndex++;
            }
        }
        // Returns -1, as TreeModel expects, when the child is hidden or is not under this parent;
        // matching is by identity, not equals.
        return -1;
    }

    @Override
    public void addTreeModelListener(TreeModelListener l) {
        itsTreeModelListeners.add(l);
    }

    @Override
    public void removeTreeModelListener(TreeModelListener l) {
        // List.remove(Object) drops only the first equal listener.
        itsTreeModelListeners.remove(l);
    }

/*******************************************************************************
 * TREEMODEL-METHODS
 *******************************************************************************
 */
    public void fireTreeStructureChanged(TreeObjectNode oldRoot){
        // Returns before the event is built, so while the flag is set, the tree listeners keep
        // their old view of the structure.
        if (itsStopNotify) {return;}
        
        // The event path holds only the node passed in, not its ancestors.
        TreeModelEvent e = new TreeModelEvent(this, new Object[] {oldRoot});
        
        itsTreeModelListeners.stream().forEach((tml) -> {
            tml.treeStructureChanged(e);
        });
        // Re-applies the stored open flags by walking from the root; this needs a non-null root
        // and a resource tree.
        openOpenTreeNodes(itsRootApplication);        
    }
    
    
    /**
     * Expands an open node and recurses into it. For a closed node, nothing is expanded, and every
     * descendant has its open flag cleared, so opening that node later shows its subtree
     * collapsed. Example: root → A(open) → B(open) and root → C(closed) → D(open) expands A and B
     * and sets D's flag to false.
     */
    private void openOpenTreeNodes(TreeObjectNode root){
        if (root.getChildCount()> 0){
            for (int i = 0; i < root.getChildCount(); i++){
                TreeObjectNode node = (TreeObjectNode) root.getChildAt(i);
                if (node.getIsOpenInTree()){
                    itsResourceTree.expandPath(new TreePath(node.getPath()));
                    if (node.getChildCount()>0){
                        openOpenTreeNodes(node);
                    }
                } else {
                    setAllTreeNodesBelowToClosed(node);
                }
            }
        }
    }
    
    
    /**
     * Clears the flag on every descendant but leaves theRoot's own flag as it is.
     */
    private void setAllTreeNodesBelowToClosed(TreeObjectNode theRoot){
        for (int i = 0; i < theRoot.getChildCount(); i++){
            TreeObjectNode node = (TreeObjectNode) theRoot.getChildAt(i);
            node.setIsOpenInTree(false);
            if (node.getChildCount() > 0){
                setAllTreeNodesBelowToClosed(node);
            }
        }
    }

    
    /**
     * Index 1 is reserved for the root when one is set. Otherwise the tree is searched
     * breadth-first for an application with that index, trying MAINAPPLICATION, SUBAPPLICATION,
     * SCRIPTAPPLICATION and SUBSCRIPTAPPLICATION in turn. When two types share an index, the
     * earlier type in this order wins, and null comes back if none matches.
     */
    public ApplicationNode getApplication(int anIndex) {
        ApplicationNode anApplication = null;
        if (anIndex == 1) {
            anApplication = getRoot();
        }
        if (anApplication == null) {
            anApplication = getApp(itsRootApplication, anIndex, "MAINAPPLICATION");
        }
        if (anApplication == null) {
            anApplication = getApp(itsRootApplication, anIndex, "SUBAPPLICATION");
        }
        if (anApplication == null) {
            anApplication = getApp(itsRootApplication, anIndex, "SCRIPTAPPLICATION");
        }
        if (anApplication == null) {
            anApplication = getApp(itsRootApplication, anIndex, "SUBSCRIPTAPPLICATION");
        }
        return anApplication;
    }



    private ApplicationNode getApp(TreeObjectNode theParent, int anIndex, String theType){
        // Breadth-first from theParent, including theParent itself, so the shallowest match is
        // returned.
        Enumeration e = theParent.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (anIndex == aNode.getIndex() && theType.equals(aNode.getType())){
                return (ApplicationNode) aNode;
            }
        }
        return null;
    }

    
    public List<TreeObjectNode> getNodes(String theType){
        List<TreeObjectNode> aNodeList = new ArrayList<>();
        // Searches the whole tree breadth-first, root included, and ignores tree visibility. The
        // list is in breadth-first order and is empty when nothing matches; a root must be set.
        Enumeration e = itsRootApplication.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (theType.equals(aNode.getType())){
                aNodeList.add(aNode);
            }
        }
        return aNodeList;
    }

    /**
     * Get All immediate childs of a specified node with specified type.
     * @param theParent
     * @param theType
     * @return 
     */
    public List<TreeObjectNode> getNodes(TreeObjectNode theParent, String theType){
        List<TreeObjectNode> aNodeList = new ArrayList<>();
        // Uses an exact type match and no visibility filter, unlike the lookups that go through
        // specialEquals.
        Enumeration<? extends TreeObjectNode> e = theParent.getChildren();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = e.nextElement();
            if (theType.equals(aNode.getType())){
                aNodeList.add(aNode);
            }
        }
        return aNodeList;
    }



    public TreeObjectNode getNodeInRoot(int anIndex, String theType){
         // Same search as getNode, starting at the root.
         return getNode(itsRootApplication, anIndex, theType);
     }


    
    public TreeObjectNode getNode(TreeObjectNode theParent, int anIndex, String theType){
        // Includes theParent itself in the search and returns the first breadth-first match, so a
        // shallower node wins over a deeper one with the same index and type.
        Enumeration e = theParent.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (anIndex == aNode.getIndex() && theType.equals(aNode.getType())){
                return aNode;
            }
        }
        return null;
    }

    
    public TreeObjectNode getNodeByIndexAndIdentifier(int anIndex, String theIdentifier){
        // Any type matches here, so when several nodes share this index and identifier, the one
        // found first in breadth-first order is returned.
        Enumeration e = itsRootApplication.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (aNode.getIndex() == anIndex && aNode.getIdentifier().equals(theIdentifier)){
                return aNode;
            }
        }
        return null;
    }

    
    /**
     * This method is used to get a TreeObjectNode with the specified 
     * identifier, index and type. The type IOCHANNEL matches both
     * INIOCHANNEL and OUTIOCHANNEL.
     * @param theIndex
     * @param theIdentifier
     * @param theType
     * @return 
     */
    public TreeObjectNode getNodeByIndexAndIdentifierAndType(int theIndex, String theIdentifier, String theType){
        TreeObjectNode aNode;
        // IOCHANNEL is an alias: the input variant is tried first, and the output variant only
        // when no input channel matches.
        if (theType.equals("IOCHANNEL")){
            aNode = getNode(theIndex, theIdentifier, "INIOCHANNEL");
            if (aNode == null) aNode = getNode(theIndex, theIdentifier, "OUTIOCHANNEL");
            return aNode;
        }
        return getNode(theIndex, theIdentifier, theType);
    }

    
    private TreeObjectNode getNode(int anIndex, String theIdentifier, String theType){
        // All three keys must match exactly here; the alias handling lives only in the public
        // caller.
        Enumeration e = itsRootApplication.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (aNode.getIndex() == anIndex && 
                    aNode.getIdentifier().equals(theIdentifier) &&
                    theType.equals(aNode.getType())){
                return aNode;
            }
        }
        return null;
    }
    
    

    /**
     * Returns the index of a DrawableObject that belongs to a TreeObjectNode
     * and has specified positions on the APPLICATION-GUI-PANEL = topPanelBounds  on the scalefactor 1
     * Call this method with a Scaled Mouse-Pos
     *
     * @param aSourceTON the TON
     * @param sourceGPX the X toGuiPanelBounds position
     * @param sourceGPY the Y toGuiPanelBounds position
     * @return the index of the DrawableObject, or the number of DrawableObjects if none matches
     */
    public int getDONumberByTONAndPos(TreeObjectNode aSourceTON, int sourceGPX, int sourceGPY) {
        // The position must equal the object's stored X and Y exactly. When nothing matches, the
        // loop has counted every object, so the result equals the list size. With three objects
        // and no hit it returns 3, one past the last valid index.
        int aDOIndex = 0;
        List<DrawableObject> anDOList = aSourceTON.getDrawableObjects();

        for (DrawableObject aDObject : anDOList) {
            if (sourceGPX == aDObject.getXPos() && sourceGPY == aDObject.getYPos()) {
                return aDOIndex;
            } else {
                aDOIndex += 1;
            }
        }
        return aDOIndex;
    }


    
    public int getDONumberByTONAndPBConnectionIndex(TreeObjectNode aTON, int aPBConnectionIndex){
        // When no object is connected to that connection index, the method also returns 0, the
        // same value as a match on the first object, so the result alone does not tell the two
        // cases apart.
        int aDOIndex = 0;
        List<DrawableObject> anDOList = aTON.getDrawableObjects();

        for (DrawableObject aDObject : anDOList){
            if (aDObject.isConnectedToPBConnection(aPBConnectionIndex)){
                return aDOIndex;
            } else {
                aDOIndex += 1;
            }
        }
        return 0;
    }
    
    
    public TreeObjectNode getNodeByIdentifier(TreeObjectNode theParentNode, String theIdentifier, String theType){
        // Searches the whole subtree breadth-first but skips theParentNode itself, and goes
        // through specialEquals, so the type APPLICATION matches any of the four application
        // kinds.
        Enumeration e = theParentNode.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (!aNode.equals(theParentNode)){
                if (aNode.getIdentifier().equals(theIdentifier) && specialEquals(aNode, theType)){
                    return aNode;
                }
            }
        }
        return null;
    }

        
    public TreeObjectNode getNodeInParent(TreeObjectNode theParentNode, String theIdentifier, String theType){
        // Looks only at direct children, visible or not; addNodeByIdentifier uses it as its
        // duplicate check.
        Enumeration<? extends TreeObjectNode> e = theParentNode.getChildren();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = e.nextElement();
            if (aNode.getIdentifier().equals(theIdentifier) && specialEquals(aNode, theType)){
                return aNode;
            }
        }
        return null;
    }
    
    
    public void hideNodesFromTree(TreeObjectNode theParentNode){
        // Clears both visibility flags on direct children only, and deeper nodes keep theirs. No
        // tree event is fired, so the view changes only after the next structure event.
        Enumeration<? extends TreeObjectNode> e = theParentNode.getChildren();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = e.nextElement();
            aNode.setVisibleInFilter(false);
            aNode.setVisibleInTree(false);
        }
    }
    
    
    
    
    private boolean hasSameParent(TreeObjectNode theParentNode, TreeObjectNode theNode){
        TreeObjectNode aParent;
        if (theNode.getType().endsWith("APPLICATION")){
            aParent = theNode.getRealParentApplication();
        } else {
            aParent = theNode.getParentApplication();
        }
        
        if (aParent == null || theParentNode == null){
            return false;
        } else return aParent.getIndex() == theParentNode.getIndex();
    }
    
        
    private boolean specialEquals(TreeObjectNode theNode, String theType){
        // APPLICATION works as a group name covering the four application types; a node whose type
        // is literally APPLICATION does not match it.
        switch (theType){
            case  "APPLICATION":
                return theNode.getType().equals("MAINAPPLICATION") || 
                       theNode.getType().equals("SCRIPTAPPLICATION") ||
                       theNode.getType().equals("SUBAPPLICATION") || 
                       theNode.getType().equals("SUBSCRIPTAPPLICATION");                
            default:
                // Other node types are compared directly
                return theNode.getType().equals(theType); 
        }
    }
    
    
    public TreeObjectNode addNodeByIdentifier(TreeObjectNode theParentNode, TreeObjectNode theChildNode){
        // If a child with the same identifier and type is already under the parent, nothing is
        // inserted and that existing node is returned. Otherwise the new child is attached, its
        // parent's application is marked modified, and observers are told. The final lookup
        // returns whichever node now holds that identifier and type, which is the new child after
        // an insert.
        TreeObjectNode aTON = getNodeInParent(theParentNode, theChildNode.getIdentifier(), theChildNode.getType());
        
        if (aTON == null){
            theParentNode.add(theChildNode);
            theChildNode.setParent(theParentNode);
            // Mark the parent application as modified
            theParentNode.getParentApplication().setModified(true);
            // Connection lines only raise event 50, with no structure event. Other nodes fire a
            // structure change first and then event 22, so observers see the tree already updated.
            if (theChildNode instanceof ConnectionLineNode){
                notifyNodeObservers(50, theChildNode);
            } else {
                this.fireTreeStructureChanged(theChildNode);
                notifyNodeObservers(22, theChildNode);
            }
        }
        return getNodeInParent(theParentNode, theChildNode.getIdentifier(), theChildNode.getType());
    }
    
    
    
    public void removeNode(TreeObjectNode theNode){
        // The node's DO connections and drawable objects are cleared before it is detached from
        // its parent.
        theNode.removeDOConnections();
        theNode.removeAllDrawableObjects();
        TreeObjectNode anApplication = (TreeObjectNode) theNode.getParent();
        if (anApplication != null){
            anApplication.remove(theNode);
            // Removing an application that sits inside another application makes the parent
            // current, so the modified flag set below lands on that parent.
            if (theNode instanceof ApplicationNode && anApplication instanceof ApplicationNode){
                openApplication(anApplication);
            }
        }
        getCurrentApplication().setModified(true);
        // The structure event comes before event 21, and both are skipped while notifications are
        // stopped, though the modified flag above is still set.
        fireTreeStructureChanged(theNode);
        notifyNodeObservers(21, theNode);
    }
    
    public void setNodeAsModified(TreeObjectNode theNode){
        // Sends event 23 only; the node's own modified flag is not changed here, unlike in
        // setCurrentApplicationAsModified.
        INSTANCE.notifyNodeObservers(23, theNode);
    }
    

/**
 * ********************************************************************
 * SELECTED-NODES-METHODS
 *********************************************************************
 */
    public List<TreeObjectNode> getSelectedNodes(){
        // Returns the live list, not a copy, so changes made through it reach observers only with
        // a later notification.
        return itsSelectedNodes;
    }
    
    public TreeObjectNode getFirstSelectedNode(){
        if (!itsSelectedNodes.isEmpty()) return itsSelectedNodes.get(0);
        return null;
    }

    public void clearSelectedNodes(){
        itsSelectedNodes.clear();
        // Event 40 is sent even if the selection was already empty.
        notifyNodeObservers(40);
    }

    public void addToSelectedNodes(TreeObjectNode theNode){
        // A node that is already selected leaves the list unchanged and sends no event.
        if (!itsSelectedNodes.contains(theNode)){
            itsSelectedNodes.add(theNode);
            notifyNodeObservers(20);
        }
    }

    public void setAsSelectedNodes(TreeObjectNode theNode){
        // Replaces the whole selection with one node and always sends event 20.
        itsSelectedNodes.clear();
        itsSelectedNodes.add(theNode);
        notifyNodeObservers(20);
    }
    
    
    public void addToSelectedNodes(List<TreeObjectNode> theNodes){
        for (TreeObjectNode aNode : theNodes){
            if (!itsSelectedNodes.contains(aNode)){
                itsSelectedNodes.add(aNode);
            }
        }
        // Sends event 20 once after the loop, even when every node was already selected or the
        // list was empty.
        notifyNodeObservers(20);
    }
    
    
/**
 * CURRENT-APPLICATION METHODS
 */
    
    /**
     * Open a specified application
     * @param theOpenedApplication 
     */
   public void openApplication(TreeObjectNode theOpenedApplication) {
      // Only nodes whose type ends in APPLICATION become current; for any other node, nothing
      // changes and no event is sent.
      if (theOpenedApplication.getType().endsWith("APPLICATION")) {
         itsCurrentApplication = theOpenedApplication;
         notifyNodeObservers(10, theOpenedApplication);
      }
   }

   public void reloadApplication(TreeObjectNode theSelectedNode){
       // Same check and state change as openApplication, but sends event 14 instead of 10, so
       // observers can tell a reload from an open.
       if (theSelectedNode.getType().endsWith("APPLICATION")){
           itsCurrentApplication = theSelectedNode;
           notifyNodeObservers(14, theSelectedNode);
       }
   }

   
    
/**
 * APPLICATION-NODE METHODS
 */
    
    /**
     * Marks the CurrentApplication as modified and notifies the observers.
     */
    public void setCurrentApplicationAsModified(){
        // The flag is checked before setModified, so while notifications are stopped, the
        // application is not even marked modified.
        if (itsStopNotify) {return;}
        getCurrentApplication().setModified(true);
        notifyNodeObservers(13, getCurrentApplication());
    }

    public boolean isCurrentApplicationModified(){
        return getCurrentApplication().isModified();
    }


    
   public void setCurrentApplicationAsUpdated() {
        // Only notifies with event 12; no flag on the application changes.
        notifyNodeObservers(12, getCurrentApplication());
   }
    
    
    
    public void updateScriptForCurrentApplication(String theScript){
        // The script is stored without any event, so observers learn of it only from a later
        // notification.
        ApplicationNode anApp = (ApplicationNode) getCurrentApplication();
        anApp.setScript(theScript);
    }
    

    
    
    public ApplicationNode getCurrentApplication() {
        // Falls back to the root lazily and stores it, so a later setRoot does not move the
        // current application. After clearModel, both fields are null and the result is null.
        if (itsCurrentApplication == null) {
            itsCurrentApplication = itsRootApplication;
        } 
        return (ApplicationNode) itsCurrentApplication;
    }

    public boolean isCurrentApplicationRoot(){
        // Goes through getCurrentApplication, which may set the current application to the root as
        // a side effect.
        return getCurrentApplication().equals(itsRootApplication);
    }

    
    public void addToCurrentApplicationHeight(int theAmount) {
        // Size changes here send no event; setApplicationImageWidth and setApplicationImageHeight
        // are the variants that notify.
        ApplicationNode anApp = getCurrentApplication();
        anApp.addToHeight(theAmount);
    }

    public void addToCurrentApplicationWidth(int theAmount) {
        ApplicationNode anApp = getCurrentApplication();
        anApp.addToWidth(theAmount);
    }
    

    
    /**
     * For resizement above Minimum Size
    */
    public void setApplicationImageWidth(int theWidth) {
        // Widths below the minimum in WMultraBase are ignored without an event. With a minimum of
        // 400, a request for 350 leaves the last allowed width in place.
        if (theWidth >= WMultraBase.itsMinCenterPanelWidth) {
            ApplicationNode anApp = getCurrentApplication();
            anApp.setWidth(theWidth);
            notifyNodeObservers(11);
        }
    }



    public void setApplicationImageHeight(int theHeight) {
        // Same rule for height, sending the same event code 11.
        if (theHeight >= WMultraBase.itsMinCenterPanelHeight) {
            ApplicationNode anApp = getCurrentApplication();
            anApp.setHeight(theHeight);
            notifyNodeObservers(11);
        }
    }



    
    @Override
    public String toString(){
        // Lists only application nodes, breadth-first. The first line holds each node's toString
        // followed by a comma and space, the last one included; the second line holds the class of
        // each such node, joined with no separator. An empty model gives the empty string.
        if (itsRootApplication == null){return "";}
        
        StringBuilder aString = new StringBuilder();
        StringBuilder anIDString = new StringBuilder();
        Enumeration e = itsRootApplication.breadthFirstEnumeration();
        TreeObjectNode aNode;
        while (e.hasMoreElements()){
            aNode = (TreeObjectNode) e.nextElement();
            if (aNode instanceof ApplicationNode){
                aString.append(aNode.toString()).append(", ");
                anIDString.append(aNode.getClass());
            }
        }
        return aString.toString()+"\n"+anIDString.toString();
    }
}
