/*
 * Models one IO channel in the node tree. updateNodeFromPB queries the parameter bank for the
 * channel with this node's index and parses the reply as JSON. It passes the first entry to
 * updateNodeWithJSONData, which copies whichever keys are present and then refreshes the dialog
 * parameters and the hint. Both refreshes depend on the parent. Under an IONODE, the dialog
 * parameters list every sibling index, and the hint includes the grandparent unit's name.
 */
package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class IOChannelNode extends TreeObjectNode {

	private String itsNODE;
	private String itsMENU;

	public IOChannelNode(String theType) {
		super(theType);
		setName("New IOChannel");	
	}
	
	@Override
    public String getSortString() {
        // Orders channels by type first, then index, then name, each part joined with " - ".
        return ""+getType()+" - "+getIndex()+" - "+itsName;
    }
	
	@Override
	public final void update() {
		super.update();
		// Dialog parameters embed the index, so they are rebuilt after every base update.
		setupDialogParams((TreeObjectNode) getParent());
	}
	
	@Override
	public void setupDialogParams(TreeObjectNode theParent) {

		// The argument is not consulted; the parent is read from getParent().
		TreeObjectNode aParent = (TreeObjectNode) getParent();
		if(aParent instanceof IONODE) {
			String anIndexList = ((IONODE) aParent).getIndexList();
			// For example, index 3 under an IONODE whose children have indices 3 and 5 gives
			// "i:3,node:[3;5]".
			setDialogParams("i:"+getIndex()+",node:["+anIndexList+"]");
		} else {
			// Without an IONODE parent, the node list holds only this channel, e.g.
			// "i:3,node:[3]".
			setDialogParams("i:"+getIndex()+",node:["+getIndex()+"]");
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

	@Override
	public final void updateNodeFromPB() {

		// The query names the fields to fetch for the channel whose i equals this node's current
		// index.
		String aResult = ParameterBankIO.INSTANCE.getDataFromPB("IOCHANNEL{i="+getIndex()+";ParentIOUnit;Identifier;Name;Direction;}");
        JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("IOCHANNEL");
        
        // Only the first returned channel is used
        Iterator<JSONObject> iterator = anAppArray.iterator();
        // An empty array leaves the node unchanged.
        if (iterator.hasNext()) {
            JSONObject anJSONObject = iterator.next();
            updateNodeWithJSONData(anJSONObject);
        }		
	}
	
	private void updateHint() {
		TreeObjectNode aParent = (TreeObjectNode) getParent();
		if(aParent!=null) {
			if(aParent instanceof IONODE && aParent.getParent()!=null) {
				// The grandparent is cast to IOUnitNode, giving a three-part hint of unit, IO node
				// and channel names; the cast throws if the grandparent is another type.
				this.setHint(((IOUnitNode) aParent.getParent()).getName()+" - "+aParent.getName()+" - "+getName());
			} else {
				// Any other parent, or an IONODE with no parent of its own, gives a two-part hint.
				this.setHint(aParent.getName()+" - "+getName());
			}
		}
	}

	@Override
	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		// Every key is optional, and an absent key keeps the current value.
		if (theJSONObject.containsKey("i")) {
			Number anIndex = (Number) theJSONObject.get("i");
	        setIndex(anIndex.intValue());
		}
		if (theJSONObject.containsKey("Name")) {
			String aName = (String) theJSONObject.get("Name");
	        // Embedded double quotes are stripped, so a Name of "\"Pump\"" becomes Pump.
	        setName(aName.replace("\"", ""));
		}
		if (theJSONObject.containsKey("ParentIOUnit")) {
			Number aParentIndex = (Number) theJSONObject.get("ParentIOUnit");
	        setParentIndex(aParentIndex.intValue());
		}
		if (theJSONObject.containsKey("Value")) {
			Number aValue = (Number) theJSONObject.get("Value");
	        setValue(aValue.doubleValue());
		}
		if (theJSONObject.containsKey("ShowResValue")) {
			String aShowResValue = (String) theJSONObject.get("ShowResValue");
	        setShowResValue(aShowResValue);
		}
		if (theJSONObject.containsKey("Identifier")) {
			String aIdentifier = (String) theJSONObject.get("Identifier");
	        setIdentifier(aIdentifier);
		}
			
		// NAME is a nested object carrying NODE and MENU strings; each is copied only when
		// non-null.
		if(theJSONObject.get("NAME")!=null) {
			JSONObject aNAME = (JSONObject) theJSONObject.get("NAME");
			if(aNAME.get("NODE")!=null) {
				setNODE((String) aNAME.get("NODE"));
			}
			if(aNAME.get("MENU")!=null) {
				setMENU((String) aNAME.get("MENU"));
			}
		}	
		// update() runs first, so the dialog parameters use the new index; updateHint then builds
		// from the new name.
		update();
		updateHint();
	}
}
