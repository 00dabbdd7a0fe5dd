package se.ixtetia.wmultra.regulator.components;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import se.ixtetia.wmultra.regulator.RegulatorController;

public class RegulatorAction extends AbstractAction implements ItemListener {
	private RegulatorComponent itsRegulatorComponent;
	private RegulatorController itsController;

	/**
	 * Constructor.
	 * @param theText Text for the action.
	 * @param theController Controller notified when the action occurs.
	 */
	public RegulatorAction(String theText, RegulatorController theController) {
		super(theText);
		putValue(SHORT_DESCRIPTION, "Tooltip");
		itsController = theController;
	}

	public void setRegulatorComponent(RegulatorComponent theRegulatorComponent) {
		itsRegulatorComponent = theRegulatorComponent;
	}

	/**
	 * Invoked when the action occurs.
	 *
	 * @param theEvent the event to be processed.
	 */
	@Override
	public void actionPerformed(ActionEvent theEvent) {
		// The event source must be a JComponent, or this cast throws. setRegulatorComponent must
		// have been called before any event arrives.
		JComponent aJComponent = (JComponent)theEvent.getSource();
		if( aJComponent instanceof JToggleButton ) {
			// The selected state is copied before the controller is told, so the controller reads
			// the button's new state. Sources that are not toggle buttons are ignored.
			itsRegulatorComponent.setSelected(((JToggleButton)aJComponent).isSelected());
			itsController.actionPerformed(itsRegulatorComponent);
		}
	}

	/**
	 * Invoked when an item has been selected or deselected by the user.
	 * The code written for this method performs the operations
	 * that need to occur when an item is selected (or deselected).
	 *
	 * @param theEvent the event to be processed.
	 */
	@Override
	public void itemStateChanged(ItemEvent theEvent) {
		// This only mirrors the selection and never notifies the controller. Controller updates
		// come only from actionPerformed.
		JComponent aJComponent = (JComponent)theEvent.getSource();
		if( aJComponent instanceof JToggleButton )
			itsRegulatorComponent.setSelected(((JToggleButton)aJComponent).isSelected());
	}
}
