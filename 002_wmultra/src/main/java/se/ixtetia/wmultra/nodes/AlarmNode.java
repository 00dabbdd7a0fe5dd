package se.ixtetia.wmultra.nodes;

import java.util.Iterator;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.drawableobjects.Alarm;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Alarmnode is used to instantiate Alarm Elements
 */

public class AlarmNode extends TreeObjectNode {
    /**
     * Stays 0 until a ParentChn value arrives; sent as ParentChn in the dialog parameters.
     */
    private int itsChannelIndex;

    /**
         * Constructor
         * @param theType
         */

    public AlarmNode(String theType) {
        super(theType);
    } // constructor

    // ---------------------------------------------------------------------
    // Returns a string which can be used to sort our TreeNodes into ascending alphabetical
    // order eg.
    // 40 - ALARM1
    // ---------------------------------------------------------------------
    public String getSortString() {
        // "40 - " sorts alarms after alarm groups ("30 - "), so ALARM1 gives "40 - ALARM1".
        return "40 - " + itsName; // alarm
    } // getSortString

    // ---------------------------------------------------------------------
    // Set channel index
    // ---------------------------------------------------------------------

    public final void setChannelIndex(int theChannelIndex) {
        itsChannelIndex = theChannelIndex;
    } // setChannelIndex

    // ---------------------------------------------------------------------
    // Get channel index
    // ---------------------------------------------------------------------

    public final int getChannelIndex() {
        return itsChannelIndex;
    } // getChannelIndex

    // ---------------------------------------------------------------------
    // Notify the alarms that a connection was made
    // ---------------------------------------------------------------------

    public void connectionMade() {
        // Unlike connectionRemoved, every alarm is notified whichever application it sits under.
        for (DrawableObject drawableObject : itsDrawableObjects) {
            // Every drawable held here must be an Alarm, otherwise the cast throws
            // ClassCastException.
            Alarm anAlarm = (Alarm) drawableObject;
            anAlarm.connectionMade();
        } // for each drawable
    } // connectionMade

    // ---------------------------------------------------------------------
    // Notify the alarms that a connection was removed
    // ---------------------------------------------------------------------

    public final void connectionRemoved() {
        // The root application test is repeated for each drawable. Under the root application no
        // alarm is told of the removal.
        for (DrawableObject drawableObject : itsDrawableObjects) {
            // Alarms under the root application are left untouched
            if (!getParentApplication().getType().equals("ROOTAPPLICATION")) {
                Alarm anAlarm = (Alarm) drawableObject;
                anAlarm.connectionRemoved();
            } // if
        } // for each drawable
    } // connectionRemoved

    // ---------------------------------------------------------------------
    // Add new drawable
    // ---------------------------------------------------------------------

    public void addObject(DrawableObject theDrawableObject) {
        // Alarms under the root application get no input points
        if (getParentApplication().getType().equals("ROOTAPPLICATION")) {
            // Input points are stripped before the alarm joins the node, so alarms under the root
            // application never keep any.
            final Alarm anAlarm = (Alarm) theDrawableObject;
            anAlarm.removeAllInputPoints();
        } //if root

        super.addObject(theDrawableObject);
    } // addObject

    // ---------------------------------------------------------------------
    // Update overridden method
    // ---------------------------------------------------------------------
    public final void update() {
        super.update();

        // Called after the base update so the parameters reflect the fields just set.
        setupDialogParams(getParent());
    } // update

    // ---------------------------------------------------------------------
    // Setup Dialog parameters (name index etc)
    // ---------------------------------------------------------------------

    public void setupDialogParams(TreeObjectNode theParent) {
        // Nothing is set up while there isn't a parent available yet.
        if (theParent != null) {
            final int aParentIndex = theParent.getIndex();
            // AppIndex here is the parent's index, not the stored AppIndex. For example, index 3,
            // parent index 1, channel 2 and name ALARM3 give
            // "i:3,AppIndex:1,ParentChn:2,Name:ALARM3".
            setDialogParams("i:" + getIndex() + ",AppIndex:" + aParentIndex + ",ParentChn:" + itsChannelIndex + ",Name:" + getName());
        } //if theParent
    } // setupDialogParams

    // ---------------------------------------------------------------------
    // Update objects' contents from Parameterbank info when Parameterbank has
    // been updated
    // ---------------------------------------------------------------------
    public void updateNodeFromPB() {
        // Get the information from the PB
        final JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB(
                "ALARM{i=" + getIndex() + ";Name;AppIndex;ParentChn;Value;Identifier;}");
        //anAppArray will have ONE item in this case
        final JSONArray anAppArray = (JSONArray) aJSONNodeResult.get("ALARM");
        // The reply must hold an ALARM array. Only the first entry is used, and an empty array
        // skips the update.
        Iterator<?> iterator = anAppArray.iterator();
        if (iterator.hasNext()) {
            updateNodeWithJSONData ( (JSONObject) iterator.next() );
        }

        // The parent is re-read as well, even when the array was empty. This is skipped for a node
        // with no parent.
        if (getParent() != null)
            getParent().updateNodeFromPB();
    } // updateNodeFromPB

    // -------------------------------------------------------------------------------------
    // Updates the alarm with one JSONObject
    // -------------------------------------------------------------------------------------		
    public void updateNodeWithJSONData ( final JSONObject theJSONObject ) {
        // i can be checked against itsIndex to verify 
        if ( theJSONObject.containsKey ("i")) {
            Number anIndex = (Number) theJSONObject.get( "i" );
            // Cast to Number so either a Long or a Double is accepted; intValue drops any
            // fraction.
            setIndex(anIndex.intValue());
        }
        if ( theJSONObject.containsKey ("Name")) {
            String aName = (String) theJSONObject.get( "Name" );
            // All quote characters are removed from the name. Keys absent from the object leave
            // their fields unchanged.
            aName = aName.replace("\"","");
            setName (aName);
        }
        if ( theJSONObject.containsKey ("AppIndex")) {
            Number anAppIndex = (Number)theJSONObject.get( "AppIndex" );
            setAppIndex(anAppIndex.intValue());
        }
        if ( theJSONObject.containsKey ("ParentChn")) {
            Number aChannelIndexIndex = (Number)theJSONObject.get( "ParentChn" );
            setChannelIndex(aChannelIndexIndex.intValue());
        }
        if ( theJSONObject.containsKey ("Value")) {
            setValue(checkDoubleValue(theJSONObject.get( "Value" )));
        }
        if ( theJSONObject.containsKey ("Identifier")) {
            String aIdentifier = (String)theJSONObject.get( "Identifier" );
            setIdentifier (aIdentifier);
        }

        // Now we know an element has new contents
        update ();
    } // updateNodeWithJSONData
} // class AlarmNode
