/*
 * Represents one I/O channel in the node tree. updateNodeFromPB pulls the channel record and its
 * display definition from ParameterBankIO by index, and routes them through updateNodeWithJSONData
 * and updateShowResWithJSONData. updateNodeWithJSONData copies whichever keys are present and
 * calls update, which rebuilds the dialog parameters from the parent. It then calls updateHint,
 * which labels the channel with its parent path. Within this class, the display fields (type,
 * decimals, scientific, base, digits, list) are filled only by the second query.
 */
package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.ParameterBankIO;

public class IOChannelNode extends TreeObjectNode {

	/**
	 * The display settings default to 0, except itsShowResType, which starts at 1, until a
	 * SHOWRESDEF record overwrites them.
	 */
	private int itsMOAllowed = 0;
	private int itsMODuration = 0;
	private int itsShowResType = 1;
	private int itsDecimals = 0;
	private int itsScientific = 0;
	private int itsBase = 0;
	private int itsDigits = 0;
	private String itsList = "";
	private int itsParentIOUnitIndex;

	/**
	 * Filled from the nested NAME object in the channel JSON, and null until such data arrives.
	 */
	private String itsNODE;
	private String itsMENU;

	public IOChannelNode(String theType) {
		super(theType);
	}

	public String getHint() {
		// A channel named Temp with show-result value 21.5 and unit C gives "Temp 21.5 C".
		return itsName + " " + getShowResValue() + " " + itsUnit;
	}

	public String getSortString() {
		// Joins type, index and name with " - ", for example "IOCHANNEL - 4 - Temp" when getType()
		// returns IOCHANNEL.
		return getType() + " - " + getIndex() + " - " + itsName;
	}

	public final void update() {
		super.update();
		setupDialogParams(getParent());
	}

	public void setupDialogParams(final TreeObjectNode theParent) {
		TreeObjectNode aParent = getParent();
		// Under an IONODE the node list holds every sibling index, for example "i:4,node:[3;4;5]".
		// Otherwise it holds only this node's own index, as in "i:4,node:[4]".
		if (aParent instanceof IONODE) {
			String anIndexList = ((IONODE) aParent).getIndexList();
			setDialogParams("i:" + getIndex() + ",node:[" + anIndexList + "]");
		}
		else {
			setDialogParams("i:" + getIndex() + ",node:[" + getIndex() + "]");
		}
    }

	public final String getNODE() {
		return itsNODE;
	}

	public final void setNODE(String theNODE) {
		itsNODE = theNODE;
	}

	public final String getMENU() {
		return itsMENU;
	}

	public final void setMENU(String theMENU) {
		itsMENU = theMENU;
	}

	public void setParentIOUnitIndex(int theParentIOUnitIndex) {
		itsParentIOUnitIndex = theParentIOUnitIndex;
	}

	public int getParentIOUnitIndex() {
		return itsParentIOUnitIndex;
	}

	public final void updateNodeFromPB() {
		// First query: the channel record selected by this node's index. The listed fields become
		// the keys read by updateNodeWithJSONData.
		JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB("IOCHANNEL{i="+getIndex()+";Name;Unit;ParentIOUnit;Identifier;Direction;MOAllowed;MODuration;MOActive;}");
		JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("IOCHANNEL");
		Iterator<?> iterator = anAppArray.iterator();
		// Only the first record is applied, and an empty array changes nothing.
		if (iterator.hasNext()) {
			JSONObject aAppObj = (JSONObject) iterator.next();
			updateNodeWithJSONData(aAppObj);
		}

		// Second query: the display definition whose parent index equals this channel's index. Its
		// result goes to updateShowResWithJSONData.
		aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB("SHOWRESDEF{*ParentType=7;*ParentIndex="+getIndex()+";Type;Decimals;Scientific;Base;Digits;List;}");
		anAppArray = (JSONArray) aJSONNodeResult.get("SHOWRESDEF");
		iterator = anAppArray.iterator();
		if (iterator.hasNext()) {
			JSONObject aAppObj = (JSONObject) iterator.next();
			updateShowResWithJSONData(aAppObj);
		}
	}

