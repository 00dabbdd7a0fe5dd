/*
 * Evaluates JSON condition sets against a tree of regulator components. checkConditions treats the
 * outer array as alternatives and returns true if every condition object in at least one inner
 * array holds. Each condition object maps component ids to booleans, and each entry is tested by a
 * recursive search below the root for a component with that id.
 */
package se.ixtetia.wmultra.regulator.util;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.regulator.components.RegulatorComponent;

public enum ConditionCheck {
	
	INSTANCE;
	
	/**
	 * An empty outer array yields false, while an empty inner array counts as met.
	 */
	public boolean checkConditions(final RegulatorComponent theRootComponent, final JSONArray theConditions) {
		final Iterator<?> anIterator = theConditions.iterator();
		
		boolean isAllConditionsMet = true;
		boolean isTotalConditionsMet = false;
		
		while (anIterator.hasNext()) {
			final JSONArray aConditionArray = (JSONArray) anIterator.next();
			final Iterator<?> aConditionIterator = aConditionArray.iterator();
			
			while (aConditionIterator.hasNext()) {
				final JSONObject aCondition = (JSONObject) aConditionIterator.next();
				isAllConditionsMet = isAllConditionsMet && getCondition(theRootComponent, aCondition);
			}
			
			if (isAllConditionsMet) {
				isTotalConditionsMet = true;
			}
			
			// Reset so each inner array is judged on its own.
			isAllConditionsMet = true;
		}
		
		return isTotalConditionsMet;
	}
	
	private boolean getCondition(final RegulatorComponent theRootComponent, final JSONObject theCondition) {
		boolean aTmpCondition = true;
		final Set<?> aKeySet = theCondition.keySet();
		
		for (final Object aKey : aKeySet) {
			aTmpCondition = aTmpCondition
					&& checkCondition(theRootComponent, (String) aKey, (Boolean) theCondition.get((String) aKey));
		}
		
		return aTmpCondition;
	}
	
	/**
	 * An id absent from the tree gives false whatever the expected value.
	 */
	private boolean checkCondition(final RegulatorComponent theRegulatorComponent, final String theKey, final boolean theCondition) {
		boolean isConditionMet = false;
		final List<RegulatorComponent> aChildrenList = theRegulatorComponent.getChildrenComponents();
		
		for (final RegulatorComponent aRegulatorComponent : aChildrenList) {
			
			if ((aRegulatorComponent.getId() != null) && aRegulatorComponent.getId().equals(theKey)) {
				final boolean aJoinedCondition = aRegulatorComponent.isSelected() && aRegulatorComponent.isEnabled();
				if (theCondition)  { 
					isConditionMet = theCondition && aJoinedCondition;
				} else {
					// For example, {"A": false} passes when A is selected but disabled, since only
					// selected and enabled together count as true.
					isConditionMet = !theCondition && !aJoinedCondition;
				}
			}
			
			isConditionMet = isConditionMet || checkCondition(aRegulatorComponent, theKey, theCondition);
		}
		
		return isConditionMet;
	}
}
