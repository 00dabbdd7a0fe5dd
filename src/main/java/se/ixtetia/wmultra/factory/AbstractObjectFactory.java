package se.ixtetia.wmultra.factory;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Abstract class to define requirements for factory objects
 * 
 */
abstract public class AbstractObjectFactory {

  /**
   * Abstract method createNodeByIdentifier
   * 
   * Each factory should implement a method to create a treenode from a node type
   * 
   * @param theNodeType
   * @return A TreeObjectNode
   */
  public abstract TreeObjectNode createNodeByIdentifier(String theNodeType);

  /**
   * Abstract method createNodeByIndex
   * 
   * Each factory should implement a method to create a treenode from a node type and an index
   * 
   * @param theNodeType
   * @param theIndex
   * @return A TreeObjectNode
   */
  public abstract TreeObjectNode createNodeByIndex(String theNodeType, int theIndex);

  /**
   * Abstract method createNodeByIdentifier
   * 
   * Each factory should implement a method to create a treenode from a node type and a string identifier
   * 
   * @param theNodeType
   * @param theIdentifier
   * @return A TreeObjectNode
   */
  public abstract TreeObjectNode createNodeByIdentifier(String theNodeType, String theIdentifier);

  /**
   * Abstract method addDrawableObject
   * 
   * Each factory should implement a method to add a DrawableObject into the TreeNode
   * 
   * @param theTreeNode
   */
  public abstract void addDrawableObject(TreeObjectNode theTreeNode);

 /**
  * Abstract method addDrawableObject
  * 
  * Each factory should implement a method to add a DrawableObject into the TreeNode, 
  * and mark it as selected
  * 
  * @param theTreeNode
  * @param shouldMarkAsSelected 
  */
  public abstract void addDrawableObject(TreeObjectNode theTreeNode, boolean shouldMarkAsSelected);
}
