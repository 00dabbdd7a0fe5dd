// Stands in for the controller (its parameter bank): see the class comment.
package stubs;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Stands in for the controller's parameter bank: the records of stubs/bank.json kept in memory,
 * read by the query strings and changed by the putpar commands that the program sends to
 * streamer.fcgi and upload.fcgi. Stored files are kept in memory too, keyed by WebBaseDir + FileName;
 * the folder part of an uploaded FileName goes into BaseDir and WebBaseDir.
 */
@SuppressWarnings("unchecked")
final class Bank {

    /** Resource type numbers of CONNECTION ends (the program's Constants.RES_TYPE). */
    private static final String[] RES_TYPES = {"", "CHANNEL", "CHANNEL", "ALARM", "CURVE", "TIMESCHEDULE", "ALARMGROUP", "IOCHANNEL", "", "APPLICATION", "IOUNIT"};
    private static final Map<String, String> REFERENCES = Map.of("AppIndex", "APPLICATION", "ParentApp", "APPLICATION", "ParentChn", "CHANNEL", "ParentIOUnit", "IOUNIT");
    /** Script sections that declare channels; the position is the channel Type. */
    private static final List<String> CHANNEL_SECTIONS = List.of("CHANNELS", "", "PARAMETERS", "INPUTS", "OUTPUTS");
    private static final List<String> OTHER_SECTIONS = List.of("CURVES", "CALENDARS", "ALARMGROUPS", "ALARMS", "CONSTANTS", "SUBVALUES", "SUBAPPLICATIONS", "ROUTINE", "SUBROUTINE", "VAR", "BUFFER", "BEGIN", "END");

    private final Map<String, List<JSONObject>> itsRecords = new HashMap<>();
    private final Map<String, byte[]> itsFiles = new HashMap<>();
    /** Indexes are not given out twice, also after a DELETE. */
    private final Map<String, Long> itsLastIndex = new HashMap<>();
    private final JSONObject itsDefaults;
    private final JSONObject itsPrefixes;
    final JSONObject itsDomain;
    final JSONArray itsReleases;

    Bank(Path theFile) throws IOException {
        JSONObject aData;
        try (Reader aReader = Files.newBufferedReader(theFile, UTF_8)) {
            aData = (JSONObject) new JSONParser().parse(aReader);
        } catch (ParseException e) {
            throw new IOException(theFile + ": " + e);
        }
        itsDefaults = (JSONObject) aData.get("DEFAULTS");
        itsPrefixes = (JSONObject) aData.get("PREFIX");
        itsDomain = (JSONObject) aData.get("DOMAIN");
        itsReleases = (JSONArray) aData.get("RELEASES");
        JSONObject aBank = (JSONObject) aData.get("BANK");
        for (Object aType : aBank.keySet()) {
            for (Object aRecord : (JSONArray) aBank.get(aType)) {
                records((String) aType).add((JSONObject) aRecord);
            }
        }
        for (JSONObject aFile : records("FILERES")) {
            Object aContent = aFile.remove("Content");
            itsFiles.put(path(aFile), (aContent == null ? "" : aContent.toString()).getBytes(UTF_8));
        }
    }

    List<JSONObject> records(String theType) {
        return itsRecords.computeIfAbsent(theType, k -> new ArrayList<>());
    }

    JSONObject find(String theType, long theIndex) {
        return findBy(theType, "i", theIndex);
    }

    JSONObject user(String theName, String thePassword) {
        JSONObject aUser = findBy("USER", "Name", theName);
        return aUser != null && Objects.equals(aUser.get("Password"), thePassword) ? aUser : null;
    }

    /** The stored file that GET {WebBaseDir}{FileName} asks for, or null. */
    byte[] file(String thePath) {
        return itsFiles.get(thePath);
    }

    private static String path(JSONObject theFileRes) {
        return theFileRes.get("WebBaseDir") + "" + theFileRes.get("FileName");
    }

