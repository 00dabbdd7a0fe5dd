package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.drawableobjects.Application;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * Factory for creating application
 * 
 */
public class ApplicationFactory extends AbstractObjectFactory {

  /**
   * Add DrawableObject to the specified TreeNode
   * 
   * @param aNode 
   */
  @Override
  public void addDrawableObject(TreeObjectNode aNode) {
    // This overload neither sets graph visibility nor calls updateNodeFromPB, unlike the
    // two-argument version.
    DrawableObject anObject = createDrawableObject(aNode.getType());
    aNode.addObject(anObject);
    aNode.update();
  }

  /**
   * Add DrawableObject to the specified TreeNode
   * 
   * @param aNode
   * @param shouldMarkAsSelected 
   */
  @Override
  public void addDrawableObject(TreeObjectNode aNode, boolean shouldMarkAsSelected) {
    DrawableObject anObject = createDrawableObject(aNode.getType());
    anObject.setVisibleInGraph(true);
    aNode.addObject(anObject);
    // updateNodeFromPB runs before update(). The single-argument overload skips it.
    aNode.updateNodeFromPB();
    aNode.update();
    // The object is always added to the selection. The flag only controls whether
    // markSelectedAsSelected is called.
    aNode.addObjectToSelected(anObject);
    if (shouldMarkAsSelected)
      aNode.markSelectedAsSelected();
  }

  /**
   * Factory to create a ObjectTreeNode
   * 
   * @param theNodeType
   * @return A TreeObjectNode
   */
  @Override
  public TreeObjectNode createNodeByIdentifier(String theNodeType) {
    // The empty identifier is ignored, because every application node is built the same way.
    return createNodeByIdentifier(theNodeType, "");
  }
  
  /**
   * Factory to create a ObjectTreeNode
   * 
   * @param theNodeType
   * @param theIndex
   * @return A TreeObjectNode
   */
  @Override
  public TreeObjectNode createNodeByIndex(String theNodeType, int theIndex) {
    // theIndex is not used. Every node type yields an ApplicationNode with the same icon.
    TreeObjectNode aTreeNode;
    aTreeNode = new ApplicationNode(theNodeType);
    aTreeNode.setSmallIcon(IconLoader.loadImageIcon("application.png"));
    aTreeNode.setVisibleInTree(true);
    return aTreeNode;
  }


  /**
   * Factory to create a ObjectTreeNode
   * 
   * @param theNodeType
   * @param theIdentifier
   * @return A TreeObjectNode
   */
  @Override
  public TreeObjectNode createNodeByIdentifier(String theNodeType, String theIdentifier) {
    TreeObjectNode aTreeNode;
    aTreeNode = new ApplicationNode(theNodeType);
    aTreeNode.setSmallIcon(IconLoader.loadImageIcon("application.png"));
    aTreeNode.setVisibleInTree(true);
    return aTreeNode;
  }

  /**
   * The node type string is passed unchanged to the Application constructor.
   */
  private DrawableObject createDrawableObject(String theType) {
    return new Application(theType);
  }

}
