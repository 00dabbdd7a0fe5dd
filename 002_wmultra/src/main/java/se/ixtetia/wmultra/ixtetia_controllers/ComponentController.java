/*
 * Turns context-menu picks and finished dialogs into changes to the shared ObjectModel singleton.
 * menuSelected chooses a target node, which is the first selected node or else the current
 * application. For most menu types it builds a node through the type's factory, may add a drawable
 * object at the click position, and opens a dialog with this controller as its observer. When the
 * dialog reports back, dialogFinished parses the JSON result and branches on the first word of the
 * action string. Depending on that word it attaches the node to the model, saves applications to
 * the parameter bank, or refreshes nodes from it. Apart from the default menu branch, newly
 * created nodes enter the model only in dialogFinished, after the dialog returns a usable result.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.DialogFinishedObserver;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.DialogFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.menu.MenuSelectedObserver;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.GraphIdentifierParser;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.regulator.PIDController;
import se.ixtetia.wmultra.regulator.RegulatorController;
import se.ixtetia.wmultra.util.IxtetiaLogger;
import se.ixtetia.wmultra.util.PBLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Acts as both a menu observer and a dialog observer: showDialog hands this instance to the dialog
 * factory, so every dialog opened here reports its outcome back to dialogFinished.
 */
public class ComponentController implements MenuSelectedObserver, DialogFinishedObserver {

    /**
     * Shared java.util.logging logger, used for an INFO entry on each node creation and a SEVERE
     * entry when a dialog returns an empty result.
     */
    private static final Logger LOGGER = Logger.getLogger("global");