    /** Answers TYPE{selector;Field;Filter=v;*Filter=v;SUB{i>0;}} as {"TYPE":[...]}. */
    JSONObject query(String theQuery, JSONObject theUser) {
        JSONObject aReply = new JSONObject();
        try {
            Cursor aCursor = new Cursor(theQuery);
            String aType = aCursor.word();
            aCursor.expect('{');
            aReply.put(aType, select(aType, items(aCursor), theUser, null));
        } catch (IllegalArgumentException e) {
            aReply.put("ERRORMSG", e.getMessage());
        }
        return aReply;
    }

    /** Carries out {NEW T{..} EDIT T(n){..} DELETE T(n); CMD T(n){Cmd="X";}}, one RESULT entry per command. */
    JSONObject putpar(String theText, JSONObject theUser, byte[] theFile) {
        JSONObject aReply = new JSONObject();
        try {
            Cursor aCursor = new Cursor(theText);
            aCursor.expect('{');
            JSONArray aResults = new JSONArray();
            while (!aCursor.accept('}')) {
                String aVerb = aCursor.word();
                String aType = aCursor.word();
                boolean isShowResDef = aType.equals("SHOWRESDEF");
                String anIndex = null;
                if (aCursor.accept('(')) {
                    anIndex = aCursor.until("()").trim();
                    // EDIT SHOWRESDEF(CHANNEL(n)) {..} edits the display settings of CHANNEL n
                    if (aCursor.accept('(')) {
                        aType = anIndex;
                        anIndex = aCursor.until(")").trim();
                        aCursor.expect(')');
                    }
                    aCursor.expect(')');
                }
                JSONObject aBody = aCursor.accept('{') ? body(aCursor) : new JSONObject();
                if (isShowResDef) {
                    JSONObject aWrapped = new JSONObject();
                    aWrapped.put("ShowResDef", aBody);
                    aBody = aWrapped;
                }
                aCursor.accept(';');
                aResults.add(execute(aVerb, aType, anIndex, aBody, theUser, theFile));
            }
            aReply.put("RESULT", aResults);
        } catch (IllegalArgumentException e) {
            aReply.put("ERRORMSG", e.getMessage());
        }
        return aReply;
    }

    private List<Object[]> items(Cursor theCursor) {
        List<Object[]> anItems = new ArrayList<>();
        while (!theCursor.accept('}')) {
            String aToken = theCursor.until(";{}").trim();
            if (theCursor.accept('{')) {
                anItems.add(new Object[] {aToken, items(theCursor)});
            } else if (!aToken.isEmpty()) {
                anItems.add(new Object[] {aToken, null});
            }
            theCursor.accept(';');
        }
        return anItems;
    }

    private JSONArray select(String theType, List<Object[]> theItems, JSONObject theUser, JSONObject theParent) {
        List<String> aFields = new ArrayList<>();
        List<JSONObject> aRecords = new ArrayList<>(records(theType));
        if (theParent != null) {
            aRecords.removeIf(r -> num(r.get("ParentChn")) != num(theParent.get("i")));
        }
        for (Object[] anItem : theItems) {
            String aToken = (String) anItem[0];
            if (anItem[1] != null || aToken.equals("i")) {
                continue;
            }
            boolean isHidden = aToken.startsWith("*");
            aToken = isHidden ? aToken.substring(1) : aToken;
            int anOp = indexOfAny(aToken, "=<>");
            if (anOp < 0) {
                aFields.add(aToken);
                continue;
            }
            String aName = aToken.substring(0, anOp);
            String aValue = aToken.substring(anOp + 1).replace("\"", "");
            char anOpChar = aToken.charAt(anOp);
            if (!isHidden && !aName.equals("i")) {
                aFields.add(aName);
            }
            aRecords.removeIf(r -> !matches(value(theType, r, aName, theUser), anOpChar, aValue));
        }
        JSONArray anOut = new JSONArray();
        for (JSONObject aRecord : aRecords) {
            Map<String, Object> anEntry = new LinkedHashMap<>();
            anEntry.put("i", aRecord.get("i"));
            for (String aField : aFields) {
                Object aValue = value(theType, aRecord, aField, theUser);
                if (aValue != null) {
                    anEntry.put(aField, aValue);
                }
            }
            for (Object[] anItem : theItems) {
                if (anItem[1] != null) {
                    anEntry.put((String) anItem[0], select((String) anItem[0], (List<Object[]>) anItem[1], theUser, aRecord));
                }
            }
            anOut.add(anEntry);
        }
        return anOut;
    }

