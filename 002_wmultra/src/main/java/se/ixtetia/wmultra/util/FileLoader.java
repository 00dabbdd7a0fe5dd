/*
 * Loads text, line lists, scripts and JSON, mostly from locations resolved against
 * WMultraBase.itsCodeBase, and writes login data, password records and saved files to disk. Script
 * paths come from a parameter-bank FILERES lookup, which fetchPath turns into a relative web path.
 * Every JSON parse goes through the one shared JSONParser inside a block synchronized on the
 * literal "JSON_PARSE_SYNC", so parses from different threads run one at a time. Read failures in
 * the public methods are logged through IxtetiaLogger or ExceptionHandler rather than thrown, so
 * callers get null, an empty result or whatever was read before the error.
 */
package se.ixtetia.wmultra.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import se.ixtetia.wmultra.LoginData;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.ProgressWindowController;
import se.ixtetia.wmultra.nodes.ApplicationNode;

/**
 * An enum with the single constant INSTANCE, so the parser and other fields below are shared by
 * every caller.
 */
public enum FileLoader {
	INSTANCE;
	public final String itsFilesFolder = "defaultFiles/";
	private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);
	/**
	 * A one-character string holding the carriage-return character (code 13), removed from every
	 * line by readFileList and readMenuFile.
	 */
	private final String nastyString = Character.valueOf((char) 13).toString();
	/**
	 * Shared by all JSON reads; each parse call is made under the "JSON_PARSE_SYNC" lock, and any
	 * new parse site must take the same lock.
	 */
	private final JSONParser itsParser = new JSONParser();
        /**
         * Root folder for saveFileToDisk, which writes under <user.home>/.gp/.
         */
        private final String itsUserHome = System.getProperty("user.home");

	/**
	 * Resolves theFileName relative to WMultraBase.itsCodeBase and returns the whole content with
	 * each line ending in "\n". Returns null only when the URL cannot be built; a read failure
	 * inside readFromFile yields the text read so far, possibly an empty string.
	 */
	public String loadFile(String theFileName) {
		String aFile = null;
		URL url;
		try {
			url = new URL(WMultraBase.itsCodeBase, theFileName);
			LOGGER.log(Level.INFO, "FileLoader.loadFile: {0}", url.getPath());
			aFile = readFromFile(url);
		} catch (MalformedURLException e) {
			String[] anArgumentNameArray = {"File Name", "Stacktrace"};
			Object[] anArgumentArray = {theFileName, e};
			IxtetiaLogger.logError("FileLoader, readFileList!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
		}
		return aFile;
	}

	/**
	 * Same URL resolution as loadFile, but returns the cleaned lines from readFileList: null on a
	 * malformed URL, otherwise a list that is empty if the stream could not be opened.
	 */
	public List<String> loadFileList(String theFileName) {
		List<String> aFile = null;
		URL url;
		try {
			url = new URL(WMultraBase.itsCodeBase, theFileName);
			LOGGER.log(Level.INFO, "FileLoader.loadFileList: {0}", url.getPath());
			aFile = readFileList(url);
		} catch (MalformedURLException e) {
			String[] anArgumentNameArray = {"File Name", "Stacktrace"};
			Object[] anArgumentArray = {theFileName, e};
			IxtetiaLogger.logError("FileLoader, readFileList!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
		}
		return aFile;
	}

	/**
	 * Reads the URL as UTF-8 line by line, removes carriage returns and strips leading whitespace,
	 * so "   key=1" is stored as "key=1". Trailing whitespace is kept. On an IOException the lines
	 * read before the failure are returned.
	 */
	public List<String> readFileList(URL url) {
		List<String> fileContent = new ArrayList<>();
		String strLine;
		try (InputStream in = url.openStream(); BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			while ((strLine = br.readLine()) != null) {
				strLine = strLine.replaceAll(nastyString, "");
				// The ^ anchor removes only leading whitespace; a blank line becomes an empty
				// string and is still added.
				strLine = strLine.replaceAll("^\\s+", "");
				fileContent.add(strLine);
			}
		} catch (IOException e) {
			String[] anArgumentNameArray = {"url", "Stacktrace"};
			Object[] anArgumentArray = {url, e};
			IxtetiaLogger.logError("FileLoader, readFileList!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
		}
		return fileContent;
	}

	/**
	 * Looks up the node's script resource through fetchPath. An empty path, meaning no FILERES
	 * row, returns an empty builder without opening any connection. Otherwise each line is
	 * appended with "\n", so a file "x\r\ny" comes back as "x\ny\n". On an IOException the builder
	 * holds the lines read before it.
	 */
	public final StringBuilder loadScriptFile(ApplicationNode theApplicationNode) {
		String aPath = fetchPath(theApplicationNode.getScriptFileRes());
		LOGGER.log(Level.INFO, "FileLoader.loadFile: {0}", aPath);
		URL url;
		StringBuilder aStringBuilder = new StringBuilder();
		if (!aPath.equals("")) {
			try {
				url = new URL(WMultraBase.itsCodeBase, aPath);
				LOGGER.log(Level.INFO, "URL: {0}", url.toString());
				URLConnection aConnection = url.openConnection();
				// Turns off caching for this connection, so the script is read from its source
				// each time rather than from a URL cache.
				aConnection.setUseCaches(false);
				try (InputStream anInputStream = aConnection.getInputStream();
						InputStreamReader anInputStreamReader = new InputStreamReader(anInputStream, "UTF-8");
						BufferedReader br = new BufferedReader(anInputStreamReader)) {
					String line;
					while ((line = br.readLine()) != null) {
						aStringBuilder.append(line).append("\n");
					}
				}
			} catch (IOException e) {
				String[] anArgumentNameArray = {"theApplicationNode", "Path", "Stacktrace"};
				Object[] anArgumentArray = {theApplicationNode, aPath, e};
				IxtetiaLogger.logError("FileLoader, loadScriptFile!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
			}
		}
		return aStringBuilder;
	}

	/**
	 * Returns null for an empty filename, on a parse error (logged with the character position) or
	 * on an I/O error. The top level of the file must be a JSON object; an array fails the cast
	 * with a ClassCastException, which is not caught here.
	 */
	public final JSONObject loadGraphFile(String theFilename) {
		JSONObject aJSONComponents = null;
		if (!theFilename.equals("")) {
			// Posted before the download starts, so the progress window names the file while it is
			// being fetched.
			ProgressWindowController.INSTANCE.addProgressText("Loading graph file: " + theFilename);
			LOGGER.log(Level.INFO, "FileLoader.loadGraphFile: {0}", theFilename);
			try {
				URL url = new URL(WMultraBase.itsCodeBase, theFilename);
				try (InputStream in = url.openStream()) {
					// String literals are interned, so every block in this class that synchronizes
					// on "JSON_PARSE_SYNC" locks the same object.
					synchronized ("JSON_PARSE_SYNC") {
						aJSONComponents = (JSONObject) itsParser.parse(new InputStreamReader(in, "UTF-8"));
					}
				}
			} catch (ParseException pe) {
				String[] anArgumentNameArray = {"Error in graph json-file Position", "Stacktrace"};
				Object[] anArgumentArray = {pe.getPosition(), pe};
				IxtetiaLogger.logError("FileLoader, loadGraphFile!", pe.getStackTrace(), anArgumentNameArray, anArgumentArray);
			} catch (IOException e) {
				String[] anArgumentNameArray = {"File name", "Stacktrace"};
				Object[] anArgumentArray = {theFilename, e};
				IxtetiaLogger.logError("FileLoader, loadGraphFile!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
			}
		}
		return aJSONComponents;
	}

	/**
	 * Unlike loadGraphFile, theFilename is a local file path opened with FileReader, in the
	 * default charset, and is not resolved against the codebase. Returns null on a parse or I/O
	 * error.
	 */
	public final JSONObject loadJsonFile(String theFilename) {
		LOGGER.log(Level.INFO, "FileLoader.loadJsonFile: {0}", theFilename);
		JSONObject aJSONComponents = null;
		try (BufferedReader br = new BufferedReader(new FileReader(theFilename))) {
			synchronized ("JSON_PARSE_SYNC") {
				aJSONComponents = (JSONObject) itsParser.parse(br);
			}
		} catch (ParseException pe) {
			String[] anArgumentNameArray = {"Error in graph json-file Position", "Stacktrace"};
			Object[] anArgumentArray = {pe.getPosition(), pe};
			IxtetiaLogger.logError("FileLoader, loadJsonFile!", pe.getStackTrace(), anArgumentNameArray, anArgumentArray);
		} catch (IOException e) {
			String[] anArgumentNameArray = {"File name", "Stacktrace"};
			Object[] anArgumentArray = {theFilename, e};
			IxtetiaLogger.logError("FileLoader, loadJsonFile!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
		}
		return aJSONComponents;
	}

	/**
	 * Uses only the first FILERES row for the id and builds ".." + WebBaseDir + FileName, so
	 * "/scripts/" and "a.js" give "../scripts/a.js", which loadScriptFile resolves against the
	 * codebase. Returns "" when no row exists, and loadScriptFile treats that as nothing to load.
	 */
	private String fetchPath(int theFileResId) {
		JSONArray anAppArray = getFileRes(theFileResId);
		Iterator<?> iterator = anAppArray.iterator();
		String aFilePath = "";
		if (iterator.hasNext()) {
			JSONObject aJSONObject = (JSONObject) iterator.next();
			String aWebBaseDir = (String) aJSONObject.get("WebBaseDir");
			String aFileName = (String) aJSONObject.get("FileName");
			aFilePath = ".." + aWebBaseDir + aFileName;
		}
		return aFilePath;
	}

	/**
	 * Same lookup as fetchPath, but joins BaseDir and FileName with no prefix, so "/opt/data/" and
	 * "a.js" give "/opt/data/a.js".
	 */
	public String fetchSystemPath(int theFileResId) {
		JSONArray anAppArray = getFileRes(theFileResId);
		Iterator<?> iterator = anAppArray.iterator();
		String aFilePath = "";
		if (iterator.hasNext()) {
			JSONObject aJSONObject = (JSONObject) iterator.next();
			String aWebBaseDir = (String) aJSONObject.get("BaseDir");
			String aFileName = (String) aJSONObject.get("FileName");
			aFilePath = aWebBaseDir + aFileName;
		}
		return aFilePath;
	}

	/**
	 * Asks the parameter bank for the FILERES entries whose i equals the id, requesting the
	 * BaseDir, WebBaseDir and FileName fields, and returns the "FILERES" array from the result.
	 */
	private JSONArray getFileRes(int theFileResId) {
		JSONObject aJSONNodeResult = ParameterBankIO.INSTANCE.getObjectFromPB("FILERES{i=" + theFileResId + ";BaseDir;WebBaseDir;FileName;}");
		return (JSONArray) aJSONNodeResult.get("FILERES");
	}
        /**
         * Cleans lines the same way as readFileList (carriage returns removed, leading whitespace
         * stripped, blank lines kept) but logs failures under its own name. Lines read before an
         * IOException are returned.
         */
        public List<String> readMenuFile(URL url) {
		List<String> fileContent = new ArrayList<>();
		String strLine;
		try (InputStream in = url.openStream(); BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			while ((strLine = br.readLine()) != null) {
				strLine = strLine.replaceAll(nastyString, "");
                                strLine = strLine.replaceAll("^\\s+", "");
				fileContent.add(strLine);
			}
		} catch (IOException e) {
			String[] anArgumentNameArray = {"url", "Stacktrace"};
			Object[] anArgumentArray = {url, e};
			IxtetiaLogger.logError("FileLoader, readMenuFile!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
		}
		return fileContent;
	}
        
        /**
         * Adds one comma-separated record (module name, address, user name, encrypted password,
         * URL) to password.txt in the working directory. It reads the whole file, appends the new
         * line and writes everything back.
         */
        public void store(String theModuleName, String theModuleAdress, String theUsername, String thePassword, String theUrl) {
            String aFile = "";
            try {
                // readFromFile throws when password.txt does not exist yet; the empty catch leaves
                // aFile as "", so the first call creates the file holding one record.
                aFile = FileLoader.INSTANCE.readFromFile("password.txt");
            } catch (IOException e) {
                
            }
            // The password is kept encrypted, and each entry ends its own line.
            aFile += theModuleName + "," + theModuleAdress + "," + theUsername + "," + CryptoUtils.INSTANCE.encryptToText(thePassword) + "," + theUrl + "\n";
            try {
                FileLoader.INSTANCE.writeToFile("password.txt", aFile);
            } catch (IOException e) {
                String[] anArgumentNameArray = {"theModuleName", "theModuleAdress", "theUsername", "theUrl", "Stacktrace"};
                Object[] anArgumentArray = {theModuleName, theModuleAdress, theUsername, theUrl, e};
                IxtetiaLogger.logError("FileLoader, store!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
            }
        }
        
        /**
         * CryptoUtils.INSTANCE.decrypt returns the stored login data as JSON text, which must be
         * an array of objects. Each object becomes one LoginData whose fields are copied by key,
         * and a missing key gives null. On a parse error the error is logged and the list stays
         * empty.
         */
        public List<LoginData> loadLoginData() {
            List<LoginData> aLoginDataList = new ArrayList<>();
            String aLoginDataString = CryptoUtils.INSTANCE.decrypt();
            Iterator<?> anIterator;
            try { 
                JSONArray aJSONArray;
                synchronized ("JSON_PARSE_SYNC") {
                    aJSONArray = (JSONArray)itsParser.parse(aLoginDataString);
                }
                anIterator = aJSONArray.iterator();
            
                while(anIterator.hasNext()) {
                    JSONObject aJSONObject = (JSONObject)anIterator.next();
                    LoginData aLoginData = new LoginData();
                    aLoginData.setSeriesNumber((String)aJSONObject.get("serial"));
                    aLoginData.setModuleName((String)aJSONObject.get("moduleName"));
                    aLoginData.setModuleAddress((String)aJSONObject.get("moduleAddress"));
                    aLoginData.setDomain((String)aJSONObject.get("domain"));
                    aLoginData.setUserName((String)aJSONObject.get("userName"));
                    aLoginData.setPassword((String)aJSONObject.get("password"));
                    aLoginData.setUrl((String)aJSONObject.get("url"));
                    // json-simple parses integer numbers as Long, so "type" is cast to Long and
                    // not to Integer.
                    aLoginData.setSelectedTypeIndex((Long)aJSONObject.get("type"));
                    aLoginDataList.add(aLoginData);
                }
            } catch (ParseException e) {
                String[] anArgumentNameArray = {"Stacktrace"};
                Object[] anArgumentArray = {e};
                IxtetiaLogger.logError("FileLoader, loadLoginData!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
            }
            return aLoginDataList;    
        }
        
        /**
         * Mirror of loadLoginData: each LoginData becomes a JSON object with the same keys, in
         * list order, and the whole array goes to CryptoUtils.INSTANCE.encrypt for storage. The
         * keys here must match those in loadLoginData, or saved values will not be read back. An
         * empty list saves an empty array.
         */
        public void saveLoginData(List<LoginData> theLoginDataList) {
            JSONArray anArray = new JSONArray();
            theLoginDataList.stream()              
              .map((aLD) -> {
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
              })
              .forEach((aJSONObject) -> {
                  anArray.add(aJSONObject);
              });
            CryptoUtils.INSTANCE.encrypt(anArray);
            
        }
        
        /**
         * Writes theFile under <user.home>/.gp/<thePath>, replacing any file of the same name.
         * thePath is joined to theFilename with no separator, so it must end with one: "logs/" and
         * "run.txt" give ~/.gp/logs/run.txt. removeOldFiles runs before the write, so with four
         * older .txt files already present the folder holds five after a new name is written.
         */
        public void saveFileToDisk(String thePath, String theFilename, String theFile) {
            String aPath = itsUserHome + File.separator + ".gp" + File.separator + thePath;
            File aDir = new File(aPath);
            // mkdirs returns false both on failure and when the folder already exists, so
            // isDirectory tells the two apart. Only a real failure is logged, and the write is
            // still attempted.
            if (!aDir.mkdirs() && !aDir.isDirectory()) {
                LOGGER.log(Level.SEVERE, "Could not create folder: {0}", aPath);
            }
            // Element 1 of the split is the text after the first dot, e.g. "json" for
            // "report.json". A name with no dot skips the cleanup.
            String[] aSplitFilename = theFilename.split("\\.");
            if(aSplitFilename.length > 1) {
                removeOldFiles(aPath, aSplitFilename[1]);
            }
            File aFile = new File(aPath+theFilename);
            try(BufferedWriter outputStream = new BufferedWriter(new FileWriter(aFile))) {
                outputStream.write(theFile);
            } catch (IOException ex) {
                LOGGER.log(Level.SEVERE, null, ex);
            }
        }
        
        /**
         * Keeps at most four files in thePath whose text after the first dot, lower-cased, equals
         * theExtension. The matches are sorted by File.compareTo, which compares pathnames, and
         * all but the last four are deleted: with log1.txt to log6.txt, log1 and log2 go.
         * theExtension is compared as given, so it must be lower case to match.
         */
        private void removeOldFiles(String thePath, String theExtension) {
            File folder = new File(thePath);
            File[] aListOfFiles = folder.listFiles((File dir, String name) -> {
                if(name.contains(".")) {
                    String[] splitName = name.split("\\.");
                    return (splitName[1].toLowerCase().equals(theExtension));
                } else {
                    return false;
                }                
            });
            // listFiles returns null when the folder does not exist or cannot be read; nothing is
            // removed then.
            if (aListOfFiles == null) {
                return;
            }
            Arrays.sort(aListOfFiles);
            if(aListOfFiles.length > 4) {
                for(int i=0; i < (aListOfFiles.length - 4); i++) {
                    aListOfFiles[i].delete();
                }
            }
            
        }
        
        /**
         * Fetches fileURL as given, not against the codebase, and parses the body as a JSON
         * object. A status other than 200 is logged and gives null. An unknown host, any other I/O
         * error or a parse error is shown through ExceptionHandler and also gives null; a
         * malformed URL is an IOException and takes that branch. UnknownHostException is caught
         * first because it is a subclass of IOException.
         */
        public JSONObject downloadFile(String fileURL) {
            JSONObject aJSONObject = null;
            try {
                URL url = new URL(fileURL);
                HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
                int responseCode = httpConn.getResponseCode();

                // always check HTTP response code first
                if (responseCode == HttpURLConnection.HTTP_OK) {            
                    try(InputStream inputStream = httpConn.getInputStream()) {
                        synchronized("JSON_PARSE_SYNC") {
                            aJSONObject = (JSONObject) itsParser.parse(new InputStreamReader(inputStream, "UTF-8"));
                        }
                    }
                } else {
                    LOGGER.log(Level.SEVERE, "Can't download file. Response code: " + responseCode);
                }
                httpConn.disconnect();
            } catch(UnknownHostException uhe) {
                ExceptionHandler.INSTANCE.presentException(this, "No internet access!", uhe);
            } catch (IOException ioe) {
               ExceptionHandler.INSTANCE.presentException(this, "IOException!", ioe);
            } catch (ParseException pe) {
               ExceptionHandler.INSTANCE.presentException(this, "ParseException!", pe);
            }
            return aJSONObject;
        }

	/**
	 * Reads a whole local file as UTF-8 and lets the IOException propagate; store relies on this
	 * to detect a missing password.txt.
	 */
	private static String readFromFile(String fileName) throws IOException {
		String content = new String(Files.readAllBytes(Paths.get(fileName)), Charset.forName("UTF-8"));
		return content;
	}

	private static List<String> readFromFileByLines(String fileName) throws IOException {
		List<String> lines = Files.readAllLines(Paths.get(fileName), Charset.forName("UTF-8"));
		return lines;
	}

	private static void writeToFile(String theFileName, byte[] theContent) throws IOException {
		Files.write(Paths.get(theFileName), theContent, StandardOpenOption.CREATE);
	}

	private static void writeToFile(String theFileName, String theContent) throws IOException {
		Files.write(Paths.get(theFileName), theContent.getBytes(Charset.forName("UTF-8")), StandardOpenOption.CREATE);
	}

	/**
	 * Overload used by loadFile: reads the URL as UTF-8 and appends "\n" after every line, so
	 * "a\r\nb" becomes "a\nb\n". Errors are logged and the text read so far is returned.
	 */
	private static String readFromFile(URL url) {
		StringBuilder fileContent = new StringBuilder();
		String strLine;
		try (InputStream in = url.openStream(); BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"))) {
			while ((strLine = br.readLine()) != null) {
				fileContent.append(strLine);
				fileContent.append("\n");
			}
		} catch (IOException e) {
			String[] anArgumentNameArray = {"Url", "Stacktrace"};
			Object[] anArgumentArray = {url, e};
			IxtetiaLogger.logError("FileLoader, readFromFile!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
		}
		return fileContent.toString();
	}
}
