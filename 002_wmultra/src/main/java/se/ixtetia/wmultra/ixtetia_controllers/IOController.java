/*
 * Saves application nodes and their scripts to PB through ParameterBankIO, asks PB to parse those
 * scripts, and writes timestamped backup copies to disk. Saving walks an application tree
 * bottom-up: saveAllBelow recurses into children before saving the node itself, and the private
 * saveApplication decides for each node whether to write it, then writes the graph, then the
 * script, then sends a parse command. startSave and saveApplicationInBackground run this work on a
 * new thread; startSave also shows the shared progress window for the whole walk and hands the
 * collected SaveInfo warnings to a callback. Backups walk the tree top-down instead and write each
 * graph and script file under a date-stamped name.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ExceptionHandler;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GraphGenerator;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.ScriptGenerator;
import se.ixtetia.wmultra.util.Settings;

/**
 * Single-constant enum, so INSTANCE is the only IOController; it implements NodeSelectedObserver
 * so that node events can trigger a save of the root.
 */
public enum IOController implements NodeSelectedObserver
{
    INSTANCE;

    /**
     * Severity attached to each SaveInfo; getString returns text equal to the constant's own name.
     */
    public enum INFO_TYPE
    {
        WARNING("WARNING"),
        ERROR("ERROR"),
        INFO("INFO");

        private final String itsInfoType;

        INFO_TYPE(String theInfoType)
        {
            itsInfoType = theInfoType;
        }

        public String getString()
        {
            return itsInfoType;
        }
    }

    /**
     * Saves the root application in the background on event 13 or 50 when the root application is current.
     *
     * @param theEventType The event type
     * @param theNode The selected object node
     */
    @Override
    public void nodeEvent(int theEventType, TreeObjectNode theNode)
    {
        // The save goes through saveApplicationInBackground, so this handler returns at once and
        // any warnings end up in a throwaway list.
        if (theEventType == 13 || theEventType == 50)
        {
            if (ObjectModel.INSTANCE.getCurrentApplication().getType().equals("ROOTAPPLICATION"))
            {
                this.saveApplicationInBackground(ObjectModel.INSTANCE.getRoot(), false);
            }
        }
    }

    /**
     * Saves only the root node, not its children, and discards warnings; the root passes the save
     * test unless it is running, because isRoot is true.
     */
    public void saveRoot()
    {
        this.saveApplicationInBackground(ObjectModel.INSTANCE.getRoot(), false);
    }

    /**
     * Start saving the application below theApplication.
     * A thread will be started and this method will not be blocking.
     * @param theSaveCallback If you want info about the saving you could supply a callback.
     * @param theApplication Parent application of the applications to be saved
     * @param theForceSave Save even if application is not modified
     */
    public void startSave(SaveCallback theSaveCallback, ApplicationNode theApplication, boolean theForceSave)
    {
        // The progress window is shown and hidden inside this thread, so GP and polling stay
        // disabled for the whole walk and are re-enabled in finally even when saving throws.
        Thread thread = new Thread("Start Save")
        {
            @Override
            public void run()
            {
                TextController.INSTANCE.clearErrorText();
                ProgressWindowController.INSTANCE.clearProgressText();
                ProgressWindowController.INSTANCE.showProgressWindow(WMultraBase.getResourceBundleString("SAVING_TITLE"),
                        WMultraBase.getResourceBundleString("SAVING_LABEL"));

                try
                {
                    List<SaveInfo> aSaveInfoList = new ArrayList();
                    // One list is shared across the whole recursion, so warnings appear in the
                    // order nodes are saved, children before parents.
                    saveAllBelow(theApplication, theForceSave, aSaveInfoList);

                    // The callback runs on this save thread, not the caller's, and is skipped when
                    // saving throws, because the exception jumps straight to the catch.
                    if (theSaveCallback != null)
                    {
                        theSaveCallback.saveDone(aSaveInfoList);
                    }
                } catch (Exception e)
                {
                    ExceptionHandler.INSTANCE.presentException(this, "Error saving", e, "Root Application",
                            theApplication);
                } finally
                {
                    ProgressWindowController.INSTANCE.hideProgressWindow();
                }
            }
        };

        thread.start();
    }

