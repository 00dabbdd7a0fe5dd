/*
 * Collects notices about web GUI component types that changed after the version an application was
 * built for, and shows them once in an HTML dialog. loadComponentChanges must run first: it reads
 * the web version, opens the HTML buffer and loads the CHANGES list. Callers then register each
 * application's version and call checkComponent for each tree node, which appends every matching
 * notice to the shared buffer. showInfoDialog closes the HTML and shows the dialog if any notice
 * was added.
 */
package se.ixtetia.wmultra.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.ChangedComponentsDialog;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public enum ComponentChanges {

  INSTANCE;

  private static final Logger LOGGER = Logger.getLogger("global");
  /**
   * Set by checkComponent when a notice is appended; showInfoDialog shows nothing while it is
   * false.
   */
  public boolean hasChangedComponents = false;
  private JSONObject itsJSONComponentChanges;
  private JSONObject itsJSONWebVersion;
  /**
   * Opened by loadComponentChanges, filled by checkComponent and closed by showInfoDialog, so the
   * calls must come in that order.
   */
  private final StringBuilder itsChangeMessages = new StringBuilder();
  private JSONArray itsComponentChangesArray;
  /**
   * Maps application identifier to version; checkComponent reads it, so an application's version
   * must be added before its nodes are checked.
   */
  private final HashMap<String, String> itsApplicationVersions = new HashMap<>();

  public void loadComponentChanges() {
    // Load the file that holds all the different web GUI component changes
    LOGGER.log(Level.INFO, "ComponentChanges.loadComponentChanges");
    itsJSONWebVersion = JsonLoader.INSTANCE.loadJsonFile("../version.json");
    if (itsJSONWebVersion != null) {
      Settings.INSTANCE.setWebVersion((String) itsJSONWebVersion.get("VERSION_NUMBER"));
    }
    itsChangeMessages.append("<html><body>");
    // If this file does not load, the CHANGES array stays null and every checkComponent call ends
    // in its catch without adding anything.
    itsJSONComponentChanges = JsonLoader.INSTANCE.loadJsonFile("defaultFiles/" + "component_changes.js");
    if (itsJSONComponentChanges != null) {
      String aTitle = getText("TITLE", itsJSONComponentChanges);
      itsChangeMessages.append(aTitle);
      itsChangeMessages.append("<span style=\"color:white\">");
      itsComponentChangesArray = (JSONArray) itsJSONComponentChanges.get("CHANGES");
    }
  }

  public void addApplicationWebVersion(String theApplicationIdentifier, String theWebVersion) {
    // A missing web version becomes 0.0, so any change with a higher web version, such as 0.1,
    // counts as newer.
    if (theWebVersion == null) {
      theWebVersion = "0.0";
    }
    itsApplicationVersions.put(theApplicationIdentifier, theWebVersion);
  }

  @Deprecated
  public void addApplicationVersion(String theApplicationIdentifier, String theVersion) {
    if (theVersion == null) {
      theVersion = "0";
    }
    // Turns a build version such as 1.0-SNAPSHOT into 1, an integer that the GP comparison in
    // compareVersions can parse.
    theVersion = theVersion.replace("-SNAPSHOT", "");
    if (theVersion.equals("1.0")) {
      theVersion = "1";
    }
    itsApplicationVersions.put(theApplicationIdentifier, theVersion);
  }

  public void checkComponent(TreeObjectNode theApplication, TreeObjectNode theTreeObjectNode) {
    try {
      for (Object itsComponentChange : itsComponentChangesArray) {
        JSONObject aComponentChange = (JSONObject) itsComponentChange;
        JSONArray aComponentKeyArray = (JSONArray) aComponentChange.get("COMPONENT_KEY");
        String aChangedInWebVersion = (String) aComponentChange.get("CHANGED_IN_WEB_VERSION");
        String aChangedInGPVersion = (String) aComponentChange.get("CHANGED_IN_GP_VERSION");
        if (hasChanged(theTreeObjectNode.getType(), aComponentKeyArray)) {
          String anApplicationVersion = itsApplicationVersions.get(theApplication.getIdentifier());
          // Check if the component was changed in a later version than the application's,
          // if so add the change information to the message
          if (compareVersions(aChangedInGPVersion, aChangedInWebVersion, anApplicationVersion)) {
            // USED is written into the loaded change entry, so each notice is added only for the
            // first application that matches and is skipped for later ones.
            if (!getValue(aComponentChange, "USED")) {
              String aMessage = getText("MESSAGE", aComponentChange);
              // Skipping here does not mark the change as used, so a later node whose application
              // has a name can still add it.
              if (aMessage == null || theApplication.getName() == null) {
                continue;
              }
              aMessage = aMessage.replace(KeyWords.APPLICATION.itsKeyWord, theApplication.getName());
              aMessage = aMessage.replace(KeyWords.IMAGE_PATH.itsKeyWord, WMultraBase.itsCodeBase.toString());
              itsChangeMessages.append(aMessage).append("<br><br>");
              aComponentChange.put("USED", true); // Set the component change as used.
              hasChangedComponents = true;
            }
          }
        }
      }
    }
    catch (Exception ex) {
      // Catch errors if any, with the load of the information
    }
  }

  public void showInfoDialog() {
    itsChangeMessages.append("</span></body></html>");
    if (hasChangedComponents) {
      ChangedComponentsDialog aDialog = new ChangedComponentsDialog(WMultraBase.itsFrame, true);
      aDialog.setMessage(itsChangeMessages.toString());
      // Check if the dialog already has been shown
      if (!getValue(itsJSONComponentChanges, "HAS_SHOWN")) {
        // Only a call that finds HAS_SHOWN unset on the loaded change object shows the dialog; the
        // flag is then set so later calls skip it.
        LOGGER.log(Level.INFO, "ComponentChanges.showInfoDialog, Dialog Changed Components!");
        LOGGER.log(Level.INFO, itsChangeMessages.toString());
        aDialog.setLocationRelativeTo(WMultraBase.itsFrame);
        aDialog.setVisible(true);
        // Set the "has_shown" parameter to true to not show the dialog again
        itsJSONComponentChanges.put("HAS_SHOWN", true);
      }
    }
  }

  /**
   * An absent flag counts as false.
   */
  private boolean getValue(JSONObject theComponentChange, String theName) {
    Boolean hasUsed = (Boolean) theComponentChange.get(theName);
    if (hasUsed == null) {
      return false;
    }
    else {
      return hasUsed;
    }
  }

  private boolean hasChanged(String theComponentType, JSONArray theChangedComponentTypes) {
    // Loop through the component type array and check if there's any match
    // with the tree object node type
    for (Object itsChangedComponentType : theChangedComponentTypes) {
      String aComponentChange = (String) itsChangedComponentType;
      if (theComponentType.equals(aComponentChange)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Checks the major.minor web version first and falls back to an integer GP version. Example: web
   * 2.3 against application 2.1 has equal majors and 3 > 1, so true. Otherwise GP 5 against
   * application 1 gives true, but against 2.1 parseInt throws and the result is false.
   */
  private boolean compareVersions(String theChangedInGPVersion, String theChangedInWebVersion, String theApplicationVersion) {
    try {
      if (theChangedInWebVersion != null) {
        String[] aWebVersion = theChangedInWebVersion.split("\\.");
        int aChangedMainVersion = Integer.parseInt(aWebVersion[0]);
        int aChangedMinVersion = Integer.parseInt(aWebVersion[1]);
        String[] anAppVersion = theApplicationVersion.split("\\.");
        int anAppMainVersion = Integer.parseInt(anAppVersion[0]);
        int anAppMinVersion = Integer.parseInt(anAppVersion[1]);
        if (aChangedMainVersion > anAppMainVersion) {
          return true;
        }
        else if (aChangedMainVersion == anAppMainVersion && aChangedMinVersion > anAppMinVersion) {
          return true;
        }
      }
      if (theChangedInGPVersion == null) {
        return false;
      }
      int aChangedInVersion = Integer.parseInt(theChangedInGPVersion);
      int anApplicationVersion = Integer.parseInt(theApplicationVersion);
      return aChangedInVersion > anApplicationVersion;
    }
    catch (Exception e) {
      return false;
    }
  }

  /**
   * Looks the key up in a list of per-language objects, first under the current locale such as
   * sv_SE, then under en; returns null if neither is found.
   */
  private String getText(String theKey, JSONObject aComponent) {
    JSONArray aNameArray = (JSONArray) aComponent.get(theKey);
    String aName = (String) getValue(aNameArray, getCurrentLocale());
    if (aName == null) {
      aName = (String) getValue(aNameArray, "en");
    }
    return aName;
  }

  /**
   * Language sv with country SE gives sv_SE; with no country it is just sv.
   */
  private String getCurrentLocale() {
    String aCurrentLocale = "";
    if (!WMultraBase.itsLocale.getLanguage().equals("")) {
      aCurrentLocale = WMultraBase.itsLocale.getLanguage();
    }
    if (!WMultraBase.itsLocale.getCountry().equals("")) {
      aCurrentLocale += "_" + WMultraBase.itsLocale.getCountry();
    }
    return aCurrentLocale;
  }

  /**
   * Returns the value from the first object in the array that holds the key, or null.
   */
  private Object getValue(JSONArray theArray, String theKey) {
    for (Object o : theArray) {
      JSONObject aComponent = (JSONObject) o;
      Object aValue = aComponent.get(theKey);
      if (aValue != null) {
        return aValue;
      }
    }
    return null;
  }

  /**
   * Placeholders in notice text, replaced by the application name and the code base path.
   */
  public enum KeyWords {
    APPLICATION("%APPLICATION%"),
    IMAGE_PATH("%IMAGE_PATH%");

    private final String itsKeyWord;

    KeyWords(String theKeyWord) {
      itsKeyWord = theKeyWord;
    }
  }
}