    @Override
    public final void menuSelected(String theType, int theXPos, int theYPos) {

        // Target of the menu action: the current application when nothing is selected, otherwise
        // the first entry of the selection, which is cast to TreeObjectNode.
        TreeObjectNode aSelectedNode;

        ApplicationNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();
        if (ObjectModel.INSTANCE.getSelectedNodes().isEmpty()) {
            aSelectedNode = aCurrentApplication;
        } else {
            aSelectedNode = (TreeObjectNode) ObjectModel.INSTANCE.getSelectedNodes().get(0);
        }

        // Parent application of the target, used for the run-status guards and as the dialog
        // context for most new nodes.
        ApplicationNode aParentApplication = aSelectedNode.getParentApplication();

        switch (theType) {
            // These menu types are accepted but deliberately do nothing in this controller.
            case "DELETE":
            case "DELETEINPB":
            case "APPLICATIONS":
            case "SCRIPT":
            case "TREESUBAPPLICATION": {
                break;
            }
            // SETTINGS, TEMPLATE and LOCKAPP create nothing; they reopen the selected node itself
            // in the matching dialog mode.
            case "SETTINGS": {
                aSelectedNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.EDIT, aSelectedNode);
                break;
            }
            case "TEMPLATE": {
                aSelectedNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.TEMPLATE, aSelectedNode);
                break;
            }
            case "LOCKAPP": {
                aSelectedNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.LOCKAPP, aSelectedNode);
                break;
            }
            // The run-status guard looks at the target's parent application, but the PID is
            // created inside the current application at the clicked position.
            case "PIDAPPLICATION": {
                if (aParentApplication.getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_PID"));
                    return;
                }

                // Create PID
                PIDController aPIDController = new PIDController();
                TreeObjectNode aPIDNode = aPIDController.setupNewPID(ObjectModel.INSTANCE.getCurrentApplication(), theXPos, theYPos);

                // Populate node with correct values
                aPIDNode.updateNodeFromPB();

                // Show dialog
                aPIDController.openDialog(aPIDNode);
                break;
            }
            case "VENTILATION":
            case "SUBSTATION": {
                // Regulators cannot be added while the parent application is running; a localized
                // message is shown and the menu action is abandoned.
                if (aParentApplication.getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_REGULATOR"));
                    return;
                }

                // Create new main/subapplication
                TreeObjectNode aNewTreeNode;
                // The parent's index decides the kind of application. For example, a parent with
                // index 1 yields a MAINAPPLICATION, while a parent with index 5 yields a
                // SUBAPPLICATION.
                if (aParentApplication.getIndex() == 1) {
                    aNewTreeNode = createNode("MAINAPPLICATION");
                    addDrawableObject("MAINAPPLICATION", aNewTreeNode);
                } else {
                    aNewTreeNode = createNode("SUBAPPLICATION");
                    addDrawableObject("SUBAPPLICATION", aNewTreeNode);
                }

                // Show dialogs
                aNewTreeNode.setupDialogParams(aParentApplication);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);

                // The cast requires the factories for MAINAPPLICATION and SUBAPPLICATION to return
                // ApplicationNode instances; the regulator dialog then takes over instead of the
                // usual NEW dialog.
                RegulatorController aRC = new RegulatorController((ApplicationNode) aNewTreeNode);
                aRC.openDialog(theType.equals("SUBSTATION") ? RegulatorController.REGULATOR_TYPES.SUBSTATION : RegulatorController.REGULATOR_TYPES.VENTILATION);
                break;
            }
            case "ALARM":
            case "TREEALARM": {
                // The alarm records the selected node's index as its channel index;
                // getParentChannel later uses it to place the alarm under that channel. No
                // drawable object is added for alarms.
                TreeObjectNode aNewTreeNode = createNode("ALARM");
                ((AlarmNode) aNewTreeNode).setChannelIndex(aSelectedNode.getIndex());
                aNewTreeNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.NEW, aNewTreeNode);
                break;
            }
            // The TREE variants create the bare type without any drawable object and use the
            // selected node, not its parent application, as the dialog context.
            case "TREECHANNEL":
                createNewNodeInTree("CHANNEL", aSelectedNode);
                break;
            case "TREEPARAMETER":
                createNewNodeInTree("PARAMETER", aSelectedNode);
                break;
            case "TREEINCHANNEL":
                createNewNodeInTree("INCHANNEL", aSelectedNode);
                break;
            case "TREEOUTCHANNEL":
                createNewNodeInTree("OUTCHANNEL", aSelectedNode);
                break;
            case "TREECONSTANT":
                createNewNodeInTree("CONSTANT", aSelectedNode);
                break;
            case "TREETIMESCHEDULE":
                createNewNodeInTree("TIMESCHEDULE", aSelectedNode);
                break;
            case "TREESUBSCRIPTAPPLICATION":
                // Same run-status guard as for the other application types, applied before the
                // tree-only subscript application is created.
                if (aParentApplication.getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_APPLICATION"));
                    return;
                }

                createNewNodeInTree("SUBSCRIPTAPPLICATION", aSelectedNode);
                break;
            case "INCHANNEL":
            case "OUTCHANNEL":
                // A new input or output channel changes the parent application's I/O count, so it
                // is flagged before falling through to the shared creation steps.
                aParentApplication.setInOutputNumChanged(true);
                // falls through
            case "CHANNEL":
            case "PARAMETER":
            case "CONSTANT":
            case "TIMESCHEDULE":
            case "ALARMGROUP":
            case "COMMENT":
            case "FORMULA": {
                // Shared creation path: the dialog context is set, then the drawable object is
                // added, and the position is applied only after that, the same order used when a
                // template changes a node's type.
                TreeObjectNode aNewTreeNode = createNode(theType);
                aNewTreeNode.setupDialogParams(aParentApplication);
                addDrawableObject(theType, aNewTreeNode);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                showDialog(DialogFactory.Dialog_Type.NEW, aNewTreeNode);
                break;
            }
            case "MAINAPPLICATION":
            case "SUBAPPLICATION":
            case "SCRIPTAPPLICATION":
            case "SUBSCRIPTAPPLICATION": {
                // Applications cannot be nested into a running parent; the user gets a localized
                // message and nothing is created.
                if (aParentApplication.getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_APPLICATION"));
                    return;
                }

                TreeObjectNode aNewTreeNode = createNode(theType);
                aNewTreeNode.setupDialogParams(aParentApplication);
                addDrawableObject(theType, aNewTreeNode);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                showDialog(DialogFactory.Dialog_Type.NEW, aNewTreeNode);
                break;
            }
            case "CONNECTRESOURCES": {
                // Only children with exactly one drawable object take part; that object is treated
                // as an IOObject. Its first input point is preferred, with the first output point
                // as fallback, and the point's line is attached to the target, which must be an
                // ApplicationNode.
                List<TreeObjectNode> aChildrenList = aCurrentApplication.getChildrenTreeNodes();
                for (TreeObjectNode aNode : aChildrenList) {
                    if (aNode.getDrawableObjects().size() == 1) {
                        IOObject anIOObject = (IOObject) aNode.getDrawableObject(0);
                        ConnectionPoint aCP = anIOObject.getInputPoint(0);
                        if (aCP == null) {
                            aCP = anIOObject.getOutputPoint(0);
                        }
                        if (aCP != null) {
                            ConnectionLine aCL = aCP.getConnectionLine();
                            ((ApplicationNode) aSelectedNode).attachToApplication(aNode, aCL);
                        }
                    }
                }
                break;
            }
            default: {
                // Unlike the named cases, unknown types are added to the model at once. The
                // reference is replaced by the node that addNodeByIdentifier returns, so the
                // drawable object and the dialog work on the instance the model holds.
                TreeObjectNode aNewTreeNode = createNode(theType);
                aNewTreeNode = ObjectModel.INSTANCE.addNodeByIdentifier(aParentApplication, aNewTreeNode);
                addDrawableObject(theType, aNewTreeNode);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                showDialog(DialogFactory.Dialog_Type.NEW, aNewTreeNode);
            }
        }
    }

    /**
     * Tree-only creation: no drawable object and no model entry; the node waits for dialogFinished
     * to be added.
     */
    private void createNewNodeInTree(String theType, TreeObjectNode theSelectedNode) {
        TreeObjectNode aNewTreeNode = createNode(theType);
        aNewTreeNode.setupDialogParams(theSelectedNode);
        showDialog(DialogFactory.Dialog_Type.NEW, aNewTreeNode);
    }

    //---------------------------------------------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------------------------------------------
    private TreeObjectNode createNode(String theType) {
        // The type string selects the factory and is also passed as the node identifier; the
        // resulting identifier, index and name are logged at INFO level.
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theType);
        TreeObjectNode aNode = aFactory.createNodeByIdentifier(theType);
        LOGGER.log(Level.INFO, "Created Node identifier:{0} index:{1} name:{2}", new Object[]{aNode.getIdentifier(), aNode.getIndex(), aNode.getName()});
        return aNode;
    }

    // Depending on the identifier a drawable object for the node is added to the model
    private void addDrawableObject(String theType, TreeObjectNode theTreeObjectNode) {
        // Uses the same type-to-factory mapping as createNode, so any type given here must have a
        // factory that can also build its drawable object.
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theType);
        aFactory.addDrawableObject(theTreeObjectNode, true);
    }

    private void showDialog(DialogFactory.Dialog_Type theDialogType, TreeObjectNode theNode) {
        // The dialog factory may return null for a type or mode it has no dialog for; the request
        // is then silently dropped.
        JDialog aDialog = TypeFactory.getDialogFactory().getDialog(this, theDialogType, theNode);
        if (aDialog != null) {
            aDialog.pack();
            aDialog.setVisible(true);
        }
    }

    /**
     * theAction is a space-separated string whose first word selects the handling and whose second
     * word, if present, selects a subtype. Unrecognized first words do nothing, but any non-empty
     * result still ends with a tree-structure-changed event.
     */
    @Override
    public final void dialogFinished(TreeObjectNode theNode, String theAction, String theResult) {

        // Check result
        if (theResult == null || theResult.equals("") || theResult.equals("\"\"")) {
            // A null result, an empty string, or a literal pair of quote characters counts as a
            // cancelled or failed dialog: the node is removed from the model, and the method
            // returns without firing a tree event.
            ObjectModel.INSTANCE.removeNode(theNode);
            LOGGER.log(Level.SEVERE, "Error in result:{0}", theResult);
            return;
        } else {
            // The result is parsed up front because both the success branches and the error report
            // use the parsed object; the error check itself runs on the raw string.
            JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(theResult);
            if (JSONObjectParser.INSTANCE.isNoError(theResult)) {
                // handle node
                String[] aNodeType = theAction.split(" ");
                switch (aNodeType[0]) {
                    case "TEMPLATE": {
                        // Only a positive index from the result is treated as a created template;
                        // zero or a negative value goes to the error report below.
                        int anIndex = getIndex(aJSONResult);
                        if (anIndex > 0) {
                            // Check if application type is the same...
                            JSONObject aJSONApp = ParameterBankIO.INSTANCE.getApplication(anIndex);
                            // json-simple parses integers as Long, hence the cast. A script type
                            // that differs from the node's own forces the node to be rebuilt as a
                            // different type.
                            Long aScriptType = (Long) aJSONApp.get("ScriptType");
                            if (((ApplicationNode) theNode).getScriptType().getIntValue() != aScriptType.intValue()) {
                                // Different types, change type of theNode, first get xpos and ypos and store it.
                                List<DrawableObject> aDOs = theNode.getSelectedDOs();
                                // The position comes from the first selected drawable object
                                // before the drawable objects are removed, so the rebuilt drawable
                                // appears where the old one was. This needs at least one selected
                                // drawable object.
                                int aXPos = aDOs.get(0).getXPos();
                                int aYPos = aDOs.get(0).getYPos();

                                // Remove all drawable objects from current node
                                theNode.removeAllDrawableObjects();

                                // Get the new type
                                ApplicationNode aParent = ObjectModel.INSTANCE.getCurrentApplication();
                                // The new type string is derived from the template's script type
                                // and the current application; the selection is cleared before the
                                // new drawable object is added and placed.
                                String aType = ((ApplicationNode) theNode).getType(aScriptType, aParent);
                                theNode.setType(aType);
                                theNode.clearSelected();
                                addDrawableObject(aType, theNode);
                                theNode.setPosForSelected(aXPos, aYPos);
                            }

                            // Show ProgressWindow (Creating Application...)
                            ProgressWindowController.INSTANCE.showProgressWindow("Creating", "Application");

                            // Update node with information found in PB
                            theNode.setIndex(anIndex);
                            // The template's index is set first so that updateNodeFromPB loads
                            // that application's data into the node.
                            theNode.updateNodeFromPB();

                            // Now add node to model
                            ObjectModel.INSTANCE.setStopNotify(true);
                            // Model notifications are paused around the insert and the resource
                            // loading; the node reference is then replaced by the instance the
                            // model returns.
                            theNode = ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getCurrentApplication(), theNode);

                            // Save application tree to parameter bank
                            IOController.INSTANCE.saveApplication(ObjectModel.INSTANCE.getCurrentApplication(), true);

                            // Now add all resources to application...
                            try {
                                // Resources must be in the model before the application graph is
                                // loaded. A ModelException is reported to the status text and
                                // error log, and the flow still continues to parse the script.
                                PBLoader.INSTANCE.addResourcesToModel((ApplicationNode) theNode);
                                GraphIdentifierParser.INSTANCE.loadApplicationGraph((ApplicationNode) theNode);
                            } catch (PBLoader.ModelException e) {
                                TextController.INSTANCE.addInfoText("Error creating from template " + theAction, TextController.StatusType.ERROR);
                                TextController.INSTANCE.addErrorText("Error creating from template: " + e.getMsg(), TextController.StatusType.ERROR);
                                String[] anArgumentNameArray = new String[]{"Node", "Result", "Script Type", "Stacktrace"};
                                Object[] anArgumentArray = new Object[]{theNode, theResult, aScriptType, e};
                                IxtetiaLogger.logError("ComponentController, Error creating from template!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
                            } finally {
                                // The finally block resumes model notifications and closes the
                                // progress window whether or not loading failed.
                                ObjectModel.INSTANCE.setStopNotify(false);
                                // Close ProgressWindow
                                ProgressWindowController.INSTANCE.hideProgressWindow();
                            }

                            // Parse script
                            IOController.INSTANCE.parseScript((ApplicationNode) theNode);
                            ((ApplicationNode) theNode).setModified(false);

                        } else {
                            // A non-positive index is reported with the action, the index and the
                            // raw JSON so the failed template creation can be traced.
                            TextController.INSTANCE.addInfoText("Error creating template " + theAction, TextController.StatusType.ERROR);
                            TextController.INSTANCE.addErrorText("Error creating template, index returned =  " + anIndex, TextController.StatusType.ERROR);
                            String[] anArgumentNameArray = new String[]{"Action", "Index", "JSON Result"};
                            Object[] anArgumentArray = new Object[]{theAction, anIndex, aJSONResult};
                            IxtetiaLogger.logError("ComponentController, Error creating template!", null, anArgumentNameArray, anArgumentArray);
                        }
                        break;
                    }
                    case "NEW": {
                        // The index assigned by the dialog's result is set before refreshing from
                        // the parameter bank, so the refresh uses the new index.
                        theNode.setIndex(getIndex(aJSONResult));
                        theNode.updateNodeFromPB();

                        // Add node to model
                        ApplicationNode aParentApplication = ObjectModel.INSTANCE.getApplication(theNode.getAppIndex());
                        // Alarms go under the channel found from their stored channel index;
                        // applications and every other subtype go under the application matching
                        // the node's application index.
                        switch (aNodeType[1]) {
                            case "ALARM": {
                                TreeObjectNode aChannel = getParentChannel((AlarmNode) theNode);
                                ObjectModel.INSTANCE.addNodeByIdentifier(aChannel, theNode);
                                break;
                            }
                            case "APPLICATION":
                                ObjectModel.INSTANCE.addNodeByIdentifier(aParentApplication, theNode);
                                break;
                            default:
                                ObjectModel.INSTANCE.addNodeByIdentifier(aParentApplication, theNode);
                        } // End switch, add node to model

                        // Update node and drawableobject
                        theNode.update();

                        // Save new application to parameter bank
                        if (aNodeType[1].equals("APPLICATION")) {
                            // A new application is saved twice: once for the application named by
                            // the node's application index, and once for the parent it now has in
                            // the model.
                            IOController.INSTANCE.saveApplication(aParentApplication, true);
                            IOController.INSTANCE.saveApplication(theNode.getParentApplication(), true);
                        }
                        break;
                    }
                    case "EDIT": {
                        // Update node with data edited in dialog
                        theNode.updateNodeFromPB();

                        // Check the parent application, maybe in/outputs have been changed... and so applicationgraph need to be read
                        ApplicationNode aParent = theNode.getParentApplication();
                        // The parent is refreshed as well, because an edit can change its inputs
                        // and outputs; edits to input or output channels also mark the current
                        // application as updated.
                        aParent.updateNodeFromPB();

                        if (theNode.getType().equals("INCHANNEL") || theNode.getType().equals("OUTCHANNEL")) {
                            ObjectModel.INSTANCE.setCurrentApplicationAsUpdated();
                        }
                        break;
                    }
                    case "CMD":
                        // Only the APPLICATION subtype is refreshed after a command; other
                        // subtypes are ignored.
                        switch (aNodeType[1]) {
                            case "APPLICATION":
                                theNode.updateNodeFromPB();
                                theNode.update();
                                break;
                            default:
                        }
                        break;
                    case "NO_ACTION":
                        // Parse JSON response and update node...
                        try {
                            //Add node to model 
                            theNode = ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getCurrentApplication(), theNode);
                            // Expects the first element of the RESULT array to hold the node's
                            // data. Any exception in this block, including from the model insert,
                            // is logged and swallowed, so the tree event still fires.
                            JSONArray aComponentArray = (JSONArray) aJSONResult.get("RESULT");
                            JSONObject anAppObject = (JSONObject) aComponentArray.get(0);
                            theNode.updateNodeWithJSONData(anAppObject);

                            // Update node and drawableobject
                            theNode.update();
                            ObjectModel.INSTANCE.setCurrentApplicationAsModified();
                        } catch (Exception e) {
                            String[] anArgumentNameArray = new String[]{"Result", "Node", "JSON Result", "Stacktrace"};
                            Object[] anArgumentArray = new Object[]{theResult, theNode, aJSONResult, e};
                            IxtetiaLogger.logError("ComponentController, DialogFinished, NO_ACTION!", e.getStackTrace(), anArgumentNameArray, anArgumentArray);
                        }
                        break;
                } // End switch
            } else {  // Not noerror, i.e an error in response...
                // The error text comes from the parser's most recent error, which was recorded by
                // the isNoError call above.
                TextController.INSTANCE.addInfoText("Error executing " + theAction, TextController.StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Error:  " + JSONObjectParser.INSTANCE.getLatestErrorMessage(), TextController.StatusType.ERROR);
                String[] anArgumentNameArray = new String[]{"Action", "Last error", "JSON Result"};
                Object[] anArgumentArray = new Object[]{theAction, JSONObjectParser.INSTANCE.getLatestErrorMessage(), aJSONResult};
                IxtetiaLogger.logError("ComponentController, Error result from dialog!", null, anArgumentNameArray, anArgumentArray);
            } // End else, not noerror (i.e error)

            // Update model
            ObjectModel.INSTANCE.fireTreeStructureChanged(theNode);
        } // End result not null
    }

    //---------------------------------------------------------------------------------------------------
    // Private methods
    //---------------------------------------------------------------------------------------------------
    private TreeObjectNode getParentChannel(AlarmNode theAlarmNode) {

        // Get channel index of alarm node
        int aChannelIndex = theAlarmNode.getChannelIndex();

        // The alarm's channel index is looked up in the root as a CHANNEL, then as an INCHANNEL,
        // then as an OUTCHANNEL. The result is null when none matches, and that null is then
        // passed on as the parent.
        TreeObjectNode aChannel = ObjectModel.INSTANCE.getNodeInRoot(aChannelIndex, "CHANNEL");
        if (aChannel == null) {
            aChannel = ObjectModel.INSTANCE.getNodeInRoot(aChannelIndex, "INCHANNEL");
        }
        if (aChannel == null) {
            aChannel = ObjectModel.INSTANCE.getNodeInRoot(aChannelIndex, "OUTCHANNEL");
        }
        return aChannel;
    }

    private int getIndex(JSONObject theJSONObject) {
        // Reads the "i" field of the first RESULT element; for example, {"RESULT":[{"i":12}]}
        // yields 12. The Number cast accepts the Long values that json-simple produces.
        JSONArray aComponentArray = (JSONArray) theJSONObject.get("RESULT");
        JSONObject anAppObject = (JSONObject) aComponentArray.get(0);
        Number anIndex = (Number) anAppObject.get("i");
        return anIndex.intValue();
    }
}