	/**
	 * Expects all six keys. A missing numeric key makes intValue throw a NullPointerException, and
	 * a missing List sets the list to null.
	 */
	private void updateShowResWithJSONData(JSONObject theJSONObject) {
		Number aShowResType = (Number) theJSONObject.get("Type");
		setShowResType(aShowResType.intValue());
		Number aDecimals = (Number) theJSONObject.get("Decimals");
		setDecimals(aDecimals.intValue());
		Number aScientific = (Number) theJSONObject.get("Scientific");
		setScientific(aScientific.intValue());
		Number aBase = (Number) theJSONObject.get("Base");
		setBase(aBase.intValue());
		Number aDigits = (Number) theJSONObject.get("Digits");
		setDigits(aDigits.intValue());
		String aList = (String) theJSONObject.get("List");
		setList(aList);
	}

	private void updateHint() {
		TreeObjectNode aParent = getParent();
		if (aParent != null) {
			// For an IONODE that has its own parent, the hint spans three levels, for example
			// "Unit A - Group B - Temp", and the grandparent is cast to IOUnitNode. Otherwise the
			// hint is "parent - name". A node without a parent gets no hint.
			if (aParent instanceof IONODE && aParent.getParent() != null) {
				setHint(((IOUnitNode)aParent.getParent()).getName() + " - " + aParent.getName() + " - " + getName());
			} else {
				setHint(aParent.getName() + " - " + getName());
			}
		}
	}

	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		if (theJSONObject.containsKey("i")) {
			Number anIndex = (Number) theJSONObject.get("i");
			setIndex(anIndex.intValue());
		}
		if (theJSONObject.containsKey("Name")) {
			String aName = (String) theJSONObject.get("Name");
			setName(aName.replace("\"", ""));
		}
		if (theJSONObject.containsKey("Unit")) {
			String aUnit = (String) theJSONObject.get("Unit");
			setUnit(aUnit);
		}
		if (theJSONObject.containsKey("ParentIOUnit")) {
			Number aParentIndex = (Number) theJSONObject.get("ParentIOUnit");
			setParentIOUnitIndex(aParentIndex.intValue());
		}
		if (theJSONObject.containsKey("Value")) {
			setValue(checkDoubleValue(theJSONObject.get("Value")));
		}
		if (theJSONObject.containsKey("ShowResValue")) {
			String aShowResValue = (String) theJSONObject.get("ShowResValue");
			setShowResValue(aShowResValue);
		}
		if (theJSONObject.containsKey("Identifier")) {
			String aIdentifier = (String) theJSONObject.get("Identifier");
			setIdentifier(aIdentifier);
		}

		if (theJSONObject.get("NAME") != null) {
			JSONObject aNAME = (JSONObject) theJSONObject.get("NAME");
			if (aNAME.get("NODE") != null) {
				setNODE((String) aNAME.get("NODE"));
			}
			if (aNAME.get("MENU") != null) {
				setMENU((String) aNAME.get("MENU"));
			}
		}

		if (theJSONObject.containsKey("MOAllowed")) {
			Number aNumber = (Number) theJSONObject.get("MOAllowed");
			setMOAllowed(aNumber.intValue());
		}
		if (theJSONObject.containsKey("MODuration")) {
			Number aNumber = (Number) theJSONObject.get("MODuration");
			setMODuration(aNumber.intValue());
		}
		if (theJSONObject.containsKey("MOActive")) {
			Number aNumber = (Number) theJSONObject.get("MOActive");
			// Only the number 1 counts as active; 0, 2 or any other value sets it to false.
			setMOActive(aNumber.intValue() == 1);
		}
		// updateHint runs after the fields above, so the hint uses the newly set name.
		update();
		updateHint();
	}

	public int getMOAllowed() {
		return itsMOAllowed;
	}

	public void setMOAllowed(int theMOAllowed) {
		itsMOAllowed = theMOAllowed;
	}

	public int getMODuration() {
		return itsMODuration;
	}

	public void setMODuration(int theMODuration) {
		itsMODuration = theMODuration;
	}

	public int getShowResType() {
		return itsShowResType;
	}

	public void setShowResType(int theShowResType) {
		itsShowResType = theShowResType;
	}

	public int getDecimals() {
		return itsDecimals;
	}

	public void setDecimals(int theDecimals) {
		itsDecimals = theDecimals;
	}

	public int getScientific() {
		return itsScientific;
	}

	public void setScientific(int theScientific) {
		itsScientific = theScientific;
	}

	public int getBase() {
		return itsBase;
	}

	public void setBase(int theBase) {
		itsBase = theBase;
	}

	public int getDigits() {
		return itsDigits;
	}

	public void setDigits(int theDigits) {
		itsDigits = theDigits;
	}

	public String getList() {
		return itsList;
	}

	public void setList(String theList) {
		itsList = theList;
	}
}
