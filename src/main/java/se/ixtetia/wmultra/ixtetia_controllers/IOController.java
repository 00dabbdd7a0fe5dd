/*
 * Saves application nodes to the parameter bank and then asks the bank to parse their scripts, all
 * through the single enum instance. saveAllBelow walks the node tree depth first, so children are
 * saved before their parent. For each node that qualifies, saveApplication stops it if it is a
 * running main application, clears its modified flag, saves the graph and the script, reports any
 * script error, and sends a parse command. The graph and script saves each choose between update
 * and first save by whether the node holds a positive file resource number. Every result is
 * checked with JSONObjectParser and reported through TextController.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.util.Enumeration;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.TextController.StatusType;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ApplicationNode.SCRIPT_STATUS;
import se.ixtetia.wmultra.nodes.ApplicationNode.SCRIPT_TYPE;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GraphGenerator;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.ScriptGenerator;

public enum IOController {
    INSTANCE;
    
    /**
     * Recurses into each child that is an ApplicationNode before saving the node itself, so a tree
     * root -> A -> B saves B, then A, then the root; children of other node types are skipped,
     * along with everything below them.
     */
    public final void saveAllBelow(ApplicationNode theApplicationNode, boolean theForceSave) {
        Enumeration anEnum = theApplicationNode.getChildren();
        while (anEnum.hasMoreElements()) {
            TreeObjectNode aNode = (TreeObjectNode)anEnum.nextElement();
            if (aNode instanceof ApplicationNode) {
                saveAllBelow((ApplicationNode)aNode, theForceSave);
            }
        }
        saveApplication(theApplicationNode, theForceSave);
    }
    
    public void saveApplication(ApplicationNode theApplicationNode, boolean theForceSave) {
        if (!theApplicationNode.shouldSave()) {return;}
        // Because && binds tighter than ||, a forced save goes ahead even while the application is
        // running. Otherwise the node must be modified, be the root, or have a script status of
        // ERROR or REPARSE, and it must not be running. A node whose shouldSave() is false is
        // never saved, even when forced.
        if (theForceSave || 
                (theApplicationNode.isModified() || theApplicationNode.getType().equals("ROOTAPPLICATION") || 
                theApplicationNode.getScriptStatus() == SCRIPT_STATUS.ERROR || theApplicationNode.getScriptStatus() == SCRIPT_STATUS.REPARSE) && 
                theApplicationNode.getRunStatus() != ApplicationNode.RUN_STATUS.RUNNING)
        {
            // A STOP command is sent only for a running MAINAPPLICATION, and on this path that can
            // happen only when theForceSave is true.
            stopApplication(theApplicationNode);
            // Cleared before saving; a failed graph or script save below marks it modified
            // again.
            theApplicationNode.setModified(false);
            WMultraBase.setProgressText("Saving " + theApplicationNode.getName());
            saveGraph(theApplicationNode);
            saveScript(theApplicationNode);
            // This reports the flag as it stands before the parse below, which may clear or set it
            // again for the current application.
            if (WMultraBase.isErrorInScript()) {
                TextController.INSTANCE.addErrorText("Error in script for " + theApplicationNode.getName() + "\n" + WMultraBase.itsErrorInScriptText, StatusType.ERROR);
            }
            // Parsing runs even when the graph or script save failed, and it sends a command only
            // for the four application types that carry a script.
            parseScript(theApplicationNode);
        }
    }
    
    /**
     * Script-only types are skipped and get null. Otherwise the graph text is generated and sent
     * with updateGraph when getGraphFileRes() is positive, or with saveGraph otherwise. The
     * generated graph is returned, but saveApplication ignores it.
     */
    private StringBuilder saveGraph(ApplicationNode theApplication) {
        if (!theApplication.getType().equals("SCRIPTAPPLICATION") && !theApplication.getType().equals("SUBSCRIPTAPPLICATION")) {
            StringBuilder aGraph = GraphGenerator.INSTANCE.generateGraph(theApplication);
            String aResult; 
            if (theApplication.getGraphFileRes() > 0) {
                aResult = ParameterBankIO.INSTANCE.updateGraph(aGraph.toString(), theApplication);
            } else { 
                aResult = ParameterBankIO.INSTANCE.saveGraph(aGraph.toString(), theApplication);
            }
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                TextController.INSTANCE.addInfoText("Ok saving graph \"" + theApplication.getName() + "\"", StatusType.INFO);
            } else {
                // Not the root: its setModified(true) starts saveRoot, which would retry this failing
                // save without end, and the root is saved on every save anyway.
                if (!theApplication.getType().equals("ROOTAPPLICATION")) {
                    theApplication.setModified(true);
                }
                TextController.INSTANCE.addInfoText("Error saving graph \"" + theApplication.getName() + "\"", StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Result from PB: \"" + aResult, StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Error saving graph \"" + theApplication.getName() + "\" " + JSONObjectParser.INSTANCE.getLatestError(), StatusType.ERROR);
            }
            return aGraph;
        }
        return null;
    }
    
    /**
     * Only the four types that carry a script are handled; ROOTAPPLICATION and any other type are
     * left alone. A failed save marks the node modified, so a later unforced save picks it up
     * again through isModified().
     */
    public void saveScript(ApplicationNode theApplicationNode) {
        if (theApplicationNode.getType().equals("MAINAPPLICATION") || 
                theApplicationNode.getType().equals("SUBAPPLICATION") ||
                theApplicationNode.getType().equals("SCRIPTAPPLICATION") ||
                theApplicationNode.getType().equals("SUBSCRIPTAPPLICATION")) {
            String aResult = saveScriptInPB(theApplicationNode);
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                TextController.INSTANCE.addInfoText("Ok saving script " + theApplicationNode.getName() + "!", StatusType.INFO);
            } else {
                theApplicationNode.setModified(true);
                TextController.INSTANCE.addInfoText("Error saving script " + theApplicationNode.getName() + "!", StatusType.ERROR);
            }
        }
    }
        

    /**
     * A positive getScriptFileRes() picks updateScript, and zero or a negative value picks
     * saveScript, which mirrors the choice made for graphs.
     */
    private String saveScriptInPB(ApplicationNode theApplicationNode) {
        String aScript = getScript(theApplicationNode);
        String aResult;
        if (theApplicationNode.getScriptFileRes() > 0) {
            aResult = ParameterBankIO.INSTANCE.updateScript(aScript, theApplicationNode);
        } else {
            aResult = ParameterBankIO.INSTANCE.saveScript(aScript, theApplicationNode);
        }
        return aResult;
    }
    
    /**
     * Script types use the node's own text and fall back to the script file only when that text is
     * empty; other types get a generated script. If the result is still empty, a minimal block is
     * built from the name, so a node named Pump gives "APPLICATION Pump", a newline, then "END
     * APPLICATION;".
     */
    private String getScript(ApplicationNode theApplicationNode) {
        String aScript;
        if (theApplicationNode.getType().equals("SCRIPTAPPLICATION") || theApplicationNode.getType().equals("SUBSCRIPTAPPLICATION")) {
            aScript = theApplicationNode.getScript();
            if ("".equals(aScript)) {
                aScript = FileLoader.INSTANCE.loadScriptFile(theApplicationNode).toString();
            }
        } else {
            aScript = ScriptGenerator.INSTANCE.generateScript(theApplicationNode).toString();
        }
        if ("".equals(aScript)) {
            aScript = "APPLICATION " + theApplicationNode.getName() + "\nEND APPLICATION;";
        }
        return aScript;
    }
    
    private void parseScript(ApplicationNode theApplicationNode) {
        if (theApplicationNode.getType().equals("MAINAPPLICATION") || 
                theApplicationNode.getType().equals("SUBAPPLICATION") ||
                theApplicationNode.getType().equals("SCRIPTAPPLICATION") ||
                theApplicationNode.getType().equals("SUBSCRIPTAPPLICATION")) {
            parseScript(theApplicationNode.getScriptType(), theApplicationNode.getIndex(), theApplicationNode.getName());
        }
    }
    
    /**
     * SCRIPTTYPE_SCRIPT applications get PARSE_AUTO and every other type gets PARSE, both
     * addressed by index; index 3, for example, sends {CMD APPLICATION(3){Cmd="PARSE_AUTO";}}.
     * Only for SCRIPTTYPE_SCRIPT, and only when the index is the current application's, is the
     * script error cleared before the result arrives and set from the bank's message on failure.
     */
    public void parseScript(ApplicationNode.SCRIPT_TYPE theAppType, int theAppIndex, String theAppName) {
        String aResult;
        if (theAppType == SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
            aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + theAppIndex + "){Cmd=\"PARSE_AUTO\";}}");
            if (ObjectModel.INSTANCE.getCurrentApplication().getIndex() == theAppIndex) {WMultraBase.clearScriptError();}
        } else {
            aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + theAppIndex + "){Cmd=\"PARSE\";}}");
        }
        if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
            TextController.INSTANCE.addInfoText("Ok parsing script " + theAppName + "!", StatusType.INFO);
        } else {
            // On failure the bank's own error text for this index goes to the error log, while the
            // info log gets the parser's latest error.
            String aMsg = ParameterBankIO.INSTANCE.getErrorMsg(theAppIndex);
            TextController.INSTANCE.addInfoText("Error parsing script " + theAppName + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), StatusType.ERROR);
            TextController.INSTANCE.addErrorText("Error parsing script " + theAppName + ": " + aMsg, StatusType.ERROR);
            if (theAppType == SCRIPT_TYPE.SCRIPTTYPE_SCRIPT && ObjectModel.INSTANCE.getCurrentApplication().getIndex() == theAppIndex) {
                WMultraBase.setScriptErrorMsg(aMsg);
            }
        }
        
    }
    
    /**
     * Stopped applications and types other than MAINAPPLICATION are left untouched, and the node's
     * run status is not changed here whether the STOP succeeds or not.
     */
    private void stopApplication(ApplicationNode theApplication) {
        if (theApplication.getType().equals("MAINAPPLICATION") && theApplication.getRunStatus() == ApplicationNode.RUN_STATUS.RUNNING) {
            String aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + theApplication.getIndex() + "){Cmd=\"STOP\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                TextController.INSTANCE.addInfoText("Ok stopping " + theApplication.getName() + "!", StatusType.INFO);
            } else {
                TextController.INSTANCE.addInfoText("Error stopping " + theApplication.getName() + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), StatusType.ERROR);
            }
        }
    }
    
}
