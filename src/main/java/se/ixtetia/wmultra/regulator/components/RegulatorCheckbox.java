/*
 * Checkbox that is also a node in a tree of regulators, keeping a parent link, a child list, and
 * component and type strings fixed at construction.
 */
package se.ixtetia.wmultra.regulator.components;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;

public class RegulatorCheckbox extends JCheckBox implements Regulator {
	private Regulator itsParentComponent;
	private List<Regulator> itsChildrenComponents = new ArrayList<>();
	private String itsComponent = null;
	private String itsType = null;

	public RegulatorCheckbox(String theComponent, String theType, String theText) {
		super(theText);
		itsComponent = theComponent;
		itsType = theType;
	}

	@Override
	public Regulator getParentComponent() {
		return itsParentComponent;
	}

	@Override
	public void setParentComponent(Regulator theParentComponent) {
		itsParentComponent = theParentComponent;
	}

	/**
	 * Returns the live list, so callers that change it change this node's children.
	 */
	@Override
	public List<Regulator> getChildrenComponents() {
		return itsChildrenComponents;
	}

	/**
	 * Only appends: the child's parent is not set here, and duplicates are kept.
	 */
	@Override
	public void addChildrenComponent(Regulator theChildrenComponent) {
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
