/*
 * Swing action and item listener that copy a toggle button's state into a RegulatorComponent.
 * Clicks also notify the RegulatorController, while item changes only update the component.
 * setRegulatorComponent must be called before either event arrives.
 */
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
    private final RegulatorController itsController;

    public RegulatorAction(String theText, RegulatorController theController) {
        super(theText);
        this.putValue("ShortDescription", "");
        this.itsController = theController;
    }

    /**
     * Both handlers use this component without a null check, so it must be set before any event
     * arrives.
     */
    public void setRegulatorComponent(RegulatorComponent theRegulatorComponent) {
        this.itsRegulatorComponent = theRegulatorComponent;
    }

    @Override
    public void actionPerformed(ActionEvent theEvent) {
        final JComponent aJComponent = (JComponent) theEvent.getSource();

        // Events from sources other than toggle buttons change nothing.
        if (aJComponent instanceof JToggleButton) {
            itsRegulatorComponent.setSelected(
                    ((JToggleButton) aJComponent).isSelected());

            // The selection is stored first, so the controller sees the new state.
            itsController.actionPerformed(itsRegulatorComponent);
        }
    }

    @Override
    public void itemStateChanged(ItemEvent theEvent) {
        final JComponent aJComponent = (JComponent) theEvent.getSource();

        if (aJComponent instanceof JToggleButton) {
            itsRegulatorComponent.setSelected(
                    ((JToggleButton) aJComponent).isSelected());
        }
    }
}
