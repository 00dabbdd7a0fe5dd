package se.ixtetia.wmultra.ui.grid;

/*
 * Actions:
 * IDLE - PRESS
 * -> Deselect all
 * -> Select object
 * -> State = OBJECT_SELECTED
 * 
 * PRESS -> DRAGGED
 * -> State = DRAGGING
 * -> Move all selected objects
 * 
 * PRESS
 * -> cursor == point
 */
enum State {
	/**
	 * Interaction mode of the grid. A confirmed delete always resets it to IDLE_STATE.
	 */
	IDLE_STATE,
    OBJECT_SELECTED_STATE,
    DRAWING_CONNECTION_STATE,
    DRAWING_SELECTIONBOX_STATE,
    MOVING_OBJECT_STATE,
	RESIZING_OBJECT_STATE
}
