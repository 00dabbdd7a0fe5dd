/*
 * Polls the ParameterBank in the background and copies live values into nodes already in
 * ObjectModel for the current application; it never adds nodes. run ticks every 500 ms and adds
 * each tick to a counter. When the counter passes the interval while polling is enabled, or when
 * an update was forced, it resets the counter and runs updateAll. updateAll queries each resource
 * type, matches the returned entries to model nodes by identifier, then notifies observers once
 * with REFRESH_GUI.
 */
package se.ixtetia.wmultra.util;

import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;

public class ResourcePoller implements Runnable {

    private static final Logger LOGGER = Logger.getLogger("global");
    /**
     * In milliseconds, compared against the 500 ms ticks summed in itsAcumulatedSleep.
     */
    private final int itsUpdateInterval;
    private volatile boolean itsForceUpdate = false;
    /**
     * Static, so setPollingEnabled switches polling for every ResourcePoller at once. Forced
     * updates ignore it.
     */
    private static volatile boolean isPollingEnabled = true;
    private int itsAcumulatedSleep = 0;

    public ResourcePoller(int theUpdateInterval) {
        itsUpdateInterval = theUpdateInterval;
    }

    /**
     * May be called from another thread, which is why the flag is volatile. The next tick
     * refreshes even if polling is disabled.
     */
    public final void setForceUpdate() {
        itsForceUpdate = true;
    }

    public static void setPollingEnabled(boolean theShouldPoll) {
        isPollingEnabled = theShouldPoll;
    }

    @Override
    public final void run() {
        while (true) {
            try {

                Thread.sleep(500);

                itsAcumulatedSleep += 500;

                if (itsForceUpdate) {
                    // A forced update first waits another 1100 ms before refreshing.
                    Thread.sleep(1100);
                }
                // The comparison is strict. With an interval of 2000, the refresh runs on the
                // fifth tick (2500 ms), not the fourth (2000 ms).
                if ((itsAcumulatedSleep > itsUpdateInterval && isPollingEnabled) || itsForceUpdate) {
                    itsForceUpdate = false;
                    itsAcumulatedSleep = 0;
                    updateAll();
                }

            } catch (InterruptedException e) {
                // Restores the interrupt flag and ends the loop. An interrupt is the only way run
                // returns.
                Thread.currentThread().interrupt();
                return;
            }
            catch (Exception e) {
                // Any other failure is logged, and polling continues on the next tick.
                LOGGER.log(Level.WARNING, "ResourcePoller.run, Error in updateAll", e);
            }
        }
    }

    private void updateAll() {
        ApplicationNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();

        // Each query is filtered by the current application's index. The CHANNEL query includes
        // nested ALARM and LOGVALUE lists.
        updateResource(aCurrentApplication, "CHANNEL", ParameterBankIO.INSTANCE.getDataFromPB("CHANNEL{i>0;AppIndex=" + aCurrentApplication.getIndex() + ";Identifier;Type;Value;ShowResValue;ALARM{i>0;}LOGVALUE{i>0;}}"));

        // IO channel values are fetched only while the current application has index 1.
        if (aCurrentApplication.getIndex() == 1) {
            String aResult = ParameterBankIO.INSTANCE.getDataFromPB("IOCHANNEL{i>0;Identifier;Direction;ShowResValue;}");
            updateResource(aCurrentApplication, "IOCHANNEL", aResult);
        }

        updateResource(aCurrentApplication, "ALARM", ParameterBankIO.INSTANCE.getDataFromPB("ALARM{i>0;AppIndex=" + aCurrentApplication.getIndex() + ";Identifier;Value;}"));
        updateResource(aCurrentApplication, "ALARMGROUP", ParameterBankIO.INSTANCE.getDataFromPB("ALARMGROUP{i>0;AppIndex=" + aCurrentApplication.getIndex() + ";Identifier;Value;}"));
        updateResource(aCurrentApplication, "APPLICATION", ParameterBankIO.INSTANCE.getDataFromPB("APPLICATION{i;Name;ParentApp=" + aCurrentApplication.getIndex() + ";Identifier;Description;RunStatus;ScriptStatus;ScriptType;ScriptFileRes;GraphFileRes;}"));

        // Sent once after all resources are updated, not after each node.
        ObjectModel.INSTANCE.notifyNodeObservers(ObjectModel.REFRESH_GUI);
    }

    /**
     * Parses the reply and reads the array stored under the resource name. Each entry with an
     * Identifier is applied to the node found under the parent with that identifier and type.
     * Entries without an Identifier and unknown nodes are skipped. Any exception stops this
     * resource only, and the error is logged.
     */
    private void updateResource(ApplicationNode theParentApplication, String theResource, String aResult) {

        try {

            JSONObject aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);

            JSONArray anAppArray = (JSONArray) aJSONNodeResult.get(theResource);

            Iterator<JSONObject> iterator = anAppArray.iterator();
            while (iterator.hasNext()) {
                JSONObject theJSONObject = iterator.next();
                if (theJSONObject.containsKey("Identifier")) {
                    String anIdentifier = (String) theJSONObject.get("Identifier");
                    // The entry's Type or Direction can narrow the lookup type, for example
                    // CHANNEL into INCHANNEL.
                    String aResource = getResourceType(theResource, theJSONObject);

                    TreeObjectNode aNode = ObjectModel.INSTANCE.getNodeByIdentifier(theParentApplication, anIdentifier, aResource);

                    if (aNode != null) {
                        aNode.updateNodeWithJSONData(theJSONObject);
                        aNode.update();
                    }
                }
            }

        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "ResourcePoller.updateResource, Error in updateResource");
            System.out.println("ResourcePoller.updateResource, Error in updateResource:\n" + e);

        }
    }

    /**
     * Type is checked before Direction. Type 0 and 1 map to CHANNEL and Direction 1 maps to
     * INIOCHANNEL. A value outside the listed cases, such as Type 7, or an entry with neither key,
     * falls back to theResource.
     */
    private String getResourceType(String theResource, JSONObject theJSONObject) {
        if (theJSONObject.containsKey("Type")) {
            Number aType = (Number) theJSONObject.get("Type");
            switch (aType.intValue()) {
                case 0:
                case 1:
                    return "CHANNEL";
                case 2:
                    return "PARAMETER";
                case 3:
                    return "INCHANNEL";
                case 4:
                    return "OUTCHANNEL";

            }
        } else if (theJSONObject.containsKey("Direction")) {
            Number aType = (Number) theJSONObject.get("Direction");
            switch (aType.intValue()) {
                case 0:
                    return "OUTIOCHANNEL";
                case 1:
                    return "INIOCHANNEL";
            }
        }
        return theResource;
    }
}
