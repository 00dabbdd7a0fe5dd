package se.ixtetia.wmultra.ixtetia_views;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

/**
 * Public interface for DialogFinished handlers
 */
public interface DialogFinishedObserver {

// <editor-fold defaultstate="collapsed" desc="implements">
	/**
	 * This is called when the user has pressed OK in a dialog. The observer
	 * must implement this to perform the specified operation.
	 * @param theNode The node that are operated on
	 * @param theName The new name of the node
	 * @param theText The new comment
	 */
	public void dialogFinished(TreeObjectNode theNode, String theName,
			String theText);
// </editor-fold>
}
