/*
 * Registered NodeSelectedObserver instances receive one of the codes below, grouped as application
 * events in the 10s, node events in the 20s and further kinds at 30, 40 and 50.
 */
package se.ixtetia.wmultra.ixtetia_views;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

public interface NodeSelectedSubject
{
  public static final int APPLICATION_OPENED   = 10;
  public static final int APPLICATION_RESIZED  = 11;
  public static final int APPLICATION_UPDATED  = 12;
  public static final int APPLICATION_MODIFIED = 13;
  public static final int APPLICATION_RELOADED = 14;
  public static final int MODEL_CLEARED        = 18;

  public static final int NODE_SELECTED        = 20;
  public static final int NODE_DELETED         = 21;
  public static final int NODE_ADDED           = 22;
  public static final int NODE_MODIFIED        = 23;
  public static final int DRAWABLE_OBJECT_DELETED = 30;
  public static final int SELECTED_NODES_CLEARED = 40;
  public static final int CONNECTION_LINE_ADDED = 50;

  void registerNodeSelectedObserver(NodeSelectedObserver o);

  void removeNodeSelectedObserver(NodeSelectedObserver o);

  /**
   * Overload for events that name no particular node.
   */
  void notifyNodeObservers(int theEventType);

  void notifyNodeObservers(int theEventType, TreeObjectNode theNode);
}
