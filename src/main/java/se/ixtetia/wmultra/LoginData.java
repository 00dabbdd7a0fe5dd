/*
 * Holds one set of login settings, either URL-based (selected type 1) or module-based (any other
 * type), with a getter and setter per field. The comparisons are split by purpose: equals and
 * hashCode identify which target a login points at, while hasChanged checks whether the
 * credentials for that target differ. In both equals and hasChanged, the argument's type, not this
 * object's, decides which fields are compared. toString builds a one-line label for display.
 */
package se.ixtetia.wmultra;

import java.util.Objects;

public class LoginData {
    
    /**
     * The value 1 selects the URL/domain form; the constructor takes an int, which is widened to
     * long.
     */
    private long    itsSelectedTypeIndex;
    private String  itsSerialNumber;
    private String  itsModuleName;
    private String  itsModuleAddress;
    private String  itsDomain;
    private String  itsUserName;
    private String  itsPassword;
    private String  itsUrl;
    
    public LoginData() {
        
    }

    public LoginData(int theSelectedTypeIndex, String theSerialNumber, String theModuleName, String theModuleAddress, 
            String theDomain, String theUserName, String thePassword, String theUrl) {
        itsSelectedTypeIndex = theSelectedTypeIndex;
        itsSerialNumber = theSerialNumber;
        itsModuleName = theModuleName;
        itsModuleAddress = theModuleAddress;
        itsDomain = theDomain;
        itsUserName = theUserName;
        itsPassword = thePassword;
        itsUrl = theUrl;
    }

    public long getSelectedTypeIndex() {
        return itsSelectedTypeIndex;
    }

    public void setSelectedTypeIndex(long theSelectedTypeIndex) {
        itsSelectedTypeIndex = theSelectedTypeIndex;
    }

    public String getSeriesNumber() {
        return itsSerialNumber;
    }

    public void setSeriesNumber(String theSeriesNumber) {
        itsSerialNumber = theSeriesNumber;
    }
    
    public String getModuleName() {
        return itsModuleName;
    }

    public void setModuleName(String theModuleName) {
        itsModuleName = theModuleName;
    }

    public String getModuleAddress() {
        return itsModuleAddress;
    }

    public void setModuleAddress(String theModuleAddress) {
        itsModuleAddress = theModuleAddress;
    }

    public String getDomain() {
        return itsDomain;
    }

    public void setDomain(String theDomain) {
        itsDomain = theDomain;
    }

    public String getUserName() {
        return itsUserName;
    }

    public void setUserName(String theUserName) {
        itsUserName = theUserName;
    }

    public String getPassword() {
        return itsPassword;
    }

    public void setPassword(String thePassword) {
        itsPassword = thePassword;
    }

    public String getUrl() {
        return itsUrl;
    }

    public void setUrl(String theUrl) {
        itsUrl = theUrl;
    }

    /**
     * Returns false only when the argument is a LoginData whose relevant fields all match; any
     * other object, including null, counts as changed. The serial number is never compared here.
     * Fields are read from the argument with equals, so a null field in the argument throws
     * instead of counting as a change.
     */
    public boolean hasChanged(Object theObject) {
        if(theObject instanceof LoginData) {
            LoginData aLD = (LoginData) theObject;
            if(aLD.getSelectedTypeIndex() == 1L) {
                if(    aLD.getDomain().equals(itsDomain) &&
                        comparePassword(aLD) &&
                        aLD.getUserName().equals(itsUserName) &&
                        aLD.getUrl().equals(itsUrl)) {
                    return false; // No change
                }
            }
            else {
                // For non-URL types, the module address and name are compared in place of the
                // domain.
                if( aLD.getModuleAddress().equals(itsModuleAddress) &&
                    aLD.getModuleName().equals(itsModuleName) &&
                    comparePassword(aLD) &&
                    aLD.getUserName().equals(itsUserName) &&
                    aLD.getUrl().equals(itsUrl))                {
                    return false; // No change
                }
            }
        }
        return true;
    }

    private boolean comparePassword(LoginData aLD) {
        // For example, if both the stored and the incoming password are "", this returns false, so
        // hasChanged reports a change.
        if(aLD.getPassword().equals("")) {  
            return false;   // An empty password always counts as changed
        }
        return aLD.getPassword().equals(itsPassword);
    }

    // When comparing, the password and username is not used
    @Override
    public boolean equals(Object theObject) {
        // A type-1 argument with URL "x" equals this object only if this object also has type 1
        // and URL "x". Otherwise the serial numbers must match, along with the type.
        if (theObject instanceof LoginData) {
            LoginData aLD = (LoginData) theObject;
            if (aLD.getSelectedTypeIndex() == 1L) {
                if(aLD.getUrl().equals(itsUrl) && 
                        aLD.getSelectedTypeIndex() == itsSelectedTypeIndex) {
                    return true;
                }
            }
            else {
                if(aLD.getSeriesNumber().equals(itsSerialNumber) && 
                        aLD.getSelectedTypeIndex() == itsSelectedTypeIndex) {
                    return true;
                }
            }
        }
        return false;
    }

    // For type 1 only the URL is used, otherwise the serial number
    @Override
    public int hashCode() {
        int hash = 7;   // any prime number
        // The key is chosen from this object's own type, matching the field that equals compares,
        // so equal objects hash alike.
        if(itsSelectedTypeIndex == 1L) {
            // For example, the result is 37 * 7 + url hash = 259 + url hash; a null URL hashes to
            // 0, giving 259.
            hash = 37 * hash + Objects.hashCode(this.itsUrl);   // any prime number and not equal to the one above
        }
        else {
            hash = 37 * hash + Objects.hashCode(this.itsSerialNumber);
        }
        return hash;
    }

    @Override
    public String toString(){
        StringBuilder aString = new StringBuilder();

        // The domain is left out when it equals the user name. In that case the label starts with
        // a space, and null fields print as "null".
        if(!getDomain().equals(getUserName())) {
            aString.append(getDomain());
        }
        aString.append(" ").append(getModuleName()).append(" ").append(getModuleAddress()).append(" ").append(getUrl());
        return aString.toString();
    }
}
