/*
 * Mouse events sent to the controller; ONE and THREE mean buttons 1 and 3.
 */
package se.ixtetia.wmultra.ui.grid;

enum MouseAction {
	DOUBLECLICK,
	PRESSED_ONE,
	PRESSED_THREE,
	RELEASED_ONE,
	RELEASED_THREE,
	MOVED,
	DRAGGED
}
