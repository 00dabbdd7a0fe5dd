/*
 * Parses JSON text with one shared parser and interprets server result strings. checkUpload looks
 * for a fixed MSG value. isNoError rejects empty or unparseable text and an ERRORMSG, then checks
 * the numeric Code of each RESULT entry. Messages collect in a list read through the getters;
 * isNoError clears that list only when it processes a RESULT array, so failures on its other paths
 * append to messages from earlier calls. Parse failures are logged and turned into an empty object
 * or array rather than an exception.
 */
package se.ixtetia.wmultra.parser;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public enum JSONObjectParser {

    INSTANCE;

    private static final Logger LOGGER = Logger.getLogger("global");
    /**
     * Shared by every caller of the single instance; the newest message is always last.
     */
    private List<String> itsLatestError = new ArrayList<>();
    /**
     * One parser is reused for every call, so both parse methods are synchronized.
     */
    private JSONParser itsParser = new JSONParser();

    public boolean checkUpload(String theResult) {
        // Unparseable or non-object text gives an empty object, so MSG is null and the result is
        // false.
        JSONObject aJSONResult = parseJSONString(theResult);
        String aMsg = (String) aJSONResult.get("MSG");
        if (aMsg != null && aMsg.equals("Upload OK!")) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns false for empty text, for text that parses to nothing or an empty object, for a
     * non-null ERRORMSG and when RESULT is missing. Otherwise it returns true unless some RESULT
     * entry carries a non-zero Code.
     */
    public boolean isNoError(String theResult) {
        boolean isOK = true;
        if ("".equals(theResult)) {
            itsLatestError.add("Error, empty result.");
            LOGGER.log(Level.SEVERE, "Error, empty result.");
            return false;
        }
        // An unparseable result comes back as an empty object, so an empty object is recorded as a
        // parse error.
        JSONObject aJSONResult = this.parseJSONString(theResult);
        if (aJSONResult == null || aJSONResult.isEmpty()) {
            itsLatestError.add("Error when parsing result.");
            LOGGER.log(Level.SEVERE, "Error when parsing result.");
            return false;
        }
        if (aJSONResult.containsKey("ERRORMSG")) {
            String anErrorMsg = (String) aJSONResult.get("ERRORMSG");
            // An ERRORMSG key whose value is null does not count as an error, and checking
            // continues.
            if (anErrorMsg != null) {
                itsLatestError.add(anErrorMsg);
                LOGGER.log(Level.SEVERE, anErrorMsg);
                return false;
            }
        }
        if (aJSONResult.containsKey("RESULT")) {
            JSONArray aComponentArray = (JSONArray)aJSONResult.get("RESULT");
            // From here on the list holds only the messages for this result's codes.
            itsLatestError.clear();
            // A Code of 0, or no Code at all, is success; 1 to 25 each add a fixed message, and
            // any other value adds a generic one. Every entry is checked, so codes [0, 2, 14]
            // return false with "Illegal value" followed by "File not found", and getLatestError
            // gives the second message.
            for (int i=0;i<aComponentArray.size();i++) {
                JSONObject anAppObject = (JSONObject)aComponentArray.get(i);
                Number aCode = (Number) anAppObject.get("Code");
                if(aCode!=null) {
                    switch(aCode.intValue()) {
                        case 0:
                            break;
                        case 1:
                            itsLatestError.add("Permission denied");
                            LOGGER.log(Level.SEVERE, "PB Code: Permission denied");
                            isOK = false;
                            break;
                        case 2:
                            itsLatestError.add("Illegal value");
                            LOGGER.log(Level.SEVERE, "PB Code: Illegal value");
                            isOK = false;
                            break;
                        case 3:
                            itsLatestError.add("Internal error");
                            LOGGER.log(Level.SEVERE, "PB Code: Internal error");
                            isOK = false;
                            break;
                        case 4:
                            itsLatestError.add("No resource");
                            LOGGER.log(Level.SEVERE, "PB Code: No resource");
                            isOK = false;
                            break;
                        case 5:
                            itsLatestError.add("Illegal index");
                            LOGGER.log(Level.SEVERE, "PB Code: Illegal index");
                            isOK = false;
                            break;
                        case 6:
                            itsLatestError.add("Syntax error");
                            LOGGER.log(Level.SEVERE, "PB Code: Syntax error");
                            isOK = false;
                            break;
                        case 7:
                            itsLatestError.add("Missing initvalues");
                            LOGGER.log(Level.SEVERE, "PB Code: Missing initvalues");
                            isOK = false;
                            break;
                        case 8:
                            itsLatestError.add("Password error");
                            LOGGER.log(Level.SEVERE, "PB Code: Password error");
                            isOK = false;
                            break;
                        case 9:
                            itsLatestError.add("Username error");
                            LOGGER.log(Level.SEVERE, "PB Code: Username error");
                            isOK = false;
                            break;
                        case 10:
                            itsLatestError.add("Unknown command");
                            LOGGER.log(Level.SEVERE, "PB Code: Unknown command");
                            isOK = false;
                            break;
                        case 11:
                            itsLatestError.add("Unable to run");
                            LOGGER.log(Level.SEVERE, "PB Code: Unable to run");
                            isOK = false;
                            break;
                        case 12:
                            itsLatestError.add("Out of memory");
                            LOGGER.log(Level.SEVERE, "PB Code: Out of memory");
                            isOK = false;
                            break;
                        case 13:
                            itsLatestError.add("Missing field");
                            LOGGER.log(Level.SEVERE, "PB Code: Missing field");
                            isOK = false;
                            break;
                        case 14:
                            itsLatestError.add("File not found");
                            LOGGER.log(Level.SEVERE, "PB Code: File not found");
                            isOK = false;
                            break;
                        case 15:
                            itsLatestError.add("Invalid filename");
                            LOGGER.log(Level.SEVERE, "PB Code: Invalid filename");
                            isOK = false;
                            break;
                        case 16:
                            itsLatestError.add("File exists");
                            LOGGER.log(Level.SEVERE, "PB Code: File exists");
                            isOK = false;
                            break;
                        case 17:
                            itsLatestError.add("Username exists");
                            LOGGER.log(Level.SEVERE, "PB Code: Username exists");
                            isOK = false;
                            break;
                        case 18:
                            itsLatestError.add("Blocket by backup");
                            LOGGER.log(Level.SEVERE, "PB Code: Blocket by backup");
                            isOK = false;
                            break;
                        case 19:
                            itsLatestError.add("String value to long");
                            LOGGER.log(Level.SEVERE, "PB Code: String value to long");
                            isOK = false;
                            break;
                        case 20:
                            itsLatestError.add("Identifier exist");
                            LOGGER.log(Level.SEVERE, "PB Code: Identifier exist");
                            isOK = false;
                            break;
                        case 21:
                            itsLatestError.add("Field is read only");
                            LOGGER.log(Level.SEVERE, "PB Code: Field is read only");
                            isOK = false;
                            break;
                        case 22:
                            itsLatestError.add("Null function error");
                            LOGGER.log(Level.SEVERE, "PB Code: Null function error");
                            isOK = false;
                            break;
                        case 23:
                            itsLatestError.add("Modbus slave activated");
                            LOGGER.log(Level.SEVERE, "PB Code: Modbus slave activated");
                            isOK = false;
                            break;
                        case 24:
                            itsLatestError.add("Not belong to application");
                            LOGGER.log(Level.SEVERE, "PB Code: Not belong to application");
                            isOK = false;
                            break;
                        case 25:
                            itsLatestError.add("In use delete denied");
                            LOGGER.log(Level.SEVERE, "PB Code: In use delete denied");
                            isOK = false;
                            break;
                        default:
                            itsLatestError.add("Unknown error!");
                            LOGGER.log(Level.SEVERE, "PB Code: Unknown error!");
                            isOK = false;
                    }
                }
            }
            return isOK;
        }
        // An object that has neither an ERRORMSG string nor RESULT counts as a failure, but no
        // message is added.
        return false;
    }

    /**
     * Returns the most recent message in the list.
     */
    public String getLatestError() {
        // An empty list gives a fixed placeholder text rather than null.
        if (!itsLatestError.isEmpty()) {
            return itsLatestError.get(itsLatestError.size() - 1);
        } else {
            return "No error message!";
        }
    }

    /**
     * Returns the stored list itself as a raw List, so a caller that changes it changes the
     * messages this class keeps.
     */
    public List getAllLatestError() {
        return itsLatestError;
    }

    /**
     * A top-level value that is not an object fails the cast and is caught by the general handler,
     * so it also ends in an empty object.
     */
    public synchronized JSONObject parseJSONString(String theResult) {
        try {
            return (JSONObject) itsParser.parse(theResult);
        } catch (ParseException pe) {
            LOGGER.log(Level.SEVERE, "Error when parsing: position: {0} errortype: {1} message: {2} result: {3}", new Object[]{pe.getPosition(), pe.getErrorType(), pe.getMessage(), theResult});
            // Besides the log entry, the first stack frame is printed to standard output.
            if(pe.getStackTrace().length>0) {
                System.out.println("Error when parsing: "+pe.getStackTrace()[0]);
            }
        } catch (Exception pe) {
            LOGGER.log(Level.SEVERE, "Error when parsing: {0}", theResult);
        }
        return new JSONObject();
    }

    /**
     * Works like parseJSONString but expects an array; any failure gives an empty array.
     */
    public synchronized JSONArray parseJSONStringToArray(String theResult) {
        try {
            return (JSONArray) itsParser.parse(theResult);
        } catch (ParseException pe) {
            LOGGER.log(Level.SEVERE, "Error when parsing: {0}position: {1}", new Object[]{theResult, pe.getPosition()});
        } catch (Exception pe) {
            LOGGER.log(Level.SEVERE, "Error when parsing: {0}", theResult);
        }
        return new JSONArray();
    }
    
    /**
     * RESULT must be present and non-empty; otherwise a NullPointerException or
     * IndexOutOfBoundsException reaches the caller.
     */
    public JSONObject getJSONObjectFromResult(JSONObject theJSONObject) {
        JSONArray aComponentArray = (JSONArray)theJSONObject.get("RESULT");
        return (JSONObject)aComponentArray.get(0);
    }
    /**
     * Reads the "i" value of the first RESULT entry as an int; a missing "i" throws a
     * NullPointerException.
     */
    public int getIndexFromResult(JSONObject theJSONObject) {
        JSONObject anAppObject = getJSONObjectFromResult(theJSONObject);
        Number anIndex = (Number) anAppObject.get("i");
        return anIndex.intValue();
    }
}
// end class