    /** A stored field, or one computed from the bank and the requesting user. */
    private Object value(String theType, JSONObject theRecord, String theField, JSONObject theUser) {
        switch (theField) {
            case "Password":
                return null;
            case "RequestingUser":
                return theRecord == theUser ? 1L : 0L;
            case "AlarmCntAll":
                return records("ALARM").stream().filter(a -> num(a.get("Value")) != 0).count();
            case "AlarmCntA":
            case "AlarmCntB":
                return records("ALARM").stream().filter(a -> num(a.get("Value")) != 0 && theField.endsWith("" + a.get("Class"))).count();
            case "ShowResValue":
                JSONObject aDef = (JSONObject) theRecord.get("ShowResDef");
                Object aUnit = aDef == null ? null : aDef.get("Unit");
                return theRecord.get("Value") == null ? null : theRecord.get("Value") + (aUnit == null ? "" : " " + aUnit);
        }
        if (theRecord.get(theField) == null && theType.equals("CONNECTION") && theField.matches("(Source|Target)(Id|ParentId|ParentIndex)")) {
            return end(theRecord, theField);
        }
        return theRecord.get(theField);
    }

    /** SourceId, SourceParentId, SourceParentIndex (and Target...) of a connection, from its resource. */
    private Object end(JSONObject theConnection, String theField) {
        String anEnd = theField.startsWith("Source") ? "Source" : "Target";
        String aType = resType(theConnection.get(anEnd + "Type"));
        JSONObject aResource = find(aType, num(theConnection.get(anEnd + "Index")));
        if (aResource == null || theField.endsWith("Id") && !theField.endsWith("ParentId")) {
            return aResource == null ? null : aResource.get("Identifier");
        }
        boolean isIO = aType.equals("IOCHANNEL");
        Object aParentIndex = aResource.get(isIO ? "ParentIOUnit" : "AppIndex");
        JSONObject aParent = find(isIO ? "IOUNIT" : "APPLICATION", num(aParentIndex));
        return theField.endsWith("ParentIndex") ? aParentIndex : aParent == null ? null : aParent.get("Identifier");
    }

