/*
 * Holds a file resource described by JSON. updateNodeWithJSONData copies the index and strips
 * quotes from the base directory and file name, and triggers no update.
 */
package se.ixtetia.wmultra.nodes;

import org.json.simple.JSONObject;

public class FileResNode extends TreeObjectNode {

	/**
	 * Both stay null until matching keys arrive.
	 */
	private String itsWebBaseDir;
	private String itsFileName;

	public FileResNode(String theType) {
		super(theType);
	}

	public final void updateNodeWithJSONData(JSONObject theJSONObject) {
		if (theJSONObject.containsKey("i")) {
			Number anIndex = (Number) theJSONObject.get("i");
			setIndex(anIndex.intValue());
		}
		if (theJSONObject.containsKey("WebBaseDir")) {
			String aWebBaseDir = (String) theJSONObject.get("WebBaseDir");
			// A quoted web is stored as web, and absent keys leave earlier values in place.
			setWebBaseDir(aWebBaseDir.replace("\"", ""));
		}
		if (theJSONObject.containsKey("FileName")) {
			String aFileName = (String) theJSONObject.get("FileName");
			setFileName(aFileName.replace("\"", ""));
		}
	}
	public String getWebBaseDir() {
		return itsWebBaseDir;
	}

	public void setWebBaseDir(String theWebBaseDir) {
		itsWebBaseDir = theWebBaseDir;
	}
	public String getFileName() {
		return itsFileName;
	}

	public void setFileName(String theFileName) {
		itsFileName = theFileName;
	}
}
