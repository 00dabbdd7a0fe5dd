/*
 * Check box that is also a node in a tree of Regulator controls. It keeps a parent link, a child
 * list, and the component and type strings given at construction.
 */
package se.ixtetia.wmultra.regulator.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

/**
 * The isSelected method required by Regulator is the one inherited from JCheckBox.
 */
public class RegulatorCheckbox extends JCheckBox implements Regulator {
    private Regulator itsParentComponent;
    private final List<Regulator> itsChildrenComponents = new ArrayList<>();

    private String itsComponent = null;
    private String itsType = null;

    public RegulatorCheckbox(String theComponent, String theType, String theText) {
        super(theText);
        this.itsComponent = theComponent;
        this.itsType = theType;
    }

    @Override
    public Regulator getParentComponent() {
        return itsParentComponent;
    }

    @Override
    public void setParentComponent(Regulator theParentComponent) {
        this.itsParentComponent = theParentComponent;
    }

    @Override
    public List<Regulator> getChildrenComponents() {
        return itsChildrenComponents;
    }

    @Override
    public void addChildrenComponent(Regulator theChildrenComponent) {
        // The child's parent is not set here; callers link it separately through
        // setParentComponent.
        itsChildrenComponents.add(theChildrenComponent);
    }

    @Override
    public String getComponent() {
        return itsComponent;
    }

    @Override
    public String getType() {
        return itsType;
    }
}