    private JSONObject execute(String theVerb, String theType, String theIndex, JSONObject theBody, JSONObject theUser, byte[] theFile) {
        JSONObject aRecord = null;
        if (theIndex != null) {
            aRecord = find(theType, theIndex.matches("\\d+") ? Long.parseLong(theIndex) : -1);
            if (aRecord == null) {
                return result(5, null);
            }
        }
        if (num(theUser.get("AccessLevel")) < 100) {
            return result(1, aRecord);
        }
        switch (theVerb) {
            case "NEW":
                aRecord = new JSONObject();
                if (itsDefaults.get(theType) != null) {
                    aRecord.putAll((JSONObject) itsDefaults.get(theType));
                }
                aRecord.putAll(theBody);
                if (theType.equals("FILERES")) {
                    String aName = "" + aRecord.get("FileName");
                    String aFolder = aName.substring(0, aName.lastIndexOf('/') + 1);
                    aRecord.put("FileName", aName.substring(aFolder.length()));
                    aRecord.put("BaseDir", aRecord.get("BaseDir") + aFolder);
                    aRecord.put("WebBaseDir", aRecord.get("WebBaseDir") + aFolder);
                    for (JSONObject aFile : records("FILERES")) {
                        if (path(aFile).equals(path(aRecord))) {
                            store(aFile, theFile);
                            return result(0, aFile);
                        }
                    }
                }
                long aCode = check(theType, aRecord, null);
                if (aCode == 0) {
                    create(theType, aRecord);
                    if (theType.equals("FILERES")) {
                        store(aRecord, theFile);
                    }
                }
                return result(aCode, aCode == 0 ? aRecord : null);
            case "EDIT":
                if (aRecord == null) {
                    return result(6, null);
                }
                JSONObject aChanged = new JSONObject(aRecord);
                aChanged.putAll(theBody);
                aChanged.put("i", aRecord.get("i"));
                aCode = check(theType, aChanged, aRecord);
                if (aCode == 0) {
                    aRecord.putAll(aChanged);
                    if (theBody.containsKey("ScriptFileRes")) {
                        aRecord.put("ScriptStatus", 4L);
                    }
                }
                return result(aCode, aRecord);
            case "DELETE":
                if (aRecord == null) {
                    return result(6, null);
                }
                if (theType.equals("APPLICATION") && num(aRecord.get("ParentApp")) == 0) {
                    return result(1, aRecord);
                }
                if (num(aRecord.get("RunStatus")) > 0) {
                    return result(25, aRecord);
                }
                remove(theType, aRecord);
                return result(0, aRecord);
            case "CMD":
                return result(aRecord == null ? 6 : command(theType, aRecord, "" + theBody.get("Cmd"), theFile), aRecord);
            default:
                return result(10, aRecord);
        }
    }

    /** 0, or the code of what is wrong with a new or edited record. */
    private long check(String theType, JSONObject theRecord, JSONObject theOld) {
        for (Map.Entry<String, String> aReference : REFERENCES.entrySet()) {
            Object aValue = theRecord.get(aReference.getKey());
            if (aValue != null && num(aValue) != 0 && find(aReference.getValue(), num(aValue)) == null) {
                return 5;
            }
        }
        Object anIdentifier = theRecord.get("Identifier");
        for (JSONObject anOther : records(theType)) {
            if (anOther != theOld && anIdentifier != null && anIdentifier.equals(anOther.get("Identifier"))
                    && Objects.equals(theRecord.get("AppIndex"), anOther.get("AppIndex"))) {
                return 20;
            }
        }
        if (theType.equals("CONNECTION") && (end(theRecord, "SourceId") == null || end(theRecord, "TargetId") == null)) {
            return 4;
        }
        return 0;
    }

    private void create(String theType, JSONObject theRecord) {
        long anIndex = Math.max(itsLastIndex.getOrDefault(theType, 0L), records(theType).stream().mapToLong(r -> num(r.get("i"))).max().orElse(0)) + 1;
        itsLastIndex.put(theType, anIndex);
        theRecord.put("i", anIndex);
        if (theRecord.get("Identifier") == null) {
            Object aPrefix = itsPrefixes.get(theType);
            theRecord.put("Identifier", (aPrefix == null ? theType : aPrefix) + "_" + anIndex);
        }
        records(theType).add(theRecord);
    }

    /** Keeps an uploaded file; the applications whose script it is must be parsed again. */
    private void store(JSONObject theFileRes, byte[] theFile) {
        itsFiles.put(path(theFileRes), theFile == null ? new byte[0] : theFile);
        for (JSONObject anApp : records("APPLICATION")) {
            if (num(anApp.get("ScriptFileRes")) == num(theFileRes.get("i"))) {
                anApp.put("ScriptStatus", 4L);
            }
        }
    }

