/*
 * Refreshes the object model from the parameter bank on a background thread. Run polls once at
 * start, then every update interval, or at once when forced. Each poll queries the current
 * application's channels, alarms, alarm groups and applications, plus I/O channels for application
 * index 1. Each result array is matched element by element to existing tree nodes by index and
 * type and copied into them. The force flag belongs to the instance, while the static enabled
 * switch pauses every poller at once; a forced update still runs while polling is disabled.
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

public class ResourcePoller implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger("global");
    
    private final int itsUpdateInterval;
    /**
     * Written by other threads and read by the polling thread, hence volatile.
     */
    private volatile boolean itsForceUpdate = false;
    private static volatile boolean isPollingEnabled = true;

    private int itsAcumulatedSleep = 0;
    
    /**
     * 
     * @param theUpdateInterval in milliseconds
     */
    public ResourcePoller(int theUpdateInterval)
    {
        itsUpdateInterval = theUpdateInterval;
    }

    public final void setForceUpdate()
    {
        itsForceUpdate = true;
    }

    public static void setPollingEnabled(boolean theShouldPoll)
    {
        isPollingEnabled = theShouldPoll;
    }
    
    /**
     * Polls once, then wakes every 500 ms. A regular poll fires only when the count is strictly
     * above the interval: with 2000 ms, four ticks give exactly 2000, which is not enough, so the
     * poll comes after the fifth tick at 2500. While polling is disabled the count keeps rising,
     * so the first tick after re-enabling polls.
     */
    @Override
    public final void run()
    {
    	updateAll();
        for (;;)
        {
            try
            {
                Thread.sleep(500);
                itsAcumulatedSleep += 500;

                if (itsForceUpdate)
                {
                    Thread.sleep(600);
                }
                
                if ((itsAcumulatedSleep > itsUpdateInterval && isPollingEnabled) || itsForceUpdate) 
                {
                    // Clearing the flag before updateAll keeps any force set during the update, so
                    // it triggers another poll on a later tick.
                    itsForceUpdate = false;
                    
                    itsAcumulatedSleep = 0;
                    updateAll();
                }
            }
            catch (InterruptedException e)
            {
                // Restores the interrupt status and ends the thread; inside the loop, any other
                // exception is logged and polling goes on.
                Thread.currentThread().interrupt();
                return;
            }
            catch (Exception e)
            {
                LOGGER.log(Level.WARNING, "Resource polling failed", e);
            }
        }
    }

    public void updateChannels(ApplicationNode theApplication)
    {
        updateResource(theApplication, "CHANNEL", "CHANNEL{i>0;AppIndex=" + theApplication.getIndex() + ";Identifier;Type;Value;ShowResValue;MOActive;ALARM{i>0;}LOGVALUE{i>0;}}");
    }
    
    /**
     * The cipher class field joins the application query only when the locked-app feature is on.
     * The current application is marked updated after all queries are attempted, even failed ones,
     * since updateResource catches its own errors.
     */
    private void updateAll()
    {
        ApplicationNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();
        String aCipherClass = Settings.INSTANCE.hasLockedAppFeature()?"CipherClass;":"";
         
        updateResource(aCurrentApplication, "CHANNEL", "CHANNEL{i>0;AppIndex=" + aCurrentApplication.getIndex() + ";Identifier;Type;Value;ShowResValue;MOActive;ALARM{i>0;}LOGVALUE{i>0;}}");
                    
        if (aCurrentApplication.getIndex() == 1)
        {
            updateResource(aCurrentApplication, "IOCHANNEL", "IOCHANNEL{i>0;Identifier;Direction;ShowResValue;MOActive;}");
        }

        updateResource(aCurrentApplication, "ALARM", "ALARM{i>0;AppIndex=" + aCurrentApplication.getIndex() + ";Identifier;Value;}");
        updateResource(aCurrentApplication, "ALARMGROUP", "ALARMGROUP{i>0;AppIndex=" + aCurrentApplication.getIndex() + ";Identifier;Value;}");
        updateResource(aCurrentApplication, "APPLICATION", "APPLICATION{i>0;Name;ParentApp;Identifier;Description;RunStatus;ScriptStatus;ScriptType;ScriptFileRes;GraphFileRes;" + aCipherClass + "}");
        
        ObjectModel.INSTANCE.setCurrentApplicationAsUpdated();
    }

    /**
     * Fetches one query result and walks its array under the key theResource. Elements without an
     * Identifier are skipped. The rest are matched by their i index: applications directly, other
     * resources under theParentApplication with the type from getResourceType. Elements with no
     * matching node are ignored. Any exception stops the remaining elements of this resource and
     * is logged with the element last taken, or null if it failed before the first.
     */
    private void updateResource(ApplicationNode theParentApplication, String theResource, String aQuery)
    {
        JSONObject theJSONObject = null;

        try
        {
            JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB(aQuery);
            JSONArray anAppArray = (JSONArray) aJSONNodeResult.get(theResource);

            Iterator<?> iterator = anAppArray.iterator();
            while (iterator.hasNext())
            {
                theJSONObject = (JSONObject) iterator.next();
                
                if (theJSONObject.containsKey("Identifier"))
                {
                    Long anIndex = (Long)theJSONObject.get("i");
                    String anIdentifier = (String) theJSONObject.get("Identifier");
                    String aResource = getResourceType(theResource, theJSONObject);
                    TreeObjectNode aNode;
                    if (theResource.equals("APPLICATION"))
                    {
                        aNode = ObjectModel.INSTANCE.getApplication(anIndex.intValue());
                    }
                    else
                    {
                        aNode = ObjectModel.INSTANCE.getNode(theParentApplication, anIndex.intValue(), aResource);
                    }

                    if (aNode != null)
                    {
                        aNode.updateNodeWithJSONData(theJSONObject);
                        aNode.update();
                    }
                }

            }
        }
        catch (Exception e)
        {
            String[] anArgumentNameArray = {"Stacktrace", "JSONObject"};
            Object[] anArgumentArray = {e, theJSONObject};

            IxtetiaLogger.logError("Error in updateResource!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
        }
    }

    /**
     * Type is checked before Direction, and an unlisted code or neither key falls back to the
     * queried resource name. For example, Type 3 gives INCHANNEL, Direction 1 gives INIOCHANNEL,
     * and an ALARM element, which has neither key, stays ALARM.
     */
    private String getResourceType(String theResource, JSONObject theJSONObject)
    {
        Number aType;
        if (theJSONObject.containsKey("Type"))
        {
            aType = (Number) theJSONObject.get("Type");
            switch (aType.intValue())
            {
                case 0:
                case 1:
                    return "CHANNEL";
                case 2:
                    return "PARAMETER";
                case 3:
                    return "INCHANNEL";
                case 4:
                    return "OUTCHANNEL";
                default:
                    break;
            }
        }
        else if (theJSONObject.containsKey("Direction"))
        {
            aType = (Number) theJSONObject.get("Direction");
            switch (aType.intValue())
            {
                case 0:
                    return "OUTIOCHANNEL";
                case 1:
                    return "INIOCHANNEL";
                default:
                    break;
            }
        }
        
        return theResource;
    }
}
