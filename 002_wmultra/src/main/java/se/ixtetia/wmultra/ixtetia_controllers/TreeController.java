/*
 * Singleton wrapper around a ResourceTree, whose constructor builds and loads the tree the first
 * time the enum constant is used. It forwards enabling, scroll save and restore, and single-node
 * selection to the tree. As an observer it reloads the tree on a positive button code and, for
 * node events, either refreshes the tree or shows the current application or the selected nodes
 * from ObjectModel.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.ResourceTree;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * This is the Resource Tree View controller.
 *
 * All of the resource tree specific code runs in this class.
 *
 */
public enum TreeController implements NodeSelectedObserver, ButtonPressedObserver {

  INSTANCE;

  private ResourceTree itsResourceTree;

  TreeController() {
    init();
  }

  /**
   * Replaces the tree each time it is called, so getResourceTreeScrollPane afterwards returns the
   * new tree's pane.
   */
  public void init() {
    itsResourceTree = new ResourceTree();
    itsResourceTree.init();

    itsResourceTree.refreshTree(false);
  }

  /**
   * Gets the resource tree view pane.
   *
   * @return The resource tree view pane.
   */
  public JPanel getResourceTreeScrollPane() {
    return itsResourceTree.getResourcePane();
  }

  public void setEnabled(boolean isEnabled) {
    itsResourceTree.setEnabled(isEnabled);
  }

  @Override
  public final void buttonPressed(int theButtonPressed) {
    // Zero or negative button codes are ignored.
    if (theButtonPressed > 0) {
      refreshTree();
    }
  }

  /**
   * Refreshes the resource tree.
   */
  public void refreshTree() {
    itsResourceTree.refreshTree(true);
  }

  public void saveTreeScrollPosition() {
    itsResourceTree.saveScrollPosition();
  }

  public void restoreScrollPosition() {
    itsResourceTree.restoreScrollPosition();
  }

  /**
   * Wraps the node in a one-element list because showNode takes a list.
   */
  public void selectNode(TreeObjectNode theNode) {
    List<TreeObjectNode> aNodeList = new ArrayList<>();
    aNodeList.add(theNode);
    itsResourceTree.showNode(aNodeList);
  }

  @Override
  public final void nodeEvent(int theEventType, TreeObjectNode theNode) {
    // The lock check uses ObjectModel's first selected node rather than theNode, and a locked
    // ApplicationNode stops every event code.
    TreeObjectNode aNode = ObjectModel.INSTANCE.getFirstSelectedNode();
    if (aNode instanceof ApplicationNode && aNode.isLocked()) {
      // Don't do anything in any case if an application is edited
      return;
    }
    switch (theEventType) {
      // Codes 10, 14 and 21 show the current application, 20 and 22 show the selected nodes, 13
      // and 18 refresh the tree, and any other code is ignored.
      case 10:
      case 14:
          {
              List<TreeObjectNode> aNodeList = new ArrayList<>();
              aNodeList.add(ObjectModel.INSTANCE.getCurrentApplication());
              itsResourceTree.showNode(aNodeList);
          }
        break;
      case 13:
        itsResourceTree.refreshTree(false);
        break;
      case 18:
        itsResourceTree.refreshTree(false);
        break;
      case 20:
        itsResourceTree.showNode(ObjectModel.INSTANCE.getSelectedNodes());
        break;
      case 21:
        {
          List<TreeObjectNode> aNodeList = new ArrayList<>();
          aNodeList.add(ObjectModel.INSTANCE.getCurrentApplication());
          itsResourceTree.showNode(aNodeList);
        }
        break;
      case 22:
        itsResourceTree.showNode(ObjectModel.INSTANCE.getSelectedNodes());
        break;
      case 40:
        // Show the default nodes selected
        itsResourceTree.showNode(null);
        break;
      default:
        break;
    }
  }

}
