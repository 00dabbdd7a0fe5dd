/*
 * Loads text, scripts, menus and JSON from URLs resolved against WMultraBase.itsCodeBase, from
 * local files, or over HTTP. It also reads and writes module login records through CryptoUtils and
 * applies settings.properties to Settings. Script and resource paths are built by looking up a
 * file-resource id in the parameter bank (fetchPath/fetchSystemPath) and then loading the result.
 * Almost every method catches its I/O and parse failures, logs them, and returns null, an empty
 * value or partial data instead of throwing. Callers must therefore check the result rather than
 * rely on exceptions.
 */
package se.ixtetia.wmultra.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import se.ixtetia.wmultra.LoginData;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;

public enum FileLoader {
    INSTANCE;

    public final String itsFilesFolder = "defaultFiles/";
// Logger
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
    /**
     * A one-character string holding a carriage return, removed from every line by readFileList
     * and readMenuFile.
     */
    private final String nastyString = Character.valueOf('\r').toString();
    
    private JSONParser itsParser = new JSONParser();

    /**
     * Resolves theFileName relative to the code base, so "a/b.txt" under a base of ".../app/"
     * reads ".../app/a/b.txt". Returns null only if the URL is malformed; read failures come back
     * from readFromFile as "".
     */
    public String loadFile(String theFileName) {
        String aFile = null;
        try {
            URL url = new URL(WMultraBase.itsCodeBase, theFileName);
            LOGGER.log(Level.INFO, "FileLoader.loadFile: {0}", url.getPath());
            aFile = readFromFile(url);
        } catch (MalformedURLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return aFile;
    }

    /**
     * Same resolution as loadFile, but returns lines instead of one string; null only on a
     * malformed URL.
     */
    public List<String> loadFileList(String theFileName) {
        List<String> aFile = null;
        try {
            URL url = new URL(WMultraBase.itsCodeBase, theFileName);
            LOGGER.log(Level.INFO, "FileLoader.loadFileList: {0}", url.getPath());
            aFile = readFileList(url);
        } catch (MalformedURLException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return aFile;
    }

    /**
     * Any failure is logged at INFO and the list is returned as it stands: empty if the stream
     * never opened, or holding the lines read before the error.
     */
    public List<String> readFileList(URL url) {
        List<String> fileContent = new ArrayList<>();
        try (InputStream in = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String strLine;
            while ((strLine = br.readLine()) != null)   {
                strLine = strLine.replaceAll(nastyString, "");
                // Leading whitespace is dropped but trailing is kept, so "  \tkey = v " becomes
                // "key = v ".
                strLine = strLine.replaceAll("^\\s+", "");
                fileContent.add(strLine);
            }
            br.close();
            in.close();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FileLoader.readFileList: {0}", e);
        }
        return fileContent;
    }

    /**
     * The script's location comes from the parameter bank via fetchPath, which yields a path like
     * "../scripts/x.js" that is then resolved against the code base.
     */
    public final StringBuilder loadScriptFile(ApplicationNode theApplicationNode) {
        String aPath = fetchPath(theApplicationNode.getScriptFileRes());
        LOGGER.log(Level.INFO, "FileLoader.loadFile: {0}", aPath);
        StringBuilder aStringBuilder = new StringBuilder();
        // An unknown resource id gives an empty path, and the method then returns an empty builder
        // without touching the network.
        if (!aPath.equals("")) {
            try {
                URL url = new URL(WMultraBase.itsCodeBase, aPath);
                LOGGER.log(Level.INFO, "URL: {0}", url.toString());
                URLConnection aConnection = url.openConnection();
                // Disabling caches makes each call fetch the current script instead of a cached
                // copy.
                aConnection.setUseCaches(false);
                InputStream anInputStream = aConnection.getInputStream();
                InputStreamReader anInputStreamReader = new InputStreamReader(anInputStream, "UTF-8");
                try (BufferedReader br = new BufferedReader(anInputStreamReader)) {
                    String line;
                    while ((line = br.readLine()) != null)  {
                        // Each line is re-terminated with "\n", so CRLF input ends up LF-only and
                        // the text always ends with a newline when non-empty.
                        aStringBuilder.append(line).append("\n");
                    }
                }
            } catch (IOException ex) {
                // The doubled quote is required because the logger formats with MessageFormat,
                // where a single quote starts a quoted section and would hide {0}.
                LOGGER.log(Level.INFO, "Couldn''t find {0}", aPath);
            } 
        }
        return aStringBuilder;
    }

    /**
     * An empty name returns null without updating the progress text. Otherwise the top-level JSON
     * value must be an object.
     */
    public final JSONObject loadGraphFile(String theFilename) {
        JSONObject aJSONComponents = null;
        if (!theFilename.equals("")) {
            WMultraBase.setProgressText("Loading graph file: " + theFilename);
            LOGGER.log(Level.INFO, "FileLoader.loadGraphFile: {0}", theFilename);
            try {
                URL url = new URL(WMultraBase.itsCodeBase, theFilename);
                try (InputStream in = url.openStream()) {
                    aJSONComponents = (JSONObject) itsParser.parse(new InputStreamReader(in, "UTF-8"));
                }
            } catch (ParseException pe) {
                LOGGER.log(Level.SEVERE, "FileLoader.loadGraphFile: Error in graph json-file Position: {0}", pe.getPosition());
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "FileLoader.loadGraphFile: Couldn''t find {0}", theFilename);
            } 
        }
        return aJSONComponents;
    }

    /**
     * Unlike the URL-based loaders, theFilename is a filesystem path opened directly, relative to
     * the process working directory. Parse and I/O errors both return null.
     */
    public final JSONObject loadJsonFile(String theFilename) {
        LOGGER.log(Level.INFO, "FileLoader.loadJsonFile: {0}", theFilename);
        JSONObject aJSONComponents = null;  
        try (BufferedReader br = new BufferedReader(new FileReader(theFilename))) {
            aJSONComponents = (JSONObject) itsParser.parse(br);
        } catch (ParseException pe) {
            LOGGER.log(Level.SEVERE, "Error in graph json-file Position: {0}", pe.getPosition());
        } catch (IOException ex) {
            LOGGER.log(Level.INFO, "Couldn''t find {0}", theFilename);
        }
        return aJSONComponents;
    }

    /**
     * Queries FILERES for one resource id and builds a web-relative path from the first record
     * only. For WebBaseDir "/scripts/" and FileName "run.js" the result is "../scripts/run.js". If
     * the query returns no records, the result is "".
     */
    public String fetchPath(int theFileResId) {
        String aResult = ParameterBankIO.INSTANCE.getDataFromPB("FILERES{i=" + theFileResId + ";BaseDir;WebBaseDir;FileName;}");
        JSONObject aJSONNodeResult;
        aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray anAppArray;
        anAppArray = (JSONArray) aJSONNodeResult.get("FILERES");
        Iterator<JSONObject> iterator = anAppArray.iterator();
        String aFilePath = "";
        if (iterator.hasNext()) {
            JSONObject theJSONObject = iterator.next();
            String aWebBaseDir = (String) theJSONObject.get("WebBaseDir");
            String aFileName = (String) theJSONObject.get("FileName");
            // Plain concatenation, so WebBaseDir must carry its own leading and trailing
            // separators.
            aFilePath = ".." + aWebBaseDir + aFileName;
        }
        return aFilePath;
    }

    /**
     * Same query as fetchPath, but joins BaseDir and FileName with no ".." prefix, giving a path
     * on the system side rather than one relative to the code base.
     */
    public String fetchSystemPath(int theFileResId) {
        String aResult = ParameterBankIO.INSTANCE.getDataFromPB("FILERES{i=" + theFileResId + ";BaseDir;WebBaseDir;FileName;}");
        JSONObject aJSONNodeResult;
        aJSONNodeResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONArray anAppArray;
        anAppArray = (JSONArray) aJSONNodeResult.get("FILERES");
        Iterator<JSONObject> iterator = anAppArray.iterator();
        String aFilePath = "";
        if (iterator.hasNext()) {
            JSONObject theJSONObject = iterator.next();
            String aWebBaseDir = (String) theJSONObject.get("BaseDir");
            String aFileName = (String) theJSONObject.get("FileName");
            aFilePath = aWebBaseDir + aFileName;
        }
        return aFilePath;
    }

    /**
     * Reads and trims lines exactly as readFileList does, but only IOException is caught here, so
     * other runtime exceptions propagate to the caller.
     */
    public List<String> readMenuFile(URL url) {
        List<String> fileContent = new ArrayList<>();
        try (InputStream in = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String strLine;
            while ((strLine = br.readLine()) != null)   {
                strLine = strLine.replaceAll(nastyString, "");
                strLine = strLine.replaceAll("^\\s+", "");
                fileContent.add(strLine);
            }
            br.close();
            in.close();
        } catch (IOException e) {
            LOGGER.log(Level.INFO, "FileLoader.readMenuFile: {0}", e);
        }
        return fileContent;
    }

    /**
     * Appends one comma-separated record to password.txt in the working directory. A missing or
     * unreadable file is treated as empty, so the first call creates it with a single line.
     */
    public void store(String theModuleName, String theModuleAdress, String theUsername, String thePassword, String theUrl) {
        String aFile = "";
        try {
            aFile = readFromFile("password.txt");
        } catch (IOException e) {
        }
        // The password is kept encrypted, and each entry ends its own line.
        aFile = aFile + theModuleName + "," + theModuleAdress + "," + theUsername + "," + CryptoUtils.INSTANCE.encryptToText(thePassword) + "," + theUrl + "\n";
        try {
            // Writing with only CREATE does not truncate, but the new text is the old content plus
            // one line, so it always fully covers what was there.
            writeToFile("password.txt", aFile);
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * A parser separate from itsParser, used only by loadLoginData.
     */
    JSONParser itsJSONParser = new JSONParser();

    /**
     * Whatever CryptoUtils.decrypt returns must be a JSON array of objects using the same keys
     * saveLoginData writes. A parse error is logged and yields an empty list, or the records built
     * before the error.
     */
    public List<LoginData> loadLoginData() {
        List<LoginData> aLoginDataList = new ArrayList<>();
        String aLoginDataString = CryptoUtils.INSTANCE.decrypt();
        try {
            JSONArray aJSONArray = (JSONArray) itsJSONParser.parse(aLoginDataString);
            Iterator anIterator = aJSONArray.iterator();

            while (anIterator.hasNext()) {
                JSONObject aJSONObject = (JSONObject) anIterator.next();
                LoginData aLoginData = new LoginData();
                aLoginData.setSeriesNumber((String)aJSONObject.get("serial"));
                aLoginData.setModuleName((String)aJSONObject.get("moduleName"));
                aLoginData.setModuleAddress((String)aJSONObject.get("moduleAddress"));
                aLoginData.setDomain((String)aJSONObject.get("domain"));
                aLoginData.setUserName((String)aJSONObject.get("userName"));
                aLoginData.setPassword((String)aJSONObject.get("password"));
                aLoginData.setUrl((String)aJSONObject.get("url"));
                // json-simple parses whole numbers as Long, which is why the type index is cast to
                // Long.
                aLoginData.setSelectedTypeIndex((Long)aJSONObject.get("type"));
                aLoginDataList.add(aLoginData);
            }
        } catch (ParseException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return aLoginDataList;
    }

    /**
     * Builds one JSON object per record with the keys loadLoginData reads back, so a save followed
     * by a load round-trips every field. The array is then handed to CryptoUtils.encrypt.
     */
    public void saveLoginData(List<LoginData> theLoginDataList) {
        JSONArray anArray = new JSONArray();
        theLoginDataList.stream().map((aLD) -> {
            JSONObject aJSONObject = new JSONObject();
            aJSONObject.put("serial", aLD.getSeriesNumber());
            aJSONObject.put("moduleName", aLD.getModuleName());
            aJSONObject.put("moduleAddress", aLD.getModuleAddress());
            aJSONObject.put("domain", aLD.getDomain());
            aJSONObject.put("userName", aLD.getUserName());
            aJSONObject.put("password", aLD.getPassword());
            aJSONObject.put("url", aLD.getUrl());
            aJSONObject.put("type", aLD.getSelectedTypeIndex());
            return aJSONObject;
        }).forEach((aJSONObject) -> {
            anArray.add(aJSONObject);
        });
        CryptoUtils.INSTANCE.encrypt(anArray);
    }
    
    /**
     * Reads settings.properties from the classpath and passes all properties to
     * Settings.setupSettings before overriding the version and upgrade URL.
     */
    public static void loadSettings() {
 
        Properties prop = new Properties();
        InputStream input = null;
 
        try  {
 
            input = FileLoader.class.getClassLoader().getResourceAsStream("settings.properties");
 
            // load a properties file
            prop.load(input);
            
            // the compatible versions; version and upgrade_url are set again below
            Settings.INSTANCE.setupSettings(prop);
            // get the property values
            String aVersion = prop.getProperty("version");
            // The version keeps only the integer before the first underscore. For example,
            // "12_3-SNAPSHOT" becomes "12_3", then "12", and "007_1" becomes "7". A non-numeric
            // first part makes parseInt throw NumberFormatException, which is not caught here.
            aVersion = aVersion.replace("-SNAPSHOT", "");
            String[] aSplitVersion = aVersion.split("_");
            Settings.INSTANCE.setVersion(String.valueOf(Integer.parseInt(aSplitVersion[0])));
            Settings.INSTANCE.setUpgradeUrl(prop.getProperty("upgrade_url"));
 
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "FileLoader.loadSettings:{0}", ex);
        } finally {
            // Closing is done by hand in finally because the stream is opened inside the try block
            // instead of in a try-with-resources header.
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }

    }

    /**
     * Takes an absolute URL, not one relative to the code base. Any non-200 response, I/O error or
     * parse error yields null.
     */
    public JSONObject downloadFile(String fileURL) {
        JSONObject aJSONObject = null;
        try {
          URL url = new URL(fileURL);
          HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
          // getResponseCode sends the request, and the body is only read when the status is
          // HTTP_OK.
          int responseCode = httpConn.getResponseCode();
          // always check HTTP response code first
          if (responseCode == HttpURLConnection.HTTP_OK) {
              // opens input stream from the HTTP connection
              try (InputStream inputStream = httpConn.getInputStream()) {
                  aJSONObject = (JSONObject) itsParser.parse(new InputStreamReader(inputStream, "UTF-8"));
              }
          } else {
              LOGGER.log(Level.SEVERE, "Can't download file. Response code: " + responseCode);              
          }
        } catch (IOException | ParseException ex) {
            LOGGER.log(Level.SEVERE, null, ex);
        }
        return aJSONObject;
    }

    /**
     * Reads a whole local file as UTF-8. store relies on the IOException thrown for a missing file
     * to start from an empty string.
     */
    private static String readFromFile(String fileName) throws IOException {
        return new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName("UTF-8"));
    }

    private static List<String> readFromFileByLines(String fileName) throws IOException {
        return Files.readAllLines(Paths.get(fileName), Charset.forName("UTF-8"));
    }

    private static void writeToFile(String theFileName, byte[] theContent) throws IOException {
        Files.write(Paths.get(theFileName), theContent, StandardOpenOption.CREATE);
    }

    private static void writeToFile(String theFileName, String theContent) throws IOException {
        Files.write(Paths.get(theFileName), theContent.getBytes(Charset.forName("UTF-8")), StandardOpenOption.CREATE);
    }

    /**
     * Unlike readFileList, any exception discards the partial content and returns "", and lines
     * are kept untrimmed, with "\n" appended to each.
     */
    private static String readFromFile(URL url) {
        StringBuilder fileContent = new StringBuilder();
        try (InputStream in = url.openStream();
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
            String strLine;
            while ((strLine = br.readLine()) != null)  {
                    fileContent.append(strLine);
                    fileContent.append("\n");
            }
            br.close();
            in.close();
        } catch (Exception e) {
            LOGGER.log(Level.INFO, "FileLoader.readFileList: {0}", e);
            return "";
        }
        return fileContent.toString();
    }
}
