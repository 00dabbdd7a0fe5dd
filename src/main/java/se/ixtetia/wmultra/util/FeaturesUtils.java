/*
 * Reads the optional features file and stores two settings from it: the app-lock flag and the logo
 * file name.
 */
package se.ixtetia.wmultra.util;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONObject;

public enum FeaturesUtils {

  INSTANCE;

  private static final Logger LOGGER = Logger.getLogger("global");
  private JSONObject itsJSONFeatureSet;

  public void loadFeatures() {
    try {
      itsJSONFeatureSet = JsonLoader.INSTANCE.loadJsonFile("../fcgi/features.json");
      // Without the file the flag is off and the logo setting is left as it was.
      if (itsJSONFeatureSet == null) {
        Settings.INSTANCE.setHasLockedAppFeautre(false);
        return;
      }
      // App lock is on only for a numeric value of exactly 1; a non-Long value throws, so the
      // catch turns it off and the logo is not set.
      if (itsJSONFeatureSet.get("APPLOCK") != null && (Long) itsJSONFeatureSet.get("APPLOCK") == 1L) {
        Settings.INSTANCE.setHasLockedAppFeautre(true);
        LOGGER.log(Level.INFO, "Has feature applock");
      }
      else {
        Settings.INSTANCE.setHasLockedAppFeautre(false);
      }
      if (itsJSONFeatureSet.get("LOGO") == null) {
        Settings.INSTANCE.setCompanyLogo("ixtetia.png");
      }
      else {
        Settings.INSTANCE.setCompanyLogo((String) itsJSONFeatureSet.get("LOGO"));
      }
    }
    catch (Exception e) {
      // Catch gives standard feature set false.
      Settings.INSTANCE.setHasLockedAppFeautre(false);
    }
  }
}