    /** Removes a record with what hangs on it: sub-applications, resources, alarms, connections. */
    private void remove(String theType, JSONObject theRecord) {
        records(theType).remove(theRecord);
        itsLastIndex.merge(theType, num(theRecord.get("i")), Math::max);
        if (theType.equals("FILERES")) {
            itsFiles.remove(path(theRecord));
        }
        long anIndex = num(theRecord.get("i"));
        for (String aType : new ArrayList<>(itsRecords.keySet())) {
            for (JSONObject anOther : new ArrayList<>(records(aType))) {
                boolean isOwned = theType.equals("APPLICATION") && num(anOther.get(aType.equals("APPLICATION") ? "ParentApp" : "AppIndex")) == anIndex
                        || theType.equals("CHANNEL") && num(anOther.get("ParentChn")) == anIndex
                        || aType.equals("CONNECTION") && (isEnd(anOther, "Source", theType, anIndex) || isEnd(anOther, "Target", theType, anIndex));
                if (isOwned && records(aType).contains(anOther)) {
                    remove(aType, anOther);
                }
            }
        }
    }

    private boolean isEnd(JSONObject theConnection, String theEnd, String theType, long theIndex) {
        return resType(theConnection.get(theEnd + "Type")).equals(theType) && num(theConnection.get(theEnd + "Index")) == theIndex;
    }

    private long command(String theType, JSONObject theRecord, String theCmd, byte[] theFile) {
        if (theType.equals("FILERES") && theCmd.equals("UPDATE")) {
            store(theRecord, theFile);
            return 0;
        }
        if (!theType.equals("APPLICATION")) {
            return 10;
        }
        switch (theCmd) {
            case "PARSE":
            case "PARSE_AUTO":
                return parse(theRecord, theCmd.equals("PARSE_AUTO"));
            case "RUN":
                return run(theRecord, 2, true);
            case "RUNDEBUG":
            case "RUNONCE":
                return run(theRecord, 1, true);
            case "PAUSE":
                return run(theRecord, 1, false);
            case "STOP":
                return run(theRecord, 0, false);
            default:
                return 10;
        }
    }

    /** Sets the RunStatus of an application and of all applications below it. */
    private long run(JSONObject theApp, long theRunStatus, boolean isParseNeeded) {
        if (isParseNeeded && num(theApp.get("ScriptStatus")) != 0) {
            return 11;
        }
        theApp.put("RunStatus", theRunStatus);
        for (JSONObject aChild : records("APPLICATION")) {
            if (num(aChild.get("ParentApp")) == num(theApp.get("i"))) {
                run(aChild, theRunStatus, false);
            }
        }
        return 0;
    }

    /** Checks the application's script; PARSE_AUTO also creates the channels the script declares. */
    private long parse(JSONObject theApp, boolean isAuto) {
        if (num(theApp.get("ScriptType")) == 2) {
            theApp.put("ScriptStatus", 0L);
            return 0;
        }
        JSONObject aFile = find("FILERES", num(theApp.get("ScriptFileRes")));
        byte[] aText = aFile == null ? null : itsFiles.get(path(aFile));
        if (aText == null) {
            theApp.put("ScriptStatus", 1L);
            theApp.put("Msg", "Script file missing");
            return 14;
        }
        String aScript = new String(aText, UTF_8);
        String anError = checkScript(aScript);
        theApp.put("ScriptStatus", anError == null ? 0L : 3L);
        theApp.put("Msg", anError == null ? "" : aFile.get("BaseDir") + "" + aFile.get("FileName") + ", " + anError);
        if (anError != null) {
            return 6;
        }
        if (isAuto) {
            declare(theApp, aScript);
        }
        return 0;
    }

