package se.ixtetia.wmultra.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * <p>Singleton holding active settings, like Version, Upgrade
 * URL and Serial Number.</p>
 */
public enum Settings {
	/**
	 * Single shared instance. Every value is null or empty until it is set, except the company
	 * logo, which has a default.
	 */
	INSTANCE;

	private static final Logger LOGGER = Logger.getLogger("global");
	private String itsVersion;
	private String itsWebVersion;
	private String itsUpgradeUrl;
	private String itsSerialNumber;
	private boolean itsHasLockedApp;
	private String itsCompanyLogo = "ixtetia.png";

	private final List<CompatibleVersions> itsCompatibleVersions =
			new ArrayList<CompatibleVersions>();

	/**
	 * Retrieves the web version number
	 *
	 * @return Version number in long format (e.g. 4.23.8)
	 */
	public String getWebVersion() {
		return itsWebVersion;
	}

	/**
	 * Set web version number to <code>theWebVersion</code>.
	 *
	 * @param theWebVersion Version to set.
	 */
	public void setWebVersion(String theWebVersion) {
		this.itsWebVersion = theWebVersion;
	}

	/**
	 * Retrieves the major version number in integer format (e.g. 4).
	 *
	 * @return Integer  version number
	 */
	public int getIntegerVersion() {
		// The major part is the text before the first '_', '.' or '-', so "4.23.8" gives 4. A
		// non-numeric major part is logged and 0 is returned. setVersion must be called first.
		String major = itsVersion.split("[_\\.\\-]",2)[0];
		try {
			return Integer.valueOf(major);
		} catch (NumberFormatException e) {
			LOGGER.log(Level.SEVERE,
					"Error converting major-version number ''{0}'' to " +
							"an integer",
					major);
			return 0;
		}
	}

	/**
	 * Retrieves the version number in String format (e.g. 4.23.8).
	 *
	 * @return String version number
	 */
	public String getStringVersion() {
		return itsVersion;
	}

	/**
	 * Sets the version number in String format (e.g. 4.23.8).
	 *
	 * @param theVersion version number to set (in string format)
	 */
	public void setVersion(String theVersion) {
		this.itsVersion = theVersion;
	}

	public boolean isDevelopmentVersion() {
		// Any character other than a digit, including '.', makes this true. "4" is not a
		// development version; "4.23.8" is.
		return !itsVersion.matches("^[0-9]+$");
	}

	public String getUpgradeUrl() {
		return itsUpgradeUrl;
	}

	public void setUpgradeUrl(String theUpgradeUrl) {
		this.itsUpgradeUrl = theUpgradeUrl;
	}

	public String getSerialNumber() {
		return itsSerialNumber;
	}

	public void setSerialNumber(String theSerialNumber) {
		itsSerialNumber = theSerialNumber;
	}

	public void clearCompatibleVersions() {
		itsCompatibleVersions.clear();
	}

	public void addCompatibleVersions(Number theGPVersion,
									  String theSWRelease) {
		itsCompatibleVersions.add(new CompatibleVersions(theGPVersion,
				theSWRelease));
	}

	public void addCompatibleVersions(String theGPVersion,
									  String theSWRelease) {
		itsCompatibleVersions.add(new CompatibleVersions(theGPVersion,
				theSWRelease));
	}

	/**
	 * Apply version, upgrade URL and compatibility settings from the
	 * given properties.
	 */
	public void setupSettings(Properties prop) {
		try {
			// The "compatibility" property holds "#"-separated "gp,release" pairs, e.g.
			// "3,4.23#2,4.10". A missing property, or a pair without a comma, throws an exception
			// that this method does not catch.
			INSTANCE.setVersion(prop.getProperty("version"));
			INSTANCE.setUpgradeUrl(prop.getProperty("upgrade_url"));
			String aCompatibilityList = prop.getProperty("compatibility");
			String[] aCompatiblilityArray = aCompatibilityList.split("#");
			for (String aCompatibilityVersions : aCompatiblilityArray) {
				String[] aVersionTuple = aCompatibilityVersions.split(",");
				INSTANCE.addCompatibleVersions(aVersionTuple[0],
						aVersionTuple[1]);
			}
		} catch (NumberFormatException e) {
			ExceptionHandler.INSTANCE.presentException(this,
					"Settings, loadSettings!",
					e
			);
		}
	}

