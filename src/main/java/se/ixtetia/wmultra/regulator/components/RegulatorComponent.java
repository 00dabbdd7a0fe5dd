/*
 * Model behind one regulator control: it pairs an optional Swing JComponent with an optional
 * RegulatorNode and sits in a parent/child tree. Enabling, grid visibility and drawing recurse
 * from a component into its children, so calling them on a root covers the whole subtree.
 * Selection is kept in a field and pushed to the widget when the widget is a toggle button. A
 * numeric value is parsed from text.
 */
package se.ixtetia.wmultra.regulator.components;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JToggleButton;

import se.ixtetia.wmultra.regulator.nodes.RegulatorNode;

public class RegulatorComponent {
    public int itsX = 0;
    public int itsY = 0;

    private JComponent itsJComponent;
    private RegulatorComponent itsParentComponent;
    private List<RegulatorComponent> itsChildrenComponents = new ArrayList<>();
    /**
     * Each dependency is a list of strings stored as given; this class does not interpret them.
     */
    private List<List<String>> itsDependencies = new ArrayList<>();

    private RegulatorNode itsNode;
    private String itsComponent = null;
    private String itsType = null;
    private String itsId = null;
    private boolean isSelected = false;

    private String itsChannelIdentifier;
    private String itsNodeIdentifier;

    private double itsValue;

    public RegulatorComponent(String theComponent, String theType,
                              String theId) {
        this.itsComponent = theComponent;
        this.itsType = theType;
        this.itsId = theId;
    }

    public void addDependency(List<String> theDependency) {
        itsDependencies.add(theDependency);
    }

    public List<List<String>> getDependenies() {
        return itsDependencies;
    }

    public void setJComponent(JComponent theJComponent) {
        this.itsJComponent = theJComponent;
    }

    public JComponent getJComponent() {
        return itsJComponent;
    }

    public RegulatorComponent getParentComponent() {
        return itsParentComponent;
    }

    public void setParentComponent(RegulatorComponent theParentComponent) {
        this.itsParentComponent = theParentComponent;
    }

    public List<RegulatorComponent> getChildrenComponents() {
        return itsChildrenComponents;
    }

    /**
     * The child's parent is not set here; callers link both directions themselves.
     */
    public void addChildrenComponent(
            RegulatorComponent theChildrenComponent) {
        itsChildrenComponents.add(theChildrenComponent);
    }

    public void setNode(RegulatorNode theNode) {
        this.itsNode = theNode;
    }

    public RegulatorNode getNode() {
        return itsNode;
    }

    public String getComponent() {
        return itsComponent;
    }

    public String getType() {
        return itsType;
    }

    public String getId() {
        return itsId;
    }

    /**
     * Requires setNode to have been called, because the identifier is read from the node.
     */
    public String getNodeIdentifier() {
        return itsNode.getIdentifier();
    }

    public void setChannelIdentifier(String theIdentifier) {
        this.itsChannelIdentifier = theIdentifier;
    }

    public String getChannelIdentifier() {
        return itsChannelIdentifier;
    }

    public boolean isSelected() {
        return isSelected;
    }

    /**
     * Delegates to the widget, so setJComponent must have been called first.
     */
    public boolean isEnabled() {
        return itsJComponent.isEnabled();
    }

    public void setSelected(boolean theSelected) {
        this.isSelected = theSelected;

        // Only toggle buttons get the checked state pushed to them; for other widgets only the
        // field changes.
        if (itsJComponent instanceof JToggleButton) {
            ((AbstractButton) itsJComponent).setSelected(this.isSelected);
        }
    }

    public void setEnabled(boolean isEnabled) {
        // The null check lets a grouping component with no widget still pass the state on to its
        // children.
        if (itsJComponent != null) {
            itsJComponent.setEnabled(isEnabled);
        }

        for (RegulatorComponent aRegulatorComponent : itsChildrenComponents) {
            aRegulatorComponent.setEnabled(isEnabled);
        }
    }

    public void updateVisibilityInGrid() {
        if (itsNode != null && itsJComponent != null) {
            // A node is shown only when the component is selected and its widget is enabled. For
            // example, a component that is selected but disabled hides its node.
            itsNode.setVisibleInGraph(isSelected && itsJComponent.isEnabled());
        }

        // Children are updated even when this component has no node or widget.
        for (RegulatorComponent aRegulatorComponent : itsChildrenComponents) {
            aRegulatorComponent.updateVisibilityInGrid();
        }
    }

    public void draw(Graphics2D theGraphics2D) {
        if (itsNode != null) {
            itsNode.draw(theGraphics2D);
        }

        for (RegulatorComponent aRegulatorComponent : itsChildrenComponents) {
            aRegulatorComponent.draw(theGraphics2D);
        }
    }

    @Override
    public String toString() {
        return itsComponent + ":" + itsType + ":" + itsId;
    }

    /**
     * Text that Double.parseDouble rejects, such as "abc" or null, leaves the previous value. Text
     * such as "12.5" stores 12.5.
     */
    public void setValue(String theValue) {
        try {
            this.itsValue = Double.parseDouble(theValue);
        } catch (Exception e) {
            //ignored
        }
    }

    public double getValue() {
        return itsValue;
    }
}
