/*
 * Keyboard handler for the grid that acts only while the grid is enabled and the user is logged
 * in. It copies the Ctrl state into the controller and, on delete, removes the selected drawable
 * objects unless the selection holds an application, then returns the controller to idle.
 */
package se.ixtetia.wmultra.ui.grid;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.ParameterBankIO;

class GridKeyListener implements KeyListener {

	private final GridController gridController;

	public GridKeyListener(GridController gridController) {
		this.gridController = gridController;
	}

	@Override
	public void keyTyped(final KeyEvent e) {
	}

	@Override
	public void keyPressed(final KeyEvent e) {
		if (gridController.isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {

			// Updated on both press and release, so the flag follows the key.
			gridController.isCtrlDown = e.isControlDown();

			// delete key
			if (e.getKeyChar() == 127) {
				// One application node in the selection cancels the whole delete.
				List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
				// can't delete applications
				for (TreeObjectNode aNode : aSelectedNodes) {
					if (aNode instanceof ApplicationNode) {
						return;
					}
				}

				if (gridController.okToDeleteDOs()) {
					// The application is marked modified only when something was deleted, but the
					// state goes back to idle whenever deletion was allowed.
					if(gridController.deleteSelectedDOs())
						ObjectModel.INSTANCE.setCurrentApplicationAsModified();
					gridController.setCurrentState(State.IDLE_STATE);
				}
			}
		}
	}

	@Override
	public void keyReleased(final KeyEvent e) {
		if (gridController.isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
			gridController.isCtrlDown = e.isControlDown();
		}
	}
}
