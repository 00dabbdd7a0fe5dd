/*
 * Keeps one shared, changeable record of a version number, web version, upgrade URL and serial
 * number; fields stay zero or null until their setter runs.
 */
package se.ixtetia.wmultra.util;

public enum Settings {

    /**
     * The single constant gives one instance per class loader, so every caller reads and writes
     * the same fields.
     */
    INSTANCE;

    private int itsVersion;
    private String itsWebVersion;
    private String itsUpgradeUrl;
    private String itsSerialNumber;

    public String getWebVersion() {
        return itsWebVersion;
    }

    public void setWebVersion(String theWebVersion) {
        this.itsWebVersion = theWebVersion;
    }

    public int getVersion() {
        return itsVersion;
    }

    public void setVersion(int theVersion) {
        this.itsVersion = theVersion;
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
        this.itsSerialNumber = theSerialNumber;
    }
}
