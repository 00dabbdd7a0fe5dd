package se.ixtetia.wmultra.ixtetia_views;

/**
 *
 * Public interface for ButtonPressedSubject
 */
public interface ButtonPressedSubject {


// <editor-fold defaultstate="collapsed" desc="implements">
	/**
	 * Registers an observer that wants to be notified of changes.
	 * @param theObserver The observer to be registered.
	 */
	public void registerButtonPressedObserver(ButtonPressedObserver theObserver);


	/**
	 * Removes the specified observer.
	 * @param theObserver The observer to be removed.
	 */
	public void removeButtonPressedObserver(ButtonPressedObserver theObserver);


	/**
	 * Notifies a changed value to all current observers.
	 * @param theButtonId The id of the button that is pressend.
	 */
	public void notifyButtonPressedObservers(int theButtonId);
// </editor-fold>
}
