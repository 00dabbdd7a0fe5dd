/*
 * Builds and feeds the application's status bar: getStatusBar creates the panel, seeds its images,
 * runs one status refresh and then starts a background thread that runs this singleton's run loop.
 * The loop reads system data every 15 seconds to update the alarm, event, message and manual
 * override icons and counts, and about every 25 passes downloads a version description to set the
 * update indicator. Button handlers open pages of the connected device in the desktop browser,
 * show an update dialog built from the last downloaded version data, or reload the model on a
 * separate thread. Both refresh paths write to the panel field, so getStatusBar must run before
 * them.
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

import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.StatusBarPanel;
import se.ixtetia.wmultra.UpdateDialog;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.PBLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.Settings;

public enum StatusBarController implements Runnable {
  
  INSTANCE;

    /**
     * A <code>Logger</code> object used for logging errors.
     */
    private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
  
  /**
   * Icons are loaded once, when the enum constant is created; the alarm image is picked from the
   * A, B, C and event variants, with the acknowledge image as its second layer.
   */
  private final BufferedImage itsDisabledAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status.png");
  private final BufferedImage itsAckAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_ack.png");
    private final BufferedImage itsEnabledAAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_a.png");
    private final BufferedImage itsEnabledBAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_b.png");
    private final BufferedImage itsEnabledCAlarmIcon = IconLoader.loadBufferedImage("icons/alarm_status_c.png");
  private final BufferedImage itsDisabledMessageIcon = IconLoader.loadBufferedImage("icons/message_status.png");
  private final BufferedImage itsEnabledMessageIcon = IconLoader.loadBufferedImage("icons/message_status_on.png");
  private final BufferedImage itsDisabledManualOverrideIcon = IconLoader.loadBufferedImage("icons/mo_status.png");
  private final BufferedImage itsEnabledManualOverrideIcon = IconLoader.loadBufferedImage("icons/mo_status_on.png");
  private final BufferedImage itsDisabledUpdateIcon = IconLoader.loadBufferedImage("icons/Uppdatering_inaktiv.png");
  private final BufferedImage itsEnabledUpdateIcon = IconLoader.loadBufferedImage("icons/Uppdatering_aktiv.png");
    private final BufferedImage itsEnabledEventIcon = IconLoader.loadBufferedImage("icons/event_status.png");

  private StatusBarPanel itsStatusBarPanel;

  /**
   * Last downloaded version JSON, replaced on each checkNewVersion call; it is null until a
   * download succeeds, and updateButtonPressed then falls back to an empty array.
   */
  private JSONObject itsVersionObject;
  private String itsLatestStableVersionFile;
  /**
   * Latest stable version minus the running version: positive when updates exist, zero when the
   * check fails, negative when the running version is newer.
   */
  private int itsNumOfUpdatesBehind;

  /**
   * Checked by the alarm, message, manual override and update handlers; polling is governed
   * separately by isPollingEnabled.
   */
  private boolean isEnabled = true;
  
  /**
   * Initializes the status bar.
   *
   * @return The status bar panel.
   */
  public JPanel getStatusBar() {

    // The panel receives this controller so its buttons can call the handlers below.
    itsStatusBarPanel = new StatusBarPanel(this);
    itsStatusBarPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());

    itsStatusBarPanel.setAlarmDisabledImage(itsDisabledAlarmIcon);
    itsStatusBarPanel.setMessageDisabledImage(itsDisabledMessageIcon);
    itsStatusBarPanel.setManualOverrideDisabledImage(null);
    itsStatusBarPanel.setUpdateImage(itsDisabledUpdateIcon);

    // Set strings.
    updateAlarmMessages();

    // The thread runs run() on this singleton and never ends, so the panel built here is refreshed
    // for the life of the application.
    new Thread(this, "Status bar").start();

    return(itsStatusBarPanel);
  }

  public void setEnabled(boolean isEnabled) {
    this.isEnabled = isEnabled;
  }

  public void showCommunicatingLabel() {
    // The null check lets callers show progress before the status bar has been built.
    if (itsStatusBarPanel != null) {
      itsStatusBarPanel.showPBProgressLabel();
    }
  }

  public void hideCommunicatingLabel() {
    if (itsStatusBarPanel != null) {
      itsStatusBarPanel.hidePBProgressLabel();
    }
  }

  public void alarmButtonPressed() {
    if (isEnabled) {
      try {
        // The URL is WMultraBase.getIP() with a fragment path appended; a malformed result or a
        // failed browser launch is logged and nothing else happens.
        Desktop.getDesktop().browse(new URI(WMultraBase.getIP() + "/fcgi/#alarm_active"));
      } catch (IOException | URISyntaxException ex) {
        LOGGER.log(Level.SEVERE, "alarm button: ", ex);
      }
    }
  }

  public void messageButtonPressed() {
    if (isEnabled) {
      try {
        Desktop.getDesktop().browse(new URI(WMultraBase.getIP() + "/fcgi/#system_notes"));
      } catch (IOException | URISyntaxException ex) {
        LOGGER.log(Level.SEVERE, "Message button: ", ex);
      }
    }
  }

  public void manualOverrideButtonPressed() {
    if (isEnabled) {
      // Open WMultra specific manual override pane
      try {
        Desktop.getDesktop().browse(new URI(WMultraBase.getIP() + "/fcgi/#config_applications"));
      } catch (IOException | URISyntaxException ex) {
        LOGGER.log(Level.SEVERE, "Manual button: ", ex);
      }
    }
  }
  
  public void updateButtonPressed() {
  
    if (isEnabled) {
      // Refreshes the version data on the caller's thread, so the dialog text reflects a fresh
      // download.
      updateUpgrades();
      UpdateDialog aDialog = new UpdateDialog(WMultraBase.itsFrame, true);
      aDialog.setLocationRelativeTo(null);
      
      StringBuilder aTextToDisplay = new StringBuilder("<html><body>");
      
      // For example, latest stable 12 with running version 10 gives 2, so the orange new-version
      // heading is shown; 0 or less gives the green heading.
      if (itsNumOfUpdatesBehind > 0) {

        String aText = WMultraBase.getResourceBundleString("NEW_VERSION_AVAILABLE");
        aTextToDisplay.append("<h2 style=\"color:#FF6600;text-align: center;\">").append(aText).append("</h2>");
      } else {
        String aText = WMultraBase.getResourceBundleString("USING_LATEST_VERSION");
        aTextToDisplay.append("<h2 style=\"color:#48F848;text-align: center;\">").append(aText).append("</h2>");
      }
      
      // Each entry of "stable" is read as a JSONObject with a Boolean "visible" flag; a missing
      // flag fails the unboxing and aborts the handler.
      JSONArray aStableArray = itsVersionObject != null ? (JSONArray) itsVersionObject.get("stable") : new JSONArray();
    
      for (Iterator<?> anIterator = aStableArray.iterator(); anIterator.hasNext();) {
        JSONObject aVersionChange = (JSONObject) anIterator.next();
        boolean isVisible = (Boolean) aVersionChange.get("visible");
        if (isVisible) {
          // getText appends the text for the current language from the entry's "changes" array, or
          // nothing if that language is absent.
          aTextToDisplay.append(getText("changes", aVersionChange));
        }
      }
      aTextToDisplay.append("</body></html>");
      // The file name comes from the last successful download and is null if none has succeeded.
      aDialog.showDialog(aTextToDisplay.toString(), itsLatestStableVersionFile);
    }
  }
  
  /**
   * Returns true only when the first option (Yes) is chosen; closing the dialog yields -1 and
   * counts as No.
   */
  private static boolean verifyReloadDialog() {
    Object[] options = { WMultraBase.getResourceBundleString("YES"), WMultraBase.getResourceBundleString("NO") };
    int n = JOptionPane.showOptionDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("QUESTION_UNSAVED_CHANGES_CONTINUE"),
            WMultraBase.getResourceBundleString("WARNING"),
            JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE,
            null,
            options, options[0]);
    return (n == 0);
  }
  
  public void reloadButtonPressed() {
    
    
    // A reload happens only when logged in and the user agrees to continue despite unsaved
    // changes.
    if (!ParameterBankIO.INSTANCE.isLoggedIn()) return;
    if (!verifyReloadDialog()) return;
      
    // The reload runs off the calling thread; progress goes to the info text area and a model
    // failure to the error area.
    Thread thread = new Thread("Reload GP") {
      @Override
      public void run() {
        try {
          String prefix = WMultraBase.getResourceBundleString("RELOAD_PROGRESS");
          LOGGER.log(Level.INFO, "Start reload of GP");
          TextController.INSTANCE.addInfoText(prefix + ": " + WMultraBase.getResourceBundleString("START"), TextController.StatusType.INFO);


          WMultraBase.reloadWMultra("Reload GP", "Reloading the data to GP");
          // The tree is refreshed after the reload so it shows the reloaded data.
          TreeController.INSTANCE.refreshTree();

          LOGGER.log(Level.INFO, "Done reload of GP");
          TextController.INSTANCE.addInfoText(prefix + ": " + WMultraBase.getResourceBundleString("DONE"), TextController.StatusType.INFO);

        } catch (PBLoader.ModelException ex) {
          LOGGER.log(Level.SEVERE, "Failed to do an reload from WMultra", ex);
          TextController.INSTANCE.addErrorText(WMultraBase.getResourceBundleString("RELOAD_ERROR"), TextController.StatusType.ERROR);
        }
    
      }
    };

    thread.start();
  }

  /**
   * Returns an empty string when no entry carries the current language code, so callers can append
   * the result directly.
   */
  private String getText(String theKey, JSONObject aComponent) {
    JSONArray aNameArray = (JSONArray)aComponent.get(theKey);
    String aName = (String) getValue(aNameArray, WMultraBase.itsLanguageCode);
    if (aName == null) aName = "";
    return aName;
  }
  
  /**
   * Scans an array of objects keyed by language code and returns the first non-null match; for
   * [{"en":"A"},{"sv":"B"}] with key "sv" the result is "B".
   */
  private Object getValue(JSONArray theArray, String theKey) {
    for (Iterator<?> iterator = theArray.iterator(); iterator.hasNext();) {
      JSONObject aComponent = (JSONObject) iterator.next();
      Object aValue = aComponent.get(theKey);
      if (aValue != null) {
        return aValue;
      }
    }
    return null;
  }


  /**
   * Static and shared by every caller; turning it off skips the refresh work, but the loop still
   * sleeps and wakes each interval.
   */
  private static boolean isPollingEnabled = true;
  
  // 15 sec
  private final int itsAlarmMessageUpdateInterval = 15000;
  // 1000 * 60 * 6
  private final int itsUpgradeUpdateInterval = 360000;
  /**
   * Starting at the full interval makes the first loop pass check for upgrades at once.
   */
  private int itsTimeToUpdateUpgrade = itsUpgradeUpdateInterval;

  public void setPollingEnabled(boolean theShouldPoll) {
    isPollingEnabled = theShouldPoll;
  }
  
  
  @Override
  public final void run() {
    while(true) {
      // An exception skips the sleep for that pass and the loop simply continues.
      try {
        if (isPollingEnabled) {
          updateAlarmMessages();
          // Worked numbers: 360000 + 15000 = 375000 > 360000, so the first pass checks; after the
          // reset to 0, the 25th pass reaches 375000 again, so checks come about every 375
          // seconds.
          itsTimeToUpdateUpgrade += itsAlarmMessageUpdateInterval;
          if (itsTimeToUpdateUpgrade > itsUpgradeUpdateInterval) {
            updateUpgrades();
            itsTimeToUpdateUpgrade = 0;
          }
        }
        Thread.sleep(itsAlarmMessageUpdateInterval);
      } catch (@SuppressWarnings("unused") Exception e) {
        // Keep polling regardless of errors
      }
    }
  }
  
  /**
   * Every counter is cast from the system data; a missing key, a failed request or a null panel
   * throws, is logged as a warning, and leaves the panel with whatever was set before the failure.
   */
  private void updateAlarmMessages() {
    boolean isAAlarmActive = false;
    boolean isBAlarmActive = false;
    boolean isCAlarmActive = false;
      boolean isEventActive = false;
    JSONObject aJSONObject;
    try {
      aJSONObject = ParameterBankIO.INSTANCE.getSystemData();

        Long anEventCnt = (Long)aJSONObject.get("EventCnt");
      if(anEventCnt > 0) {
          isEventActive = true;
      }

      Long anAlarmCntAll = (Long)aJSONObject.get("AlarmCntAll");
      isAAlarmActive = ((Long)aJSONObject.get("AlarmCntA")) > 0;
      isBAlarmActive = ((Long)aJSONObject.get("AlarmCntB")) > 0;
      // C is shown only when alarms exist but none are A or B; for example AlarmCntAll 3 with A 0
      // and B 0 gives C.
      if (anAlarmCntAll > 0 && !isAAlarmActive && !isBAlarmActive) {
        isCAlarmActive = true;
      }
      // Acknowledged alarms or acknowledged events add the acknowledge image as the second layer
      // of the alarm icon.
      boolean isAlarmBlinking = ((Long)aJSONObject.get("AlarmCntAck")) > 0;

      if(((Long)aJSONObject.get("EventCntAck")) > 0) {
          isAlarmBlinking = true;
      }

      Long aNoteChange = (Long)aJSONObject.get("NoteChange");
      Long aManualOverrideChange = (Long)aJSONObject.get("ActiveMO");

      // The icon is cleared first and each later call overwrites it, so priority is A over B over
      // C over event; with B and an event active, B is shown.
      this.itsStatusBarPanel.setAlarmStatusImage(null, null);

      if(isEventActive) {
          this.itsStatusBarPanel.setAlarmStatusImage(isEventActive ? itsEnabledEventIcon: null, isAlarmBlinking ? itsAckAlarmIcon: null);
      }

      if(isCAlarmActive) {
        this.itsStatusBarPanel.setAlarmStatusImage(isCAlarmActive ? itsEnabledCAlarmIcon: null, isAlarmBlinking ? itsAckAlarmIcon: null);
      }

      if(isBAlarmActive) {
        this.itsStatusBarPanel.setAlarmStatusImage(isBAlarmActive ? itsEnabledBAlarmIcon: null, isAlarmBlinking ? itsAckAlarmIcon: null);
      }

      if (isAAlarmActive) {
        this.itsStatusBarPanel.setAlarmStatusImage(isAAlarmActive ? itsEnabledAAlarmIcon: null, isAlarmBlinking ? itsAckAlarmIcon: null);
      }
      // The badge adds alarms and events, for example 2 alarms and 1 event show 3.
      this.itsStatusBarPanel.setAlarmCount(anAlarmCntAll + anEventCnt);
      this.itsStatusBarPanel.setMessageStatusImage(aNoteChange > 0 ? itsEnabledMessageIcon: null);
      this.itsStatusBarPanel.setMessageCount(aNoteChange);
      this.itsStatusBarPanel.setManualOverrideStatusImage(aManualOverrideChange > 0 ? itsEnabledManualOverrideIcon: null);
      this.itsStatusBarPanel.setManualOverrideCount(aManualOverrideChange);

      this.itsStatusBarPanel.setModuleText((String)aJSONObject.get("ModuleName"), (String)aJSONObject.get("ModuleAddress"));

      this.itsStatusBarPanel.setUrl(WMultraBase.getDisplayIP());
    } catch (Exception ex) {
        LOGGER.log(Level.WARNING, "Failed to update alarm and message status", ex);
    }

  }

  private void updateUpgrades() {
    // Sets the update icon and count from the version difference; a failed check yields 0 and the
    // disabled icon.
    itsNumOfUpdatesBehind = checkNewVersion();
    if (itsNumOfUpdatesBehind > 0) {
      this.itsStatusBarPanel.setUpdateImage(itsEnabledUpdateIcon);
    } else {
      this.itsStatusBarPanel.setUpdateImage(itsDisabledUpdateIcon);
    }
    this.itsStatusBarPanel.setUpdateCount(itsNumOfUpdatesBehind);
  }

  private int checkNewVersion() {
    try {
      // The object is stored before its keys are read, so it is kept even if a later step in this
      // method fails.
      itsVersionObject = FileLoader.INSTANCE.downloadFile(Settings.INSTANCE.getUpgradeUrl());

      Number aLatestStableVersion = (Number) itsVersionObject.get("latest_stable_version");
      itsLatestStableVersionFile = (String) itsVersionObject.get("latest_stable_version_file");

      // For example latest stable 12 minus running 10 returns 2.
      return (aLatestStableVersion.intValue() - Settings.INSTANCE.getIntegerVersion());
    } catch (Exception e) {
      // Any failure, including a download error, a missing key or a wrong type, is reported in the
      // error area and treated as no updates.
      TextController.INSTANCE.addErrorText("Error checking version!", TextController.StatusType.ERROR);
      return 0;
    }
  }

}
