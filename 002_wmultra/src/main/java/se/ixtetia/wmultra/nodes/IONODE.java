package se.ixtetia.wmultra.nodes;

import java.util.Enumeration;

/**
 * Grouping node whose dialog parameters list all of its children's indices.
 */
public class IONODE extends TreeObjectNode {

	public IONODE(String theType) {
		super(theType);
	}

	public String getSortString() {
		return getIndex() + " - " + itsName;
	}

	public final void update() {
		super.update();
		setupDialogParams(null);
	}

	public void setupDialogParams(final TreeObjectNode theParent) {
		String anIndexString = getIndexList();
		setDialogParams("i:[" + anIndexString + "]");
	}

	/**
	 * Children 3 and 5 give "3;5". No children give an empty string; otherwise the last character is
	 * dropped to remove the trailing separator.
	 */
	public String getIndexList() {
		Enumeration<? extends TreeObjectNode> anEnum = getChildren();
		TreeObjectNode aTreeObject;
		StringBuilder aTmpIndexString = new StringBuilder();
		while (anEnum.hasMoreElements()) {
			aTreeObject = anEnum.nextElement();
			aTmpIndexString.append(aTreeObject.getIndex()).append(";");
		}
		return aTmpIndexString.length() == 0 ? "" : aTmpIndexString.substring(0, aTmpIndexString.length() - 1);
	}
}
