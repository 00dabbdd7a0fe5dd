/*
 * Turns menu picks into new or edited tree nodes and finishes them once their dialog reports back.
 * menuSelected takes the first selected node, or the current application when nothing is selected,
 * and its parent application, then branches on the menu identifier. Most branches build the node
 * through a type factory, attach a drawable object at the click position and open a dialog with
 * this controller as observer. dialogFinished later receives that node with an action string and a
 * JSON result, inserts the node into the ObjectModel singleton under the parent found by index,
 * and refreshes the GUI and tree.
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
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.factory.AbstractObjectFactory;
import se.ixtetia.wmultra.factory.DialogFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.menu.MenuSelectedObserver;
import se.ixtetia.wmultra.nodes.AlarmNode;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.regulator.PIDController;
import se.ixtetia.wmultra.regulator.RegulatorController;
import se.ixtetia.wmultra.util.PBLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class ComponentController implements MenuSelectedObserver,DialogFinishedObserver {
    final private static Logger LOGGER = Logger.getLogger("global");
      
    /**
     * theType is the menu identifier that picks the branch below; the x and y positions are only
     * used where a drawable object is placed on the canvas.
     */
    @Override
    public final void menuSelected(final String theType, int theXPos, int theYPos) {
        TreeObjectNode aCurrentApplication = ObjectModel.INSTANCE.getCurrentApplication();
        
        TreeObjectNode aSelectedNode;
        // With no selection the current application is the target, so menu actions still have a
        // node and a parent application to work from.
        if(ObjectModel.INSTANCE.getSelectedNodes().isEmpty()) {
            aSelectedNode = aCurrentApplication;
        } else {
            aSelectedNode = ObjectModel.INSTANCE.getSelectedNodes().get(0);
        }
        
        TreeObjectNode aParentApplication = aSelectedNode.getParentApplication();
                
        switch(theType) {
            case "SUBSTATION":
            case "VENTILATION":    
                // Regulators may only be added while the parent application is stopped; the break
                // leaves the switch with nothing created, and the cast needs the parent to be an
                // ApplicationNode.
                if(((ApplicationNode)aParentApplication).getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame,WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_REGULATOR"));
                    break;
                }    
                TreeObjectNode aNewTreeNode;
                // A parent with index 1 gets a MAINAPPLICATION, any other a SUBAPPLICATION;
                // getParentApplication below also treats index 1 as the root.
                if(aParentApplication.getIndex() == 1) {
                    aNewTreeNode = createNode("MAINAPPLICATION");
                    addDrawableObject("MAINAPPLICATION", aNewTreeNode);
                } else {
                    aNewTreeNode = createNode("SUBAPPLICATION");
                    addDrawableObject("SUBAPPLICATION", aNewTreeNode);
                }
                aNewTreeNode.setupDialogParams(aParentApplication);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                
                // The regulator dialog works on the new application node, with its kind taken from
                // the menu identifier, so this branch never calls showDialog.
                RegulatorController aRC = new RegulatorController((ApplicationNode)aNewTreeNode);
                aRC.openDialog(theType.equals("SUBSTATION") ? RegulatorController.REGULATOR_TYPES.SUBSTATION : RegulatorController.REGULATOR_TYPES.VENTILATION);
                break;
            case "MAINAPPLICATION":
            case "SUBAPPLICATION":
            case "SCRIPTAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                // Same stopped-parent rule as for regulators; here the node type is the menu
                // identifier itself.
                if(((ApplicationNode)aParentApplication).getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame,WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_APPLICATION"));
                    break;
                }    
                aNewTreeNode = createNode(theType);
                aNewTreeNode.setupDialogParams(aParentApplication);
                addDrawableObject(theType, aNewTreeNode);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                
                showDialog(DialogFactory.Dialog_Type.NEW,aNewTreeNode);
                break;
            case "CHANNEL":
            case "PARAMETER":
            case "INCHANNEL":
            case "OUTCHANNEL":
            case "CONSTANT":
            case "TIMESCHEDULE":
            case "ALARMGROUP":
            case "COMMENT":
            case "FORMULA":
                // Plain components need no run-status check and are placed at the click position
                // before their NEW dialog opens.
                aNewTreeNode = createNode(theType);
                aNewTreeNode.setupDialogParams(aParentApplication);
                addDrawableObject(theType, aNewTreeNode);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                showDialog(DialogFactory.Dialog_Type.NEW,aNewTreeNode);
                break;
              case "PIDAPPLICATION":
                if(((ApplicationNode)aParentApplication).getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame,WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_PID"));
                    break;
                }    
                // PIDController builds the node itself under the current application, not under
                // aParentApplication, and opens its own dialog.
                PIDController aPIDController = new PIDController();
                TreeObjectNode aPIDNode = aPIDController.setupNewPID(ObjectModel.INSTANCE.getCurrentApplication(),theXPos,theYPos);
                aPIDController.openDialog(aPIDNode);
                break;
            // These identifiers are accepted but do nothing in this controller.
            case "DELETE":
            case "DELETEINPB":
            case "APPLICATIONS":
            case "SCRIPT":
            case "TREESUBAPPLICATION":
                break;
            case "ALARM":
            case "TREEALARM":
                // An alarm records the selected node's index as its channel, so getParentChannel
                // can find where to insert it once the dialog succeeds; it gets no drawable object
                // or position.
                aNewTreeNode = createNode("ALARM");
                ((AlarmNode)aNewTreeNode).setChannelIndex(aSelectedNode.getIndex());
                aNewTreeNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.NEW,aNewTreeNode);
                break;    
            case "SETTINGS":
                // Settings edit the selected node in place instead of creating one.
                aSelectedNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.EDIT,aSelectedNode);
                break;
            case "TREEOUTCHANNEL":
                // Tree variants create the node with the selected node as dialog context and add
                // no drawable object.
                createNewNodeInTree("OUTCHANNEL",aSelectedNode);
                break;
            case "TREECHANNEL":
                createNewNodeInTree("CHANNEL",aSelectedNode);
                break;
            case "TREEPARAMETER":
                createNewNodeInTree("PARAMETER",aSelectedNode);
                break;
            case "TREEINCHANNEL":
                createNewNodeInTree("INCHANNEL",aSelectedNode);
                break;
            case "TREECONSTANT":
                createNewNodeInTree("CONSTANT",aSelectedNode);
                break;
            case "TREESUBSCRIPTAPPLICATION":
                // Same stopped-parent rule as for the other application types.
                if(((ApplicationNode)aParentApplication).getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED) {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame,WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING_YOU_CAN_NOT_CREATE_APPLICATION"));
                    break;
                }   
                createNewNodeInTree("SUBSCRIPTAPPLICATION",aSelectedNode);
                break;
            case "TREETIMESCHEDULE":
                createNewNodeInTree("TIMESCHEDULE",aSelectedNode);
                break;
            case "TEMPLATE":
                // The template dialog runs against the selected node; its reply is handled by the
                // TEMPLATE branch of dialogFinished.
                aSelectedNode.setupDialogParams(aParentApplication);
                showDialog(DialogFactory.Dialog_Type.TEMPLATE,aSelectedNode);
                break;
            default:
                // Unlike the other branches, the node is added to the model before the dialog
                // opens, and the node returned by addNodeByIdentifier is used from then on.
                aNewTreeNode = createNode(theType);
                aNewTreeNode = ObjectModel.INSTANCE.addNodeByIdentifier(aParentApplication,aNewTreeNode);
                addDrawableObject(theType, aNewTreeNode);
                aNewTreeNode.setPosForSelected(theXPos, theYPos);
                showDialog(DialogFactory.Dialog_Type.NEW,aNewTreeNode);
                break;
        }
    }
    
    /**
     * Shared by the tree menu entries: create, set up dialog context from the selected node, open
     * a NEW dialog.
     */
    private void createNewNodeInTree(String theType, TreeObjectNode theSelectedNode) {
        TreeObjectNode aNewTreeNode = createNode(theType);
        aNewTreeNode.setupDialogParams(theSelectedNode);
        showDialog(DialogFactory.Dialog_Type.NEW,aNewTreeNode);
    }
    
    /**
     * The factory is chosen by the type string and then creates the node for that same string.
     */
    private TreeObjectNode createNode(String theType) {
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theType);
        return aFactory.createNodeByIdentifier(theType);
    }
    
    /**
     * Uses the factory for the given type, which can differ from the node's earlier type, as in
     * the template branch.
     */
    private void addDrawableObject(String theType, TreeObjectNode theTreeObjectNode) {
        AbstractObjectFactory aFactory = TypeFactory.getObjectFactory(theType);
        aFactory.addDrawableObject(theTreeObjectNode,true);
    }
    
    /**
     * Passes this controller as observer so dialogFinished gets the result; when the factory
     * returns no dialog nothing is shown.
     */
    private void showDialog(DialogFactory.Dialog_Type theDialogType,TreeObjectNode theNode) {
        JDialog aDialog = TypeFactory.getDialogFactory().getDialog(this, theDialogType, theNode);
        if(aDialog != null) {
            aDialog.pack();
            aDialog.setVisible(true);
        }
    }
        
    /**
     * theAction holds words separated by spaces, the first being the kind of action; theResult is
     * the dialog's JSON reply as a string.
     */
    @Override
    final public void dialogFinished(TreeObjectNode theNode,String theAction, String theResult) {
        // A null, empty or quoted-empty reply counts as failure, so the node is dropped from the
        // model and nothing else is done.
        if(theResult == null || theResult.equals("") || theResult.equals("\"\"")) {
            ObjectModel.INSTANCE.removeNode(theNode); // Do we know this is a own object?
            LOGGER.log(Level.SEVERE, "Error in result:{0}",theResult);
            return;
        }
        JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(theResult);
        // The error check reads the raw string, while the parsed object is what the branches below
        // use.
        if(JSONObjectParser.INSTANCE.isNoError(theResult)) {
            // For example "NEW ALARM" splits into NEW and ALARM; a NEW action needs that second
            // word because the inner switch reads it.
            String[] aNodeType = theAction.split(" ");
            switch(aNodeType[0]) {
                case "NEW":
                    // The index returned in RESULT[0].i is set before updateNodeFromPB, so the
                    // update works with the index from the dialog.
                    theNode.setIndex(getIndex(aJSONResult));
                    theNode.updateNodeFromPB();
                    switch(aNodeType[1]) {
                        case "ALARM": 
                            // Alarms go under the channel found by their stored channel index and
                            // are updated again after insertion.
                            TreeObjectNode aChannel = getParentChannel((AlarmNode)theNode);
                            theNode = ObjectModel.INSTANCE.addNodeByIdentifier(aChannel,theNode);
                            theNode.updateNodeFromPB();
                            break;
                        case "APPLICATION":
                            // New applications are inserted under the parent given by their parent
                            // index; both the parent and the new application are then saved.
                            TreeObjectNode aParentApplication = getParentApplication(theNode.getParentIndex());
                            theNode = ObjectModel.INSTANCE.addNodeByIdentifier(aParentApplication,theNode);
                            IOController.INSTANCE.saveApplication((ApplicationNode)theNode.getParent(),false);
                            IOController.INSTANCE.saveApplication((ApplicationNode)theNode,false);
                            break;
                        default:
                            // Other components go under their parent application, and the current
                            // application is flagged as updated.
                            aParentApplication = getParentApplication(theNode.getParentIndex());
                            theNode = ObjectModel.INSTANCE.addNodeByIdentifier(aParentApplication,theNode);
                            ObjectModel.INSTANCE.setCurrentApplicationAsUpdated();
                            break;
                    }
                    break;
                case "TEMPLATE":
                    int anIndex = getIndex(aJSONResult);
                    // Only a positive index counts as success; otherwise the index is reported and
                    // nothing is reloaded.
                    if(anIndex > 0) {
                        JSONObject aJSONApp = ParameterBankIO.INSTANCE.getApplication(anIndex);
                        // The template's script type is read as a Long, the type json-simple uses
                        // for JSON integers.
                        Long aScriptType = (Long)aJSONApp.get("ScriptType");
                        // The template has another script type, so the drawable object is replaced at the same position
                        if(((ApplicationNode)theNode).getScriptType().getIntValue() != aScriptType.intValue()) {
                            // The first selected drawable's position is kept so the replacement
                            // appears at the same place; this needs at least one selected drawable
                            // object.
                            List<DrawableObject> aDOs = theNode.getSelectedDOs();
                            int aXPos = aDOs.get(0).getXPos();
                            int aYPos = aDOs.get(0).getYPos();
                            theNode.removeAllDrawableObjects();
                            String aType = ((ApplicationNode)theNode).getType(aScriptType);
                            theNode.setType(aType);
                            theNode.clearSelected();
                            addDrawableObject(aType,theNode);
                            theNode.setPosForSelected(aXPos, aYPos);
                        }
                        // A progress display stays visible through the save, the resource load and
                        // the full reload below.
                        WMultraBase.setupProgress("Reloading","Reloading");
                        WMultraBase.setProgressVisible(true);
                        theNode.setIndex(anIndex);
                        theNode.updateNodeFromPB();
                        // Notifications stay off while the node is inserted, the application saved
                        // and resources loaded; a failed resource load is caught, so they are
                        // turned back on in either case.
                        ObjectModel.INSTANCE.setStopNotify(true);
                        theNode = ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getCurrentApplication(),theNode);
                        IOController.INSTANCE.saveApplication(ObjectModel.INSTANCE.getCurrentApplication(),true);
                        try {
                            PBLoader.INSTANCE.addResourcesToModel((ApplicationNode)theNode);
                        } catch (PBLoader.ModelException ex) {
                            LOGGER.log(Level.SEVERE, ex.getMsg());
                            TextController.INSTANCE.addInfoText("Error creating from template "+theAction, TextController.StatusType.ERROR);
                            TextController.INSTANCE.addErrorText("Error creating from template: "+ex.getMsg(), TextController.StatusType.ERROR);
                        }
                        ObjectModel.INSTANCE.setStopNotify(false);
                        try {
                            // After the template's resources are in the model, the whole program
                            // is reloaded, and a failure is only logged.
                            WMultraBase.reloadWMultra();
                        } catch (PBLoader.ModelException ex) {
                            LOGGER.log(Level.SEVERE, null, ex);
                        }
                        WMultraBase.setProgressVisible(false);
                    } else {
                        TextController.INSTANCE.addInfoText("Error creating template "+theAction, TextController.StatusType.ERROR);
                        TextController.INSTANCE.addErrorText("Error creating template, index returned =  "+ anIndex, TextController.StatusType.ERROR);  
                    }
                    break;
                case "EDIT":
                    // An edit only refreshes the existing node and flags the current application
                    // as updated.
                    theNode.updateNodeFromPB();
                    ObjectModel.INSTANCE.setCurrentApplicationAsUpdated();
                    break;
                case "NO_ACTION":
                    try {
                        // The node is inserted into the current application and filled from
                        // RESULT[0]; any failure is logged, and the application is flagged as
                        // modified either way.
                        theNode = ObjectModel.INSTANCE.addNodeByIdentifier(ObjectModel.INSTANCE.getCurrentApplication(),theNode);
                        JSONArray aComponentArray = (JSONArray)aJSONResult.get("RESULT");
                        JSONObject anAppObject = (JSONObject)aComponentArray.get(0);
                        theNode.updateNodeWithJSONData(anAppObject);
                        theNode.update();
                    } catch(Exception e) {
                        LOGGER.log(Level.SEVERE, "dialogFinished, NO_ACTION, {0}", theResult);
                    }	
                    ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
                    break;
            }
            // Each successful action ends with a GUI refresh and a tree change event for the final
            // node, which may be the one returned by addNodeByIdentifier.
            ObjectModel.INSTANCE.notifyNodeObservers(NodeSelectedSubject.REFRESH_GUI);
            ObjectModel.INSTANCE.fireTreeStructureChanged(theNode);
        } else {
            // On an error reply the node stays in the model; the action and the parser's latest
            // error are logged and shown.
            LOGGER.log(Level.SEVERE, "Error result from dialog! theAction:{0} result:{1}",new Object[]{theAction,aJSONResult});
            LOGGER.log(Level.SEVERE, "Last error: {0}",JSONObjectParser.INSTANCE.getLatestError());
            TextController.INSTANCE.addInfoText("Error executing "+theAction, TextController.StatusType.ERROR);
            TextController.INSTANCE.addErrorText("Error:  "+JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
        }
    }
    
    /**
     * Index 1 maps to the root, any other index is looked up, so 1 gives getRoot() and 7 gives
     * getApplication(7).
     */
    private ApplicationNode getParentApplication(int theParentIndex) {
        if(theParentIndex == 1) {
            return ObjectModel.INSTANCE.getRoot();
        }
        return ObjectModel.INSTANCE.getApplication(theParentIndex);
    }
    
    /**
     * The channel index is tried as CHANNEL, then INCHANNEL, then OUTCHANNEL; null is returned if
     * none match.
     */
    private TreeObjectNode getParentChannel(AlarmNode theAlarmNode) {
        int aChannelIndex = theAlarmNode.getChannelIndex();
        TreeObjectNode aChannel = ObjectModel.INSTANCE.getNode(aChannelIndex, "CHANNEL");
        if(aChannel == null) {
            aChannel = ObjectModel.INSTANCE.getNode(aChannelIndex, "INCHANNEL");
        }
        if(aChannel == null) {
            aChannel = ObjectModel.INSTANCE.getNode(aChannelIndex, "OUTCHANNEL");
        }
        return aChannel;
    }
   
    /**
     * Reads field i of the first RESULT entry; the Number cast accepts json-simple's Long, so
     * {"RESULT":[{"i":12}]} returns 12.
     */
    private int getIndex(JSONObject theJSONObject) {
        JSONArray aComponentArray = (JSONArray)theJSONObject.get("RESULT");
        JSONObject anAppObject = (JSONObject)aComponentArray.get(0);
        Number anIndex = (Number)anAppObject.get("i");
        return anIndex.intValue();
    }
}