    /**
     * Save the application below theApplication.
     * @param theApplicationNode Parent application
     * @param theForceSave Save even if application is not modified
     * @param aSaveInfoList A list containing info produced in save
     */
    public void saveAllBelow(ApplicationNode theApplicationNode, boolean theForceSave, List<SaveInfo> aSaveInfoList)
    {
        // Children are saved before their parent: for a root with apps A and B the order is A's
        // subtree, B's subtree, then the root. Unlike the public two-argument saveApplication, no
        // lock check is made here.
        for(ApplicationNode anApp : theApplicationNode.getChildrenApplications())
        {
            saveAllBelow(anApp, theForceSave, aSaveInfoList);
        }
        saveApplication(theApplicationNode, theForceSave, aSaveInfoList);
    }

    /**
     * Save the application theApplication
     * @param theApplicationNode Application to be saved
     * @param theForceSave Save even if application is not modified
     */
    public void saveApplication(ApplicationNode theApplicationNode, boolean theForceSave)
    {
        try
        {
            // Locked applications are skipped silently and produce no info entry.
            if (!theApplicationNode.isLocked())
            {
                // Warnings go into a throwaway list, so a running, modified application leaves no
                // trace for the caller.
                this.saveApplication(theApplicationNode, theForceSave, new ArrayList<>());
            }
        } catch (Exception e)
        {
            ExceptionHandler.INSTANCE.presentException(this, "Error saving", e, "Root Application", theApplicationNode);
        }
    }

    /**
     * Save the application theApplication in background
     * @param theApplicationNode Application to be saved
     * @param theForceSave Save even if application is not modified
     */
    public void saveApplicationInBackground(ApplicationNode theApplicationNode, boolean theForceSave)
    {
        Thread thread = new Thread("Save app")
        {
            @Override
            public void run()
            {
                try
                {
                    // No lock check is made here, unlike saveApplication(node, force).
                    IOController.this.saveApplication(theApplicationNode, theForceSave, new ArrayList<>());
                } catch (Exception e)
                {
                    ExceptionHandler.INSTANCE.presentException(this, "Error saving", e, "Root Application",
                            theApplicationNode);
                }
            }
        };

        thread.start();
    }

    /**
     * Saves graph and script to PB and then parses the script.
     * A running application is not saved; if it is modified a warning is added to aSaveInfoList.
     * @param isForceingSave Force save even if there are no changes to the graph
     */
    private void saveApplication(ApplicationNode theApplicationNode, boolean isForceingSave, List<SaveInfo> aSaveInfoList)
    {
        boolean isModified = theApplicationNode.isModified();
        boolean isRoot = theApplicationNode.getType().equals("ROOTAPPLICATION");
        boolean isInErrorState = theApplicationNode.getScriptStatus() == ApplicationNode.SCRIPT_STATUS.ERROR;
        boolean isInReparseState = theApplicationNode.getScriptStatus() == ApplicationNode.SCRIPT_STATUS.REPARSE;
        boolean isMissingfileState = theApplicationNode.getScriptStatus() == ApplicationNode.SCRIPT_STATUS.MISSINGFILE;
        boolean isRunning = theApplicationNode.getRunStatus() == ApplicationNode.RUN_STATUS.RUNNING;

        // A running application is never written: if it has unsaved changes, a warning naming it
        // is queued; otherwise it is skipped without a message.
        if (isRunning && isModified)
        {
            String aWarning = WMultraBase.getResourceBundleString("APPLICATION_RUNNING_WARNING");
            // The resource text carries a {0} placeholder that is filled with the application
            // name.
            aWarning = aWarning.replace("{0}", theApplicationNode.getName());
            aSaveInfoList.add(new SaveInfo(INFO_TYPE.WARNING, aWarning));
            return;
        }
        else if (isRunning)
        {
            return;
        }

        // Unmodified applications are still written when the save is forced, when they are the
        // root, or when their script status is ERROR or MISSINGFILE.
        if (isForceingSave || isModified || isRoot || isInErrorState || isMissingfileState)
        {
            ProgressWindowController.INSTANCE.addProgressText("Saving " + theApplicationNode.getName());

            // The graph goes before the script. saveGraph skips script-type applications and
            // saveScript skips the root, so the root gets only a graph and script applications get
            // only a script.
            this.saveGraph(theApplicationNode);

            this.saveScript(theApplicationNode);

            // This is the flag that getScript resets and sets while generating a script; on error,
            // modified stays true, so the next unforced save tries this node again.
            if (WMultraBase.isErrorInScript())
            {
                TextController.INSTANCE.addErrorText("Error in script for \"" + theApplicationNode.getName() + "\"\n" + WMultraBase
                        .itsErrorInScriptText, TextController.StatusType.ERROR);
            }
            else
            {
                theApplicationNode.setModified(false);
            }

            // Parsing runs whether or not the script had errors.
            this.parseScript(theApplicationNode);
        }
    }

