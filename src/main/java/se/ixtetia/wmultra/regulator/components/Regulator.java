/*
 * Contract for a control in a parent/child tree that carries component and type strings and
 * reports whether it is selected.
 */
package se.ixtetia.wmultra.regulator.components;

import java.util.List;

public interface Regulator {
    public Regulator getParentComponent();

    public void setParentComponent(Regulator theParentComponent);

    public List<Regulator> getChildrenComponents();

    public void addChildrenComponent(Regulator theChildrenComponent);

    public String getComponent();

    public String getType();

    public boolean isSelected();
}
