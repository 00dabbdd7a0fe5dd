/*
 * Turns JSON reply strings into json-simple objects or arrays and judges whether a reply signals
 * an error. isNoError runs four checks in a row: empty text, unparsable or empty object, an
 * ERRORMSG value, and a positive Code inside RESULT. Each failing check appends to a shared error
 * list, and the latest-error getters read the last entry of that list. Parsing goes through one
 * shared JSONParser, and failed parses return an empty object or array after logging.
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

import se.ixtetia.wmultra.util.IxtetiaLogger;
import se.ixtetia.wmultra.util.GPSystem;

/**
 *
 * If errorcode>0 then it is an error. 
 */
public enum JSONObjectParser {
    INSTANCE;
    
    /**
     * Text for parameter-bank error codes, looked up by code; codes at or beyond the table's
     * length are reported as "Unknown error!".
     */
    private final String[] itsPBErrors={
        "ok","Permission denied","Illegal value","Internal error",
        "No resource","Illegal index","Syntax error","Missing initvalues",
        "Password error","Username error","Unknown command","Unable to run",
        "Out of memory","Missing field","File not found","Invalid filename",
        "File exists","Username exists","Blocket by backup","String value to long",
        "Identifier exist","Field is read only","Null function error","Modbus slave activated",
        "Not belong to application","In use delete denied","Illegal settings!","Invalid filetype!",
        "Invalid IP Adress!","Blocked by modbus mapping!","Already running!","Already stopped!","Parse error!"
    };
    
    private static final Logger LOG=Logger.getLogger("global");
    /**
     * Entries pile up across calls and are cleared only when a reply containing RESULT is checked;
     * the getters always report the most recent entry.
     */
    private final List<Errors> itsLatestError=new ArrayList<>();
    private int itsLatestErrorCode=0;
    private final JSONParser itsParser;

    private JSONObjectParser() {
        itsParser = new JSONParser();
    }

    /**
     * All four checks run even after one fails, so several entries can be appended for one reply.
     * For example, {"RESULT":[{"Code":0}]} returns true, and {"RESULT":[{"Code":6}]} returns
     * false, leaving code 6 as the latest error.
     */
    public synchronized boolean isNoError(String theResult) {
        final boolean isEmpty=isEmpty(theResult);
        JSONObject aJSONResult=parseJSONString(theResult);
        final boolean isParsed=isParsed(aJSONResult);
        final boolean errorMsg=containsErrorMsg(aJSONResult);
        final boolean errorCode=containsErrorCode(aJSONResult);
        return (!isEmpty&&isParsed&&!errorMsg&&!errorCode);
    }

    public boolean isError(String theResult) {
        return !isNoError(theResult);
    }