    /** Null, or "line N: what is wrong". */
    private static String checkScript(String theScript) {
        String[] aLines = theScript.split("\n", -1);
        boolean isStarted = false;
        boolean isEnded = false;
        int aLast = 1;
        for (int i = 0; i < aLines.length; i++) {
            String aLine = code(aLines[i]);
            if (aLine == null) {
                return "line " + (i + 1) + ": unterminated string";
            }
            if (aLine.isEmpty()) {
                continue;
            }
            aLast = i + 1;
            if (isEnded) {
                return "line " + aLast + ": text after END APPLICATION";
            }
            if (!isStarted && !aLine.startsWith("APPLICATION ")) {
                return "line " + aLast + ": APPLICATION expected";
            }
            isStarted = true;
            if (aLine.chars().filter(c -> c == '(').count() != aLine.chars().filter(c -> c == ')').count()) {
                return "line " + aLast + ": unbalanced parentheses";
            }
            isEnded = aLine.startsWith("END APPLICATION");
        }
        return isEnded ? null : "line " + aLast + ": END APPLICATION expected";
    }

    /** A script line without its % comment and string contents, trimmed; null if a string is left open. */
    private static String code(String theLine) {
        StringBuilder aCode = new StringBuilder();
        boolean isInString = false;
        for (char c : theLine.toCharArray()) {
            if (c == '"') {
                isInString = !isInString;
                aCode.append(c);
            } else if (c == '%' && !isInString) {
                break;
            } else if (!isInString) {
                aCode.append(c);
            }
        }
        return isInString ? null : aCode.toString().trim();
    }

    private void declare(JSONObject theApp, String theScript) {
        int aType = -1;
        for (String aLine : theScript.split("\n")) {
            String aCode = code(aLine);
            String aFirst = aCode.split("[\\s;]+")[0];
            if (CHANNEL_SECTIONS.contains(aFirst) || OTHER_SECTIONS.contains(aFirst) || aFirst.equals("APPLICATION")) {
                aType = CHANNEL_SECTIONS.indexOf(aFirst);
                aCode = aCode.substring(aFirst.length());
            }
            for (String anItem : aType < 0 ? new String[0] : aCode.split(";")) {
                String anIdentifier = anItem.trim().split("[\\s=]+")[0];
                boolean isDeclared = records("CHANNEL").stream().anyMatch(c -> anIdentifier.equals(c.get("Identifier")) && num(c.get("AppIndex")) == num(theApp.get("i")));
                if (anIdentifier.matches("[A-Za-z_]\\w*") && !isDeclared) {
                    JSONObject aChannel = new JSONObject();
                    aChannel.putAll((JSONObject) itsDefaults.get("CHANNEL"));
                    aChannel.put("AppIndex", theApp.get("i"));
                    aChannel.put("Identifier", anIdentifier);
                    aChannel.put("Name", anIdentifier);
                    aChannel.put("Type", (long) aType);
                    create("CHANNEL", aChannel);
                }
            }
        }
    }

    private JSONObject body(Cursor theCursor) {
        JSONObject aBody = new JSONObject();
        while (!theCursor.accept('}')) {
            String aKey = theCursor.word();
            if (theCursor.accept('{')) {
                aBody.put(aKey, body(theCursor));
            } else if (theCursor.accept('=')) {
                aBody.put(aKey, theCursor.peek() == '"' ? theCursor.string() : number(theCursor.until(";}").trim()));
            } else {
                aBody.put(aKey, theCursor.until(";}").trim());
            }
            theCursor.accept(';');
        }
        return aBody;
    }

    private JSONObject findBy(String theType, String theField, Object theValue) {
        for (JSONObject aRecord : records(theType)) {
            Object aValue = aRecord.get(theField);
            if (aValue != null && (aValue.equals(theValue) || aValue instanceof Number && theValue instanceof Number && num(aValue) == num(theValue))) {
                return aRecord;
            }
        }
        return null;
    }

    private static JSONObject result(long theCode, JSONObject theRecord) {
        JSONObject aResult = new JSONObject();
        aResult.put("Code", theCode);
        if (theRecord != null) {
            aResult.put("i", theRecord.get("i"));
            if (theRecord.get("Identifier") != null) {
                aResult.put("Identifier", theRecord.get("Identifier"));
            }
        }
        return aResult;
    }