    /*
     * Return error info from saving in the same order as they occur.
     */
    public class SaveInfo
    {
        /**
         * Inner non-static class, so each SaveInfo holds a reference to INSTANCE; the message is
         * the resource text with the application name filled in.
         */
        public INFO_TYPE itsType;
        public String itsMessage;

        public SaveInfo(INFO_TYPE theType, String theMessage)
        {
            itsType = theType;
            itsMessage = theMessage;
        }
    }

    /**
     * Generate JSON graph and store it in PB. Update graph if it is previously stored.
     * Script applications have no graph and return null.
     */
    private StringBuilder saveGraph(ApplicationNode theApplication)
    {
        // Every type except SCRIPTAPPLICATION and SUBSCRIPTAPPLICATION gets a graph, the root
        // included.
        if (!theApplication.getType().equals("SCRIPTAPPLICATION") && !theApplication.getType().equals("SUBSCRIPTAPPLICATION"))
        {
            StringBuilder aGraph = GraphGenerator.INSTANCE.generateJsonGraph(theApplication);

            String aResult;

            // A positive graph file resource means the graph is already stored, so it is updated;
            // zero or a negative value leads to a first save.
            if (theApplication.getGraphFileRes() > 0)
            {
                aResult = ParameterBankIO.INSTANCE.updateGraph(aGraph.toString(), theApplication);
            }
            else
            {
                aResult = ParameterBankIO.INSTANCE.saveGraph(aGraph.toString(), theApplication);
            }

            // A failure is reported but not thrown, so the caller goes on to save the script
            // regardless.
            if (JSONObjectParser.INSTANCE.isNoError(aResult))
            {
                TextController.INSTANCE.addInfoText("Ok saving graph for \"" + theApplication.getName() + "\"",
                        TextController.StatusType.INFO);
            }
            else
            {
                TextController.INSTANCE.addInfoText("Error saving graph for \"" + theApplication.getName() + "\"",
                        TextController.StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Result from PB: \"" + aResult + "\" Latest error" + JSONObjectParser.INSTANCE
                        .getLatestErrorMessage(), TextController.StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Error saving graph for \"" + theApplication.getName(), TextController.StatusType.ERROR);
            }

            return aGraph;
        }

        return null;
    }