	public boolean isVersionsCompatible(String theDucVersion,
										int aGPVersion) {
		if (theDucVersion.equals("")) {
			return false;
		}
		for (CompatibleVersions aCV : itsCompatibleVersions) {
			// The first entry whose GP version matches decides the result. Later entries with the
			// same GP version are never checked.
			if (aCV.itsGPVersion == aGPVersion) {
				String[] aVersion = theDucVersion.split("[\\.\\-]");
				// The major and minor parts are compared as numbers, major first, so "5.1" is
				// newer than "4.23". At least two parts are required.
				int aDucMajor = Integer.parseInt(aVersion[0]);
				int aDucMinor = Integer.parseInt(aVersion[1]);
				return aCV.itsSWMajor < aDucMajor
						|| (aCV.itsSWMajor == aDucMajor && aCV.itsSWMinor <= aDucMinor);
			}
		}
		return false;
	}

	public int getLatestCompatile(String theSWRelease) {
		String[] aVersion = theSWRelease.split("[\\.\\-]");
		int aMajor = Integer.parseInt(aVersion[0]);
		int aMinor = Integer.parseInt(aVersion[1]);

		for (CompatibleVersions aCV : itsCompatibleVersions) {
			// Returns the GP version of the first entry, in the order added, whose release is at
			// or below the given one, so entry order matters. Returns -1 if none qualifies.
			if (aCV.itsSWMajor < aMajor
					|| (aCV.itsSWMajor == aMajor && aCV.itsSWMinor <= aMinor)) {
				return aCV.itsGPVersion;
			}
		}
		return -1;
	}

	public void setHasLockedAppFeautre(boolean theLockedAppFeature) {
		itsHasLockedApp = theLockedAppFeature;
	}

	public boolean hasLockedAppFeature() {
		return itsHasLockedApp;
	}

	public void setCompanyLogo(String theLogo) {
		itsCompanyLogo = theLogo;
	}

	public String getCompanyLogo() {
		return itsCompanyLogo;
	}

	/**
	 * The release is stored as its major and minor numbers, so "4.23" gives 4 and 23. If parsing
	 * fails, the failed fields stay 0 and the entry is still added.
	 */
	private class CompatibleVersions {
		public int itsGPVersion;
		public int itsSWMajor;
		public int itsSWMinor;

		public CompatibleVersions(Number theGPVersion,
								  String theSWRelease) {
			try {
				itsGPVersion = theGPVersion.intValue();
				String[] aVersion = theSWRelease.split("\\.");
				itsSWMajor = Integer.parseInt(aVersion[0]);
				itsSWMinor = Integer.parseInt(aVersion[1]);
			} catch (NumberFormatException e) {
				LOGGER.log(Level.SEVERE,
						"Error storing compatible version: " +
								theGPVersion + ", " + theSWRelease,
						"WMUltraBase");
			}
		}

		public CompatibleVersions(String theGPVersion,
								  String theSWRelease) {
			try {
				itsGPVersion = Integer.parseInt(theGPVersion);
				String[] aVersion = theSWRelease.split("\\.");
				itsSWMajor = Integer.parseInt(aVersion[0]);
				itsSWMinor = Integer.parseInt(aVersion[1]);
			} catch (NumberFormatException e) {
				LOGGER.log(Level.SEVERE,
						"Error storing compatible version: " +
								theGPVersion + ", " + theSWRelease,
						"WMUltraBase"
				);
			}
		}
	}
}
