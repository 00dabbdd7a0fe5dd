package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Tree node for an alarm group; its sort prefix places it ahead of alarms.
 */
public class AlarmGroupNode extends TreeObjectNode {

    /**
     * Constructor
     * @param theType
     */

    public AlarmGroupNode ( String theType ) {
        super ( theType );
    } // constructor

    // ---------------------------------------------------------------------
    // Returns a string used to sort the tree nodes
    // eg. 30 - ALARMGROUP1
    // ---------------------------------------------------------------------

    public String getSortString() {
        // "30 - " sorts before the "40 - " used by alarms, so ALARMGROUP1 gives "30 -
        // ALARMGROUP1".
        return "30 - " + itsName; // alarm group
    } // getSortString

    // ---------------------------------------------------------------------
    // Update overridden method
    // ---------------------------------------------------------------------

    public final void update() {
        super.update ();
        // Runs after the base update so the dialog parameters are built from the fields just set.
        setupDialogParams ( getParent() );  
    } // update

    // ---------------------------------------------------------------------
    // Update objects' contents from Parameterbank info when Parameterbank has
    // been updated
    // ---------------------------------------------------------------------

    public final void updateNodeFromPB() {
        // Get the information from the PB
        JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB ("ALARMGROUP{i=" + getIndex() + ";Name;AppIndex;Value;Identifier;}");
        //anAppArray will have ONE item in this case
        JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("ALARMGROUP");
        // The reply must hold an ALARMGROUP array. Only its first entry is used, and an empty
        // array leaves the node unchanged.
        Iterator<?> iterator = anAppArray.iterator();
        if (iterator.hasNext()) {
            updateNodeWithJSONData ( (JSONObject) iterator.next() );
        }
    } // updateNodeFromPB

    // -------------------------------------------------------------------------------------
    // Updates Alarm group with one JSONObject
    // -------------------------------------------------------------------------------------		
    public final void updateNodeWithJSONData ( final JSONObject theJSONObject ) {
        // i can be checked against itsIndex to verify 
        if ( theJSONObject.containsKey ("i")) {
            // Cast to Number so either a Long or a Double is accepted; intValue drops any
            // fraction.
            Number anIndex = (Number) theJSONObject.get( "i" );
            setIndex(anIndex.intValue());
        }
        if ( theJSONObject.containsKey ("Name")) {
            String aName = (String) theJSONObject.get( "Name" );
            // All quote characters are removed, so a name sent as "PUMP" with its quotes becomes
            // PUMP. Keys missing from the object keep their previous values.
            aName = aName.replace("\"","");
            setName (aName);
        }
        if ( theJSONObject.containsKey ("AppIndex")) {
            Number anAppIndex = (Number)theJSONObject.get( "AppIndex" );
            setAppIndex(anAppIndex.intValue());
        }
        if ( theJSONObject.containsKey ("Value")) {
            setValue(checkDoubleValue(theJSONObject.get( "Value" )));
        }
        if ( theJSONObject.containsKey ("Identifier")) {
            String aIdentifier = (String)theJSONObject.get( "Identifier" );
            setIdentifier (aIdentifier);
        }

        // Now we know an element has new contents
        update();
    } // updateNodeWithJSONData

} // class AlarmGroupNode
