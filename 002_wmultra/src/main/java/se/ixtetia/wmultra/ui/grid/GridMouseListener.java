/*
 * Turns Swing mouse events into MouseAction values for the controller's handleAction, but only
 * while the grid is enabled and the user is logged in. It also keeps the controller's
 * isDraggingOutside flag and, through isReady, the tooltip dismiss delay.
 */
package se.ixtetia.wmultra.ui.grid;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.ToolTipManager;

import se.ixtetia.wmultra.util.ParameterBankIO;

class GridMouseListener extends MouseAdapter {
	private final GridController gridController;

	public GridMouseListener(GridController gridController) {
		this.gridController = gridController;
	}

	@Override
	public void mousePressed(final MouseEvent e) {
		if (gridController.isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
			// Gives the panel keyboard focus on every press.
			gridController.gridPanel.requestFocus();
			switch (e.getButton()) {
				case MouseEvent.BUTTON1 ->{
					// Only the first click of a press is forwarded; a double click is reported on
					// release instead.
					if (e.getClickCount() == 1) {
						gridController.handleAction(MouseAction.PRESSED_ONE, e);
					}
				}
				case MouseEvent.BUTTON3 -> {
					gridController.handleAction(MouseAction.PRESSED_THREE, e);
				}
			}
		}

	}

	@Override
	public void mouseReleased(final MouseEvent e) {
		// These resets run before the enabled and login check, so they happen on every release.
		gridController.gridPanel.setCursor(Cursor.getDefaultCursor());
		gridController.isDraggingOutside = false;
		if (gridController.isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {

			switch (e.getButton()) {
				case MouseEvent.BUTTON1 -> {
					// A click count of 0 or 1 gives RELEASED_ONE and 2 gives DOUBLECLICK; higher
					// counts send neither.
					if (e.getClickCount() <= 1) {
						gridController.handleAction(MouseAction.RELEASED_ONE, e);
					}
					if (e.getClickCount() == 2) {
						gridController.handleAction(MouseAction.DOUBLECLICK, e);
					}
				}
				case MouseEvent.BUTTON3 -> {
					gridController.handleAction(MouseAction.RELEASED_THREE, e);
				}
			}
		}
	}


	@Override
	public void mouseEntered(final MouseEvent e) {
		gridController.isDraggingOutside = false;
	}

	@Override
	public void mouseExited(final MouseEvent e) {

		// Leaving the panel marks an outside drag only while an object is being moved.
		if (gridController.currentState == State.MOVING_OBJECT_STATE)
			gridController.isDraggingOutside = true;
	}

	@Override
	public void mouseMoved(final MouseEvent e) {
		// hide tooltips while moving, restore the dismiss delay after a second
		ToolTipManager.sharedInstance().setDismissDelay(0);
		// isReady allows one timer at a time. Each move sets the delay to 0, and 1000 ms after the
		// first move the delay returns to 100000 ms and the flag is re-armed.
		if(gridController.isReady) {
			gridController.isReady = false;
			// A daemon timer that cancels itself after its single run, so its thread ends.
			final Timer tooltipTimer = new Timer("TooltipTimer", true);
			tooltipTimer.schedule(new TimerTask() {

				@Override
				public void run() {
					ToolTipManager.sharedInstance().setDismissDelay(100000);
					gridController.isReady = true;
					tooltipTimer.cancel();
				}
			}, 1000);
		}

		// Tooltip handling above runs even when the grid is disabled.
		if (gridController.isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
			gridController.handleAction(MouseAction.MOVED, e);
		}
	}

	@Override
	public void mouseDragged(final MouseEvent e) {
		if (gridController.isGridEnabled && ParameterBankIO.INSTANCE.isLoggedIn()) {
			gridController.handleAction(MouseAction.DRAGGED, e);
		}
	}
}