    /**
     * Generate script and store it in PB.
     */
    private void saveScript(ApplicationNode theApplicationNode)
    {
        // Only these four application types carry a script; the root is skipped.
        if (theApplicationNode.getType().equals("MAINAPPLICATION") || theApplicationNode.getType().equals("SUBAPPLICATION")
                || theApplicationNode.getType().equals("SCRIPTAPPLICATION") || theApplicationNode.getType().equals(
                "SUBSCRIPTAPPLICATION"))
        {
            String aResult = saveScriptInPB(theApplicationNode);

            if (JSONObjectParser.INSTANCE.isNoError(aResult))
            {
                TextController.INSTANCE.addInfoText("Ok saving script for \"" + theApplicationNode.getName() + "\"",
                        TextController.StatusType.INFO);
            }
            else
            {
                // A failed store is reported only in the info text, not the error text, and is not
                // thrown.
                TextController.INSTANCE.addInfoText("Error saving script for \"" + theApplicationNode.getName() + "\"",
                        TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * Chooses between update and first save the same way saveGraph does, keyed on the script file
     * resource instead of the graph one.
     */
    private String saveScriptInPB(ApplicationNode theApplicationNode)
    {
        String aScript = getScript(theApplicationNode);

        String aResult;
        if (theApplicationNode.getScriptFileRes() > 0)
        {
            //script is already stored in PB
            aResult = ParameterBankIO.INSTANCE.updateScript(aScript, theApplicationNode);
        }
        else
        {
            aResult = ParameterBankIO.INSTANCE.saveScript(aScript, theApplicationNode);
        }

        return aResult;
    }

    private String getScript(ApplicationNode theApplicationNode)
    {
        String aScript;

        // Script applications keep their text on the node; an empty text falls back to loading the
        // script file.
        if (theApplicationNode.getType().equals("SCRIPTAPPLICATION") || theApplicationNode.getType().equals(
                "SUBSCRIPTAPPLICATION"))
        {
            aScript = theApplicationNode.getScript();
            if ("".equals(aScript))
            {
                aScript = FileLoader.INSTANCE.loadScriptFile(theApplicationNode).toString();
            }
        }
        else
        {
            // The shared error flag and text are reset before generating, so only errors from this
            // generation are seen by the check below and by saveApplication.
            WMultraBase.setErrorInScript(false);
            WMultraBase.itsErrorInScriptText = "";
            aScript = ScriptGenerator.INSTANCE.generateScript(theApplicationNode).toString();

            if (WMultraBase.isErrorInScript())
            {
                // On a generation error the error text replaces the script, so that text is what
                // gets stored or backed up.
                aScript = "Error in script! \n" + WMultraBase.itsErrorInScriptText;
            }
        }

        // Fallback for an empty script: an application named Pump yields APPLICATION Pump, a
        // newline, then END APPLICATION;.
        if ("".equals(aScript))
        {
            aScript = "APPLICATION " + theApplicationNode.getName() + "\nEND APPLICATION;";
        }

        return aScript;
    }

    /**
     * Accepts the same four types as saveScript, so the root is never parsed; the node's script
     * type, index and name are passed on.
     */
    public void parseScript(ApplicationNode theApplicationNode)
    {
        if (theApplicationNode.getType().equals("MAINAPPLICATION") || theApplicationNode.getType().equals("SUBAPPLICATION") || theApplicationNode.getType().equals("SCRIPTAPPLICATION") || theApplicationNode.getType().equals("SUBSCRIPTAPPLICATION"))
        {
            this.parseScript(theApplicationNode.getScriptType(), theApplicationNode.getIndex(), theApplicationNode.getName());
        }
    }

    /**
     * Parse the application indicated by theAppIndex
     */
    public void parseScript(ApplicationNode.SCRIPT_TYPE theAppType, int theAppIndex, String theAppName)
    {
        String aResult;

        // SCRIPTTYPE_SCRIPT sends PARSE_AUTO and every other type sends PARSE; for index 3 the
        // plain command is {CMD APPLICATION(3){Cmd="PARSE";}}.
        if (theAppType == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT)
        {
            aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + theAppIndex + "){Cmd=\"PARSE_AUTO\";}}");

            // The shared script error is cleared only when the parsed application is the one
            // currently shown, and before the result is checked, so a failure below can set a
            // fresh message.
            if (ObjectModel.INSTANCE.getCurrentApplication().getIndex() == theAppIndex)
            {
                WMultraBase.clearScriptError();
            }
        }
        else
        {
            aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + theAppIndex + "){Cmd=\"PARSE\";}}");
        }

        if (JSONObjectParser.INSTANCE.isNoError(aResult))
        {
            TextController.INSTANCE.addInfoText("Ok parsing script for \"" + theAppName + "\"", TextController.StatusType.INFO);
        }
        else
        {
            // The detailed message is fetched from PB by index after the failed parse and goes
            // into the error text, while the info text carries the parser's latest error.
            String aMsg = ParameterBankIO.INSTANCE.getErrorMsg(theAppIndex);
            TextController.INSTANCE.addInfoText("Error parsing script for \"" + theAppName + "\"\n" + JSONObjectParser.INSTANCE
                    .getLatestErrorMessage(), TextController.StatusType.ERROR);
            TextController.INSTANCE.addErrorText("Error parsing script for \"" + theAppName + "\": " + aMsg,
                    TextController.StatusType.ERROR);


            // Only a script-type application that is currently shown gets the message stored as
            // its script error.
            if (theAppType == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT && ObjectModel.INSTANCE.getCurrentApplication()
                    .getIndex() == theAppIndex)
            {
                WMultraBase.setScriptErrorMsg(aMsg);
            }
        }
    }

    /**
     * Stop application theApplication
     */
    private void stopApplication(ApplicationNode theApplication)
    {
        // Only a running MAINAPPLICATION receives the STOP command; other types and stopped
        // applications are left alone with no message.
        if (theApplication.getType().equals("MAINAPPLICATION") && theApplication.getRunStatus() ==
                ApplicationNode.RUN_STATUS.RUNNING)
        {
            String aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + theApplication.getIndex() + "){Cmd=\"STOP\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aResult))
            {
                TextController.INSTANCE.addInfoText("Ok stopping " + theApplication.getName() + "!", TextController.StatusType.INFO);
            }
            else
            {
                TextController.INSTANCE.addInfoText("Error stopping " + theApplication.getName() + "!\n" + JSONObjectParser.INSTANCE
                        .getLatestErrorMessage(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * Save graph and script for all application in the tree to disk with date information added to the file names
     */
    public void backupStartFilesToDisk()
    {
        // Startup backups pass false, which renames files with a _startup suffix; recurring
        // backups keep the stamped name.
        backupToDisk(ObjectModel.INSTANCE.getRoot(), false);
    }
    /**
     * Save graph and script for all application in the tree to disk with date information added to the file names
     */
    public void backupRecurringFilesToDisk()
    {
        backupToDisk(ObjectModel.INSTANCE.getRoot(), true);
    }

    /**
     * Top-down walk: a node's graph and script are written before its children, the reverse of
     * saveAllBelow. The modified flag is not touched here.
     */
    private void backupToDisk(ApplicationNode theApplicationNode, boolean isRecurring)
    {
        this.saveGraphToDisk(theApplicationNode, isRecurring);

        this.saveScriptToDisk(theApplicationNode, isRecurring);

        theApplicationNode.getChildrenApplications().forEach(anApp -> backupToDisk(anApp, isRecurring));
    }

    private void saveGraphToDisk(ApplicationNode theApplication, boolean isRecurring)
    {
        if (!theApplication.getType().equals("SCRIPTAPPLICATION") && !theApplication.getType().equals("SUBSCRIPTAPPLICATION"))
        {
            StringBuilder aGraph = GraphGenerator.INSTANCE.generateJsonGraph(theApplication);

            String aFilename = ParameterBankIO.INSTANCE.getFileName(theApplication, ParameterBankIO.fileType.GRAPH);
			// The stamp goes in before the rename, so a name ending .ugp still ends with .ugp when
			// replace runs: x.ugp becomes x_<stamp>.ugp and then x_<stamp>_startup.backup_upg.
			aFilename = addDate(aFilename);
			if (!isRecurring)
            {
                aFilename = aFilename.replace(".ugp", "_startup.backup_upg");
            }

			String aPath = ParameterBankIO.INSTANCE.getPath(theApplication);
			String aSerialNumber = Settings.INSTANCE.getSerialNumber();
			// Files go into a folder named backup_ followed by the serial number from Settings,
			// joined to the application's path with a backslash.
			FileLoader.INSTANCE.saveFileToDisk("backup_" + aSerialNumber + "\\" + aPath, aFilename, aGraph.toString());
        }
    }

    private void saveScriptToDisk(ApplicationNode theApplication, boolean isRecurring)
    {
        // The root has no script, so only its graph is backed up.
        if (theApplication.getType().equals("ROOTAPPLICATION"))
        {
            return;
        }

        // Uses the same getScript as saving, so a generation error writes the error text into the
        // backup and resets the shared error flag.
        String aScript = getScript(theApplication);

        String aFilename = ParameterBankIO.INSTANCE.getFileName(theApplication, ParameterBankIO.fileType.SCRIPT);
		aFilename = addDate(aFilename);
		if (!isRecurring)
		{
            aFilename = aFilename.replace(".ups", "_startup.backup_ups");
        }

		String aPath = ParameterBankIO.INSTANCE.getPath(theApplication);
		String aSerialNumber = Settings.INSTANCE.getSerialNumber();
		FileLoader.INSTANCE.saveFileToDisk("backup_" + aSerialNumber + "\\" + aPath, aFilename, aScript);
    }

	private String addDate(String theFileName)
	{
		// The pattern gives an 11-character stamp to the minute, so two backups of one file within
		// the same minute get the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyMMdd_HHmm");
		String now = dateFormat.format(new Date());
		// Every dot is replaced, not just the last one: a.ups becomes a_<stamp>.ups, but a.b.ups
		// would get the stamp twice.
		theFileName = theFileName.replace(".", "_" + now + ".");
		return theFileName;
	}

	/**
	 * Called from startSave's thread with the collected warnings once the whole walk finishes
	 * without throwing.
	 */
	public interface SaveCallback
    {
        void saveDone(List<SaveInfo> theSaveInfo);
    }
}
