/*
 * Callback receiving a NodeSelectedSubject event code and the node involved.
 */
package se.ixtetia.wmultra.ixtetia_views;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

public interface NodeSelectedObserver
{
  public void nodeEvent(int theEvent, TreeObjectNode theNode);
}
