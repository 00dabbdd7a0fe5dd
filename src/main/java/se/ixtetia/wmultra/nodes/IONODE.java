/*
 * Groups IO channels and exposes their indices as a semicolon-separated list, which feeds both its
 * own dialog parameters and those of its child channels.
 */
package se.ixtetia.wmultra.nodes;

import java.util.Enumeration;

public class IONODE extends TreeObjectNode {

	public IONODE(String theType) {
		super(theType);
		setName("IO NODE");
	}
	
	@Override
    public String getSortString() {
        return ""+getIndex()+" - "+itsName;
    }
	
	@Override
	public final void update() {
		super.update();
		// Null is passed because the parameters come only from the children.
		setupDialogParams(null);
	}

	@Override
	public void setupDialogParams(TreeObjectNode theParent) {

		String anIndexString = getIndexList();
		setDialogParams("i:["+anIndexString+"]");
	}

	public String getIndexList() {
		Enumeration anEnum = getChildren();
		StringBuilder aTmpIndexString = new StringBuilder();
		while(anEnum.hasMoreElements()) {
			TreeObjectNode aTreeObject = (TreeObjectNode) anEnum.nextElement();
			aTmpIndexString.append(aTreeObject.getIndex()).append(";");
		}
		// Without this check, substring(0, -1) would throw when there are no children.
		if(aTmpIndexString.length()==0) {
			return "";
		}
		// Drops the trailing separator, e.g. children 3 and 5 give "3;5".
		return aTmpIndexString.substring(0, aTmpIndexString.length()-1);
	}

}
