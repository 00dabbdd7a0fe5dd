/*
 * Drives the status bar: it builds a StatusBarPanel, then a background thread polls the device's
 * system data every 15 seconds to set the alarm, event and message icons and counts. On the first
 * pass, and every 25th pass after that, it also downloads the version JSON to show how many stable
 * releases the local build is behind. The panel, the icons and the version fields all live in the
 * single enum instance. The version fields are written under the instance lock, so the poll thread
 * and the update button always see a matching set. The three button handlers act only while the
 * controller is enabled.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.StatusBarPanel;
import se.ixtetia.wmultra.UpdateDialog;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.Settings;

//-------------------------------------------------------------------------
//  ------- StatusBar -------
//-------------------------------------------------------------------------
public enum StatusBarController implements Runnable
{
    INSTANCE;
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    /**
     * Icons are loaded once, when the enum constant is initialized, and every panel built by
     * getStatusBar shares them.
     */
    private final BufferedImage itsDisabledAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status.png");
    private final BufferedImage itsAckAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_ack.png");
    private final BufferedImage itsEnabledAAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_a.png");
    private final BufferedImage itsEnabledBAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_b.png");
    private final BufferedImage itsEnabledCAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_c.png");
    private final BufferedImage itsDisabledMessageIcon = IconLoader.loadBufferedImage("icons/message_status.png");
    private final BufferedImage itsEnabledMessageIcon = IconLoader.loadBufferedImage("icons/message_status_on.png");
    private final BufferedImage itsDisabledUpdateIcon = IconLoader.loadBufferedImage("icons/Uppdatering_inaktiv.png");
    private final BufferedImage itsEnabledUpdateIcon = IconLoader.loadBufferedImage("icons/Uppdatering_aktiv.png");
    private final BufferedImage itsEnabledEventIcon = IconLoader.loadBufferedImage("icons/event_status.png");

    /**
     * Each call to getStatusBar replaces this field, so later polls update only the most recently
     * built panel.
     */
    private StatusBarPanel itsStatusBarPanel;
    /**
     * Stays null until the first download returns; a download that throws leaves the earlier value
     * in place.
     */
    private JSONObject itsVersionObject;
    private String itsLatestStableVersionFile;
    /**
     * The latest stable version minus the local version; zero or negative means the build is up to
     * date.
     */
    private int itsNumOfUpdatesBehind;
    
    /**
     * Only gates the three button handlers; polling keeps running while this is false.
     */
    private boolean isEnabled = true;

    /**
     * Fills in the alarm state once on the caller's thread so the bar is not blank until the first
     * poll, then starts the polling thread; each call builds a new panel and starts another
     * thread.
     */
    public JPanel getStatusBar()
    {
        itsStatusBarPanel = new StatusBarPanel(this);
        
        itsStatusBarPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        itsStatusBarPanel.setAlarmDisabledImage(itsDisabledAlarmIcon);
        itsStatusBarPanel.setMessageDisabledImage(itsDisabledMessageIcon);
        itsStatusBarPanel.setUpdateImage(itsDisabledUpdateIcon);
        updateAlarmMessages();

        new Thread(this).start();
        
        return itsStatusBarPanel;
    }
    
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
    }
    
    public void alarmButtonPressed()
    {
        if (isEnabled)
        {
            try
            {
                // Opens the default browser at the device address with the web UI alarm fragment;
                // a bad URI or a browse failure is only logged.
                Desktop.getDesktop().browse(new URI(WMultraBase.getIP() + "/fcgi/#alarm_active"));
            } catch (IOException | URISyntaxException ex)
            {
                LOGGER.log(Level.SEVERE, null, ex);
            } 
        }
    }
    
    public void messageButtonPressed()
    {
        if (isEnabled)
        {
            try
            {
                Desktop.getDesktop().browse(new URI(WMultraBase.getIP() + "/fcgi/#system_notes"));
            } catch (IOException | URISyntaxException ex)
            {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
    }
    
    public void updateButtonPressed()
    {
        if (isEnabled)
        {
            int aNumOfUpdatesBehind;
            JSONObject aVersionObject;
            String aVersionFile;
            // updateUpgrades downloads on the calling thread. The three fields are copied under
            // the same lock, so the dialog uses the results of one check even if the poll thread
            // runs another check meanwhile.
            synchronized (this)
            {
                updateUpgrades();
                aNumOfUpdatesBehind = itsNumOfUpdatesBehind;
                aVersionObject = itsVersionObject;
                aVersionFile = itsLatestStableVersionFile;
            }
            UpdateDialog aDialog = new UpdateDialog(WMultraBase.itsFrame, true);
            aDialog.setLocationRelativeTo(null);

            StringBuilder aTextToDisplay = new StringBuilder("<html><body>");
            String aText;
            // Orange heading when behind; green otherwise, including when the local version is
            // newer (negative count).
            if (aNumOfUpdatesBehind > 0)
            {
                aText = WMultraBase.getResourceBundleString("NEW_VERSION_AVAILABLE");
                aTextToDisplay.append("<h2 style=\"color:#FF6600;text-align: center;\">").append(aText).append("</h2>");
            } else
            {
                aText = WMultraBase.getResourceBundleString("USING_LATEST_VERSION");
                aTextToDisplay.append("<h2 style=\"color:#48F848;text-align: center;\">").append(aText).append("</h2>");
            }
            // No version information if the download has never succeeded
            if (aVersionObject != null)
            {
                JSONArray aStableArray = (JSONArray)aVersionObject.get("stable");

                // Each entry marked visible adds its "changes" text in the user's language, in the
                // array's order.
                Iterator anIterator = aStableArray.iterator();
                while (anIterator.hasNext())
                {
                    JSONObject aVersionChange = (JSONObject)anIterator.next();
                    boolean isVisible = (boolean)aVersionChange.get("visible");
                    if (isVisible)
                    {
                        aTextToDisplay.append(getText("changes", aVersionChange));
                    }
                }
            }
            aTextToDisplay.append("</body></html>");
            aDialog.showDialog(aTextToDisplay.toString(),aVersionFile);
        }
    }
    
    /**
     * The array under theKey holds one object per language. Example: with [{"en":"A"},{"de":"B"}]
     * and language "de", this returns "B"; with language "fr" it returns "".
     */
    private String getText(String theKey, JSONObject aComponent)
    {
        JSONArray aNameArray = (JSONArray)aComponent.get(theKey);
        String aName = (String)getValue(aNameArray, WMultraBase.itsLanguageCode);
        if (aName == null)
        {
            aName = "";
        }
        return aName;
    }

    /**
     * The first object that has theKey wins; returns null for an empty array or when no object has
     * the key.
     */
    private Object getValue(JSONArray theArray, String theKey)
    {
        Iterator<JSONObject> iterator = theArray.iterator();
        while (iterator.hasNext())
        {
            JSONObject aComponent = iterator.next();
            Object aValue = aComponent.get(theKey);
            if (aValue != null)
            {
                return aValue;
            }
        }
        return null;
    }
    
    /**
     * Poll period in milliseconds (15 s).
     */
    private final int itsAlarmMessageUpdateInterval = 15 * 1000;
    /**
     * 360000 ms. An upgrade check runs once the accumulated poll time goes beyond this.
     */
    private final int itsUpgradeUpdateInterval = 60 * 6000;
    /**
     * Starts at the threshold so that the first poll adds 15000, giving 375000 > 360000, which
     * triggers an immediate version check.
     */
    private int itsTimeToUpdateUpgrade = itsUpgradeUpdateInterval;

    /**
     * After a check, the counter is reset to 0 and grows by 15000 each pass. It first exceeds
     * 360000 on the 25th pass (375000), so version checks run every 25 polls.
     */
    @Override
    public final void run()
    {
        while (true)
        {
            try
            {
                updateAlarmMessages();
                itsTimeToUpdateUpgrade += itsAlarmMessageUpdateInterval;
                if (itsTimeToUpdateUpgrade > itsUpgradeUpdateInterval)
                {
                    updateUpgrades();
                    itsTimeToUpdateUpgrade = 0;
                }
                // Any exception, including an interrupt, is swallowed and the loop goes on, so
                // this thread never exits.
                Thread.sleep(itsAlarmMessageUpdateInterval);
            } catch (Exception e)
            {
                // ignore
            }
        }
    }

    /**
     * Reads all counts from the system data before touching the panel, so a missing or non-Long
     * count is logged and leaves the previous icons in place.
     */
    private void updateAlarmMessages()
    {
        boolean isAAlarmActive = false;
        boolean isBAlarmActive = false;
        boolean isCAlarmActive = false;
        boolean isEventActive = false;
        try
        {
            JSONObject aJSONObject = ParameterBankIO.INSTANCE.getSystemData();
            Long anEventCnt = (Long)aJSONObject.get("EventCnt");
            if (anEventCnt > 0)
            {
                isEventActive = true;
            }
            Long anAlarmCntAll = (Long)aJSONObject.get("AlarmCntAll");
            isAAlarmActive = ((Long)aJSONObject.get("AlarmCntA")) > 0;
            isBAlarmActive = ((Long)aJSONObject.get("AlarmCntB")) > 0;
            // C is shown only when there are alarms but none of them are A or B.
            if ((anAlarmCntAll > 0) && ((!isAAlarmActive) && (!isBAlarmActive)))
            {
                isCAlarmActive = true;
            }
            // The acknowledge overlay shows when either alarms or events have acknowledged counts.
            boolean isAlarmBlinking = ((Long)aJSONObject.get("AlarmCntAck")) > 0;
            if ((Long)aJSONObject.get("EventCntAck") > 0)
            {
                isAlarmBlinking = true;
            }
            Long aNoteChange = (Long)aJSONObject.get("NoteChange");

            // Images are cleared, then set for event, C, B and A in that order. Each later call
            // overwrites the earlier one, so A beats B, B beats C, and C beats event.
            itsStatusBarPanel.setAlarmStatusImage(null, null);
            if (isEventActive)
            {
                itsStatusBarPanel.setAlarmStatusImage(isEventActive ? itsEnabledEventIcon : null, isAlarmBlinking ? itsAckAlarmIcon : null);
            }
            if (isCAlarmActive)
            {
                itsStatusBarPanel.setAlarmStatusImage(isCAlarmActive ? itsEnabledCAlarmIcon : null, isAlarmBlinking ? itsAckAlarmIcon : null);
            }
            if (isBAlarmActive)
            {
                itsStatusBarPanel.setAlarmStatusImage(isBAlarmActive ? itsEnabledBAlarmIcon : null, isAlarmBlinking ? itsAckAlarmIcon : null);
            }
            if (isAAlarmActive)
            {
                itsStatusBarPanel.setAlarmStatusImage(isAAlarmActive ? itsEnabledAAlarmIcon : null, isAlarmBlinking ? itsAckAlarmIcon : null);
            }

            // Example: AlarmCntAll 3, AlarmCntA 0, AlarmCntB 0, EventCnt 2 shows the C icon with
            // count 5.
            itsStatusBarPanel.setAlarmCount(anAlarmCntAll + anEventCnt);

            itsStatusBarPanel.setMessageStatusImage(aNoteChange > 0 ? itsEnabledMessageIcon : null);
            itsStatusBarPanel.setMessageCount(aNoteChange);

            itsStatusBarPanel.setModuleText((String)aJSONObject.get("ModuleName"), (String)aJSONObject.get("ModuleAddress"));
            itsStatusBarPanel.setUrl(WMultraBase.getDisplayIP());
        } catch (Exception e)
        {
            LOGGER.log(Level.WARNING, "Failed to update alarm and message status", e);
        }
    }

    /**
     * Synchronized so that the poll thread and updateButtonPressed never write the version fields
     * at the same time.
     */
    private synchronized void updateUpgrades()
    {
        itsNumOfUpdatesBehind = checkNewVersion();
        if (itsNumOfUpdatesBehind > 0)
        {
            itsStatusBarPanel.setUpdateImage(itsEnabledUpdateIcon);
        } else
        {
            itsStatusBarPanel.setUpdateImage(itsDisabledUpdateIcon);
        }
        itsStatusBarPanel.setUpdateCount(itsNumOfUpdatesBehind);
    }

    /**
     * Example: latest_stable_version 12 with local version 10 returns 2. Any download or parse
     * failure reports to the error pane and returns 0, which shows the disabled update icon.
     */
    private int checkNewVersion()
    {
        try
        {
            itsVersionObject = FileLoader.INSTANCE.downloadFile(Settings.INSTANCE.getUpgradeUrl());
            Number aLatestStableVersion = (Number)itsVersionObject.get("latest_stable_version");
            itsLatestStableVersionFile = (String)itsVersionObject.get("latest_stable_version_file");
            return aLatestStableVersion.intValue() - Settings.INSTANCE.getIntegerVersion();
        } catch (Exception e)
        {
            TextController.INSTANCE.addErrorText("Error checking version!", TextController.StatusType.ERROR);
            return 0;
        }
    }
}
