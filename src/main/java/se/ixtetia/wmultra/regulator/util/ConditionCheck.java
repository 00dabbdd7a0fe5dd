package se.ixtetia.wmultra.regulator.util;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.regulator.components.RegulatorComponent;

/**
 * Evaluates condition arrays against the selection state of a component tree.
 */
public enum ConditionCheck {

	INSTANCE;

	/**
	 * Check if condition is met.
	 * @param theRootComponent - component from where to start search
	 * @param theConditions - array of conditions to search for
	 * @return - true if conditions are met, else false
	 */
	public boolean checkConditions(final RegulatorComponent theRootComponent,
			final JSONArray theConditions) {
		// The outer array is an OR of groups, and each group is an AND of condition objects. An
		// empty outer array gives false, and an empty group counts as met.
		Iterator anIterator = theConditions.iterator();
		boolean isAllConditionsMet = true;
		boolean isTotalConditionsMet = false;
		while (anIterator.hasNext()) {
			JSONArray aConditionArray = (JSONArray)anIterator.next();
			Iterator aConditionIterator = aConditionArray.iterator();
			while (aConditionIterator.hasNext()) {
				JSONObject aCondition = (JSONObject)aConditionIterator.next();
				isAllConditionsMet = isAllConditionsMet && getCondition(theRootComponent, aCondition);
			}
			if (isAllConditionsMet) {
				isTotalConditionsMet = true;
			}
			// Reset so the next group starts fresh.
			isAllConditionsMet = true;
		}
		return isTotalConditionsMet;
	}

	/**
	 * Get condition from json object.
	 * @param theRootComponent - component where to search
	 * @param theCondition - json object mapping component ids to expected state (TRUE or FALSE)
	 * @return - true if all entries are met, else false
	 */
	private boolean getCondition(final RegulatorComponent theRootComponent, final JSONObject theCondition) {
		boolean aTmpCondition = true;
		// First get all keys in json object
		Set<String> aKeySet = theCondition.keySet();
		for (String aKey : aKeySet) {
			// Every key in one object must be met. An empty object counts as met.
			aTmpCondition = aTmpCondition && checkCondition(theRootComponent, aKey,	(Boolean)theCondition.get(aKey));
		}
		return aTmpCondition;
	}

	/**
	 * Check if the condition is met or not.
	 * @param theRegulatorComponent - component to be checked
	 * @param theKey - key to be checked for
	 * @param theCondition - if given key exists and is met for given condition
	 * @return - true if condition is met, else false
	 */
	private boolean checkCondition(final RegulatorComponent theRegulatorComponent, final String theKey, final boolean theCondition) {
		boolean isConditionMet = false;
		// Searches the whole subtree below the given component, not only its direct children, and
		// the root itself is never matched.
		List<RegulatorComponent> aChildrenList = theRegulatorComponent.getChildrenComponents();
		for (RegulatorComponent aRegulatorComponent : aChildrenList) {
			if ((aRegulatorComponent.getId() != null)
					&& (aRegulatorComponent.getId().equals(theKey))) {
				// A component counts as on only when it is both selected and enabled.
				boolean aJoinedCondition = aRegulatorComponent.isSelected()
						&& aRegulatorComponent.isEnabled();
				if (theCondition) {
					isConditionMet = (theCondition && aJoinedCondition);
				} else {
					// A FALSE entry is met when the component is not selected or not enabled. An
					// id found nowhere in the subtree is never met, not even for FALSE.
					isConditionMet = (!theCondition && !aJoinedCondition);
				}
			}
			isConditionMet = (isConditionMet || checkCondition(aRegulatorComponent, theKey, theCondition));
		}
		return isConditionMet;
	}

}