    private static boolean matches(Object theValue, char theOp, String theText) {
        if (theValue == null) {
            return false;
        }
        if (theOp == '=' && theText.startsWith("[")) {
            for (String anItem : theText.replaceAll("[\\[\\] ]", "").split("[,;]")) {
                if (matches(theValue, '=', anItem)) {
                    return true;
                }
            }
            return false;
        }
        Object aNumber = number(theText);
        if (!(theValue instanceof Number) || !(aNumber instanceof Number)) {
            return theOp == '=' && theValue.toString().equals(theText);
        }
        int aCompare = Double.compare(((Number) theValue).doubleValue(), ((Number) aNumber).doubleValue());
        return theOp == '=' ? aCompare == 0 : theOp == '>' ? aCompare > 0 : aCompare < 0;
    }

    private static Object number(String theText) {
        try {
            return Long.parseLong(theText);
        } catch (NumberFormatException e) {
            try {
                return Double.parseDouble(theText);
            } catch (NumberFormatException e2) {
                return theText;
            }
        }
    }

    private static long num(Object theValue) {
        return theValue instanceof Number ? ((Number) theValue).longValue() : -1;
    }

    private static String resType(Object theNumber) {
        long aNumber = num(theNumber);
        return aNumber > 0 && aNumber < RES_TYPES.length ? RES_TYPES[(int) aNumber] : "";
    }

    private static int indexOfAny(String theText, String theChars) {
        for (int i = 0; i < theText.length(); i++) {
            if (theChars.indexOf(theText.charAt(i)) >= 0) {
                return i;
            }
        }
        return -1;
    }

    /** Reads the query and putpar grammar: words, quoted strings and text up to a stop character. */
    private static final class Cursor {
        private final String itsText;
        private int itsPos;

        Cursor(String theText) {
            itsText = theText;
        }

        char peek() {
            while (itsPos < itsText.length() && Character.isWhitespace(itsText.charAt(itsPos))) {
                itsPos++;
            }
            return itsPos < itsText.length() ? itsText.charAt(itsPos) : 0;
        }

        boolean accept(char theChar) {
            if (peek() != theChar || theChar == 0) {
                return false;
            }
            itsPos++;
            return true;
        }

        void expect(char theChar) {
            if (!accept(theChar)) {
                throw error();
            }
        }

        String word() {
            peek();
            int aStart = itsPos;
            while (itsPos < itsText.length() && (Character.isLetterOrDigit(itsText.charAt(itsPos)) || itsText.charAt(itsPos) == '_')) {
                itsPos++;
            }
            if (aStart == itsPos) {
                throw error();
            }
            return itsText.substring(aStart, itsPos);
        }

        String string() {
            expect('"');
            StringBuilder aString = new StringBuilder();
            while (itsPos < itsText.length() && itsText.charAt(itsPos) != '"') {
                if (itsText.charAt(itsPos) == '\\' && itsPos + 1 < itsText.length()) {
                    itsPos++;
                }
                aString.append(itsText.charAt(itsPos++));
            }
            expect('"');
            return aString.toString();
        }

        /** Text up to (not including) a stop character outside quotes and brackets. */
        String until(String theStops) {
            int aStart = itsPos;
            int aDepth = 0;
            boolean isInString = false;
            for (; itsPos < itsText.length(); itsPos++) {
                char c = itsText.charAt(itsPos);
                if (c == '"') {
                    isInString = !isInString;
                } else if (!isInString && c == '[') {
                    aDepth++;
                } else if (!isInString && c == ']') {
                    aDepth--;
                } else if (!isInString && aDepth == 0 && theStops.indexOf(c) >= 0) {
                    return itsText.substring(aStart, itsPos);
                }
            }
            throw error();
        }

        private IllegalArgumentException error() {
            return new IllegalArgumentException("Syntax error at position " + itsPos + " in " + itsText);
        }
    }
}