    /**
     * Entries without a Code are skipped, and zero or negative codes are not errors. The scan
     * stops at the first positive code, so later entries are not examined.
     */
    private boolean containsErrorCode(JSONObject aJSONResult) {
        if(aJSONResult.containsKey("RESULT")){
            final JSONArray aComponentArray=(JSONArray)aJSONResult.get("RESULT");
            itsLatestError.clear();
            itsLatestErrorCode=0;
            for(int i=0;i<aComponentArray.size();i++){
                final JSONObject anAppObject=(JSONObject) aComponentArray.get(i);
                Number aCode=(Number)anAppObject.get("Code");
                if(aCode!=null){
                    itsLatestErrorCode=aCode.intValue();
                    if(itsLatestErrorCode>0){
                        itsLatestError.add(new Errors(itsLatestErrorCode));
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean containsErrorMsg(JSONObject aJSONResult) {
        if(aJSONResult.containsKey("ERRORMSG")){
            String anErrorMsg=(String)aJSONResult.get("ERRORMSG");
            if(anErrorMsg!=null){
                itsLatestError.add(new Errors(anErrorMsg));
                LOG.log(Level.SEVERE,anErrorMsg);
                return true;
            }            
        }
        return false;
    }

    private boolean isParsed(JSONObject aJSONResult) {
        // Any failed parse yields an empty object, so this check catches parse errors; a genuinely
        // empty "{}" reply is also treated as a failure.
        if(aJSONResult.size()<1){
            itsLatestError.add(new Errors("Error when parsing result."));
            LOG.log(Level.SEVERE,"Error when parsing result.");
            return false;
        }
        
        return true;
    }

    private boolean isEmpty(String theResult) {
        if("".equals(theResult)){
            itsLatestError.add(new Errors("Error, empty result."));
            LOG.log(Level.SEVERE,"Error, empty result.");
            return true;
        }
        return false;
    }

    public synchronized int getLatestErrorCode() {
        // Returns -1 both when no error is recorded and when the latest error came from a text
        // message, since those entries carry code -1.
        if(itsLatestError.isEmpty()){
            return -1;
        }else{
            return itsLatestError.get(itsLatestError.size()-1).itsErrorCode;
        }
    }

    public synchronized String getLatestErrorMessage() {
        if(itsLatestError.isEmpty()){
            return "No error message!";
        }else{
            return itsLatestError.get(itsLatestError.size()-1).itsErrorText;
        }
    }
    
    class Errors{
        public int itsErrorCode=0;
        public String itsErrorText="";

        public Errors(int theErrorCode) {
            itsErrorCode=theErrorCode;
            if(theErrorCode<itsPBErrors.length){
                itsErrorText=itsPBErrors[itsLatestErrorCode];
            }else{
                itsErrorText="Unknown error!";
            }
            LOG.log(Level.SEVERE, "Errorcode from PB, Code ({0}) = {1}", new Object[]{itsErrorCode,itsErrorText});
        }

        public Errors(String theErrorText) {
            // Text-only errors use -1 as their code.
            itsErrorCode=-1;
            itsErrorText=theErrorText;
            LOG.log(Level.SEVERE, "Errorcode from PB, Code ({0}) = {1}", new Object[]{itsErrorCode,itsErrorText});
        }
        
    }
    
    /**
     * A non-object top-level value fails the cast and is caught by the general handler. Failures
     * are logged with the input text and memory figures, and an empty JSONObject is returned.
     * Parsing runs inside a synchronized block, so calls through the one shared parser are
     * serialized.
     */
    public JSONObject parseJSONString(String theResult) {
        try{ 
                synchronized("JSON_PARSE_SYNC"){
            return (JSONObject)itsParser.parse(theResult);            
                } 
        }catch(ParseException pe){            
String[] anArgumentNameArray={"Result","Stacktrace","Current Memory","Free memory"};
Object[] anArgumentArray={theResult,pe,GPSystem.INSTANCE.getCurrentMemory(),GPSystem.INSTANCE.getFreeMemory()};
IxtetiaLogger.logError("Error when parsing (ParseException)!", pe.getStackTrace(), anArgumentNameArray, anArgumentArray);}
          catch(Exception pe){
String[] anArgumentNameArray={"Result","Stacktrace","Current Memory","Free memory"};
Object[] anArgumentArray={theResult,pe,GPSystem.INSTANCE.getCurrentMemory(),GPSystem.INSTANCE.getFreeMemory()};
IxtetiaLogger.logError("Error when parsing (Exception)!", pe.getStackTrace(), anArgumentNameArray, anArgumentArray);}
        return new JSONObject();
    }
    
    /**
     * Array counterpart of parseJSONString; on failure it logs the input, and the parse position
     * when known, and returns an empty JSONArray.
     */
    public JSONArray parseJSONStringToArray(String theResult) {
        try{ 
                synchronized("JSON_PARSE_SYNC"){
            return (JSONArray)itsParser.parse(theResult);            
                } 
        }catch(ParseException pe){
            LOG.log(Level.SEVERE,"Error when parsing: {0}position: {1}",new Object[]{theResult, pe.getPosition()});         
          }catch(Exception pe){
            LOG.log(Level.SEVERE,"Error when parsing: {0}",theResult);         
        }
        return new JSONArray();
    }
    
    /**
     * Returns only the first element of RESULT; a reply without RESULT, or with an empty one,
     * throws here.
     */
    public JSONObject getJSONObjectFromResult(final JSONObject theJSONObject){
        final JSONArray aComponentArray=(JSONArray)theJSONObject.get("RESULT");
        final JSONObject anAppObject=(JSONObject) aComponentArray.get(0);
        return anAppObject;
    }
    
    public int getIndexFromResult(final JSONObject theJSONObject){
        final JSONObject anAppObject=getJSONObjectFromResult(theJSONObject);
        // The index is read from the "i" field of that first element.
        Number anIndex=(Number)anAppObject.get("i");
        return anIndex.intValue();
    }
}
