/*
 * Keeps the run, stop, pause, debug, run-once, info and save buttons of a SouthPanel in step with
 * the application in focus, and sends the matching commands to the parameter bank. A press is
 * first stored in the ButtonUpdater, and updateButtons then disables every button, runs the stored
 * command, turns buttons back on from access type, run status and script status, and forwards the
 * press to the registered listeners. Node events from the model change which application is in
 * focus and trigger the same refresh. Nothing runs until init or an application event sets a
 * focus, and saving runs on its own thread and ends with a reload.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.JDialog;
import javax.swing.JPanel;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.DialogFinishedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.ixtetia_views.SouthPanel;
import se.ixtetia.wmultra.factory.DialogFactory;
import se.ixtetia.wmultra.factory.TypeFactory;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.InfoNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Controller for the lower panel for the user to interact with.
 *
 * Surfaces a button listener.
 */
public class SouthPanelController implements NodeSelectedObserver, DialogFinishedObserver {

    private static final Logger LOGGER = Logger.getLogger("global");
    //
    private final SouthPanel itsPanel;
    //
    private ApplicationNode itsApplicationInFocus;
    /**
     * Holds the pending press between notifyButtonPressedObservers and the refresh that executes
     * it; shared by every path that refreshes the buttons.
     */
    private final ButtonUpdater itsButtonUpdater;
    /**
     * Master switch read by updateButtons: while false, every button stays disabled and a stored
     * press is neither run nor cleared, so it runs at the first refresh after re-enabling.
     */
    private boolean isEnabled = true;
    //
    private final List<ButtonPressedObserver> itsButtonListeners = new ArrayList<>();

    /**
     * Default constructor.
     */
    public SouthPanelController() {
        // The panel is handed this controller so it can report presses back to it.
        itsPanel = new SouthPanel(this);
        itsButtonUpdater = new ButtonUpdater();
    }

    /**
     * Method for initiating this controller.
     */
    public void init() {
        // Initiate application in focus as root application!
        itsApplicationInFocus = ObjectModel.INSTANCE.getRoot();
        //
        itsButtonUpdater.setButtonPressed(-1);
        // The focus must be set first, or updateButtons stops at its null check. The code -1
        // matches no command case, so this first refresh only sets button states and tells the
        // listeners -1.
        itsButtonUpdater.updateButtons();
    }

    /**
     * Method for binding an object to this controller.
     *
     * @param theListener Listener object.
     */
    public void addButtonListener(ButtonPressedObserver theListener) {
        // Listeners are called in the order added; one added twice is called twice.
        itsButtonListeners.add(theListener);
    }

    /**
     * Method for notifying the button pressed observers.
     *
     * @param theButtonPressed Pressed button.
     */
    public final void notifyButtonPressedObservers(int theButtonPressed) {
        // The press is stored rather than run here, so it executes only inside updateButtons and
        // only when a focus exists and the controller is enabled.
        itsButtonUpdater.setButtonPressed(theButtonPressed);
        itsButtonUpdater.updateButtons();
    }

    /**
     * Method for notifying the button pressed observers.
     *
     * @param theButtonPressed Pressed button.
     */
    private void notifyButtonPressedToOthers(int theButtonPressed) {
        // Each listener gets the raw press code, including -1 when the refresh came from a node
        // event or init rather than from a button.
        for (int i = 0; i < itsButtonListeners.size(); i++) {
            ButtonPressedObserver observer = itsButtonListeners.get(i);
            observer.buttonPressed(theButtonPressed);
        }
    }

    /**
     * Method for setting all buttons in this panel enabled or not. The buttons can be individually enabled/disabled by the controller though.
     *
     * @param isEnabled True if enabled, false if not.
     */
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        // Refreshing here also runs any press left pending while the controller was disabled.
        itsButtonUpdater.updateButtons();
    }

    /**
     * Method for updating the internal states of this controller based on events.
     *
     * @param theButtonPressed Pressed button.
     */
    private void buttonPressed(int theButtonPressed) {
        // Without a login the press sends no command, but updateButtons still recomputes the
        // buttons and notifies the listeners.
        if (ParameterBankIO.INSTANCE.isLoggedIn()) {
            switch (theButtonPressed) {
                case ButtonPressedObserver.RUN:
                    runSelected();
                    break;
                case ButtonPressedObserver.STOP:
                    stopSelected();
                    break;
                case ButtonPressedObserver.SAVE:
                    saveSelected();
                    break;
                case ButtonPressedObserver.INFO:
                    infoSelected();
                    break;
                case ButtonPressedObserver.DEBUG:
                    debugSelected();
                    break;
                case ButtonPressedObserver.RUN_ONCE:
                    runOnceSelected();
                    break;
                case ButtonPressedObserver.PAUSE:
                    pauseSelected();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void nodeEvent(int theEventType) {
        // Opened and reloaded take the current application, node selected takes the selection, and
        // modified only refreshes. Every one of them refreshes the buttons, which also runs any
        // pending press.
        switch (theEventType) {
            case NodeSelectedSubject.APPLICATION_OPENED:
            case NodeSelectedSubject.APPLICATION_RELOADED:
                ApplicationNode anApp = ObjectModel.INSTANCE.getCurrentApplication();
                // A root application takes focus itself; any other application puts its main
                // application in focus, so later commands use that application's index.
                if (anApp.getType().equals("ROOTAPPLICATION")) {
                    itsApplicationInFocus = anApp;
                } else {
                    itsApplicationInFocus = (ApplicationNode) anApp.getMainApplication();
                }
                // This refresh also runs any stored press, and it is stored with the new focus,
                // not the old one.
                itsButtonUpdater.updateButtons();
                break;
            case NodeSelectedSubject.APPLICATION_MODIFIED:
                // Save button...
                itsButtonUpdater.updateButtons();
                break;
            case NodeSelectedSubject.NODE_SELECTED:
                List<TreeObjectNode> aTONList = ObjectModel.INSTANCE.getSelectedNodes();
                // Only a selection of exactly one ApplicationNode moves the focus; a multiple or
                // non-application selection keeps the previous focus but still refreshes.
                if (aTONList.size() == 1 && aTONList.get(0) instanceof ApplicationNode) {
                    ApplicationNode aSelectedApp = (ApplicationNode) aTONList.get(0);
                    if (aSelectedApp.getType().equals("ROOTAPPLICATION")) {
                        itsApplicationInFocus = aSelectedApp;
                    } else {
                        itsApplicationInFocus = (ApplicationNode) aSelectedApp.getMainApplication();
                    }
                }
                itsButtonUpdater.updateButtons();
                break;
            // Other event types, such as the REFRESH_GUI sent after a save, leave focus and
            // buttons as they are.
            default:
                break;
        }
    }

    /**
     * Method for returning this panel.
     *
     * @return Controlled panel.
     */
    public JPanel getPanel() {
        return itsPanel.getPanel();
    }

    /**
     * Method for saving the configuration.
     */
    public final void saveSelected() {
        TextController.INSTANCE.clearErrorText();
        // Open progress dialog
        WMultraBase.setupProgress(WMultraBase.getResourceBundleString("SAVING_TITLE"), WMultraBase.getResourceBundleString("SAVING_LABEL"));
        WMultraBase.setProgressVisible(true);
        //
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // Save stays disabled for the whole save and reload, so a second press cannot
                    // start a parallel save; both try blocks turn it back on.
                    itsPanel.setSaveButtonEnabled(false);
                    ApplicationNode aRootApplication = ObjectModel.INSTANCE.getRoot();
                    // The root is saved on its own first, then saveAllBelow runs for each direct
                    // child that is an ApplicationNode; children of any other type are skipped.
                    IOController.INSTANCE.saveApplication(aRootApplication, false);

                    Enumeration anEnum = aRootApplication.getChildren();
                    while (anEnum.hasMoreElements()) {
                        TreeObjectNode aNode = (TreeObjectNode) anEnum.nextElement();
                        if (aNode instanceof ApplicationNode) {
                            IOController.INSTANCE.saveAllBelow((ApplicationNode) aNode, false);
                        }
                    }
                } catch (Exception e) {
                    // A save failure only reports and prints the error; the reload below still
                    // runs.
                    TextController.INSTANCE.addInfoText("Error saving!", TextController.StatusType.ERROR);
                    e.printStackTrace();
                }
                try {
                    // The whole program is reloaded and the previously open application reopened
                    // before the progress dialog closes and the REFRESH_GUI broadcast goes out.
                    WMultraBase.reloadWMultra();
                    WMultraBase.openPreviousApplication();
                    WMultraBase.setProgressVisible(false);
                    ObjectModel.INSTANCE.notifyNodeObservers(NodeSelectedSubject.REFRESH_GUI);
                    itsPanel.setSaveButtonEnabled(true);
                } catch (Exception e) {
                    // Failure while loading still re-enables Save and hides the progress dialog,
                    // so the panel is not left locked.
                    itsPanel.setSaveButtonEnabled(true);
                    TextController.INSTANCE.addInfoText("Error loading!", TextController.StatusType.ERROR);
                    WMultraBase.setProgressVisible(false);
                    e.printStackTrace();
                }
            }
        };
        thread.start();
    }

    /**
     * Method for running the selected application to breakpoint.
     */
    public final void debugSelected() {
        // Because of the short-circuit, a PAUSED application skips the PARSE command; in any other
        // state, parseSelected must succeed before RUNDEBUG is sent, and a failed parse sends
        // nothing more.
        if (itsApplicationInFocus != null
                && (itsApplicationInFocus.getRunStatus() == ApplicationNode.RUN_STATUS.PAUSED || parseSelected())) {
            // The command carries the focus index; index 3, for example, gives {CMD
            // APPLICATION(3){Cmd="RUNDEBUG";}}.
            String aRunResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + itsApplicationInFocus.getIndex() + "){Cmd=\"RUNDEBUG\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aRunResult)) {
                WMultraBase.forceUpdateOfValues();
                // Values are refreshed first, then the local status becomes PAUSED, which the
                // refresh that follows turns into Debug, Run, Run once and Stop enabled.
                itsApplicationInFocus.setRunStatus(ApplicationNode.RUN_STATUS.PAUSED);
                TextController.INSTANCE.addInfoText(itsApplicationInFocus.getName() + " ran to breakpoint!", TextController.StatusType.INFO);
            } else {
                // ERROR!
                TextController.INSTANCE.addInfoText("Error running to breakpoint " + itsApplicationInFocus.getName() + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * Method for pausing the selected application.
     */
    public final void pauseSelected() {
        // Pausing sends PAUSE directly, with no parse step, since only a running application
        // offers the Pause button.
        if (itsApplicationInFocus != null) {
            String aRunResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + itsApplicationInFocus.getIndex() + "){Cmd=\"PAUSE\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aRunResult)) {
                WMultraBase.forceUpdateOfValues();
                itsApplicationInFocus.setRunStatus(ApplicationNode.RUN_STATUS.PAUSED);
                TextController.INSTANCE.addInfoText(itsApplicationInFocus.getName() + " paused!", TextController.StatusType.INFO);
            } else {
                // ERROR!
                TextController.INSTANCE.addInfoText("Error pausing " + itsApplicationInFocus.getName() + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * Method for running the selected application once.
     */
    public final void runOnceSelected() {
        if (itsApplicationInFocus != null
                && (itsApplicationInFocus.getRunStatus() == ApplicationNode.RUN_STATUS.PAUSED || parseSelected())) {
            String aRunResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + itsApplicationInFocus.getIndex() + "){Cmd=\"RUNONCE\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aRunResult)) {
                WMultraBase.forceUpdateOfValues();
                // After one cycle the application is recorded as PAUSED, not RUNNING, so Run, Run
                // once, Debug and Stop stay offered.
                itsApplicationInFocus.setRunStatus(ApplicationNode.RUN_STATUS.PAUSED);
                TextController.INSTANCE.addInfoText(itsApplicationInFocus.getName() + " started once!", TextController.StatusType.INFO);
            } else {
                // ERROR!
                TextController.INSTANCE.addInfoText("Error starting " + itsApplicationInFocus.getName() + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * Method for running the selected application.
     */
    public final void runSelected() {
        if (itsApplicationInFocus != null
                && (itsApplicationInFocus.getRunStatus() == ApplicationNode.RUN_STATUS.PAUSED || parseSelected())) {
            String aRunResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + itsApplicationInFocus.getIndex() + "){Cmd=\"RUN\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aRunResult)) {
                WMultraBase.forceUpdateOfValues();
                // RUNNING makes the next enableButtons offer only Pause and Stop.
                itsApplicationInFocus.setRunStatus(ApplicationNode.RUN_STATUS.RUNNING);
                TextController.INSTANCE.addInfoText(itsApplicationInFocus.getName() + " started!", TextController.StatusType.INFO);
            } else {
                // ERROR!
                TextController.INSTANCE.addInfoText("Error starting " + itsApplicationInFocus.getName() + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * Method for stopping this application.
     */
    public final void stopSelected() {
        if (itsApplicationInFocus != null) {
            // STOP goes to the index of the focus's main application and the message names it,
            // while the STOPPED status is written on the focus node itself.
            ApplicationNode aMainApplication = (ApplicationNode) itsApplicationInFocus.getMainApplication();
            String aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + aMainApplication.getIndex() + "){Cmd=\"STOP\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                WMultraBase.forceUpdateOfValues();
                itsApplicationInFocus.setRunStatus(ApplicationNode.RUN_STATUS.STOPPED);
                TextController.INSTANCE.addInfoText(aMainApplication.getName() + " stopped!", TextController.StatusType.INFO);
            } else {
                // The message carries only the parser's latest error, without the application
                // name.
                TextController.INSTANCE.addInfoText("Error! " + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
            }
        }
    }

    /**
     * This method shows the information of selected node.
     */
    public final void infoSelected() {
        // The dialog is built by the factory around a new InfoNode named INFO; when the factory
        // returns null, nothing is shown.
        JDialog aDialog = TypeFactory.getDialogFactory().getDialog(this, DialogFactory.Dialog_Type.INFO, new InfoNode("INFO"));
        if (aDialog != null) {
            aDialog.setVisible(true);
        }
    }

    @Override
    public void dialogFinished(TreeObjectNode theNode, String theAction, String theResult) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Method for parsing the selected application.
     *
     * @return True if parse was successful.
     */
    private boolean parseSelected() {
        // Sends PARSE for the focus; the run, run-once and debug commands use it as a gate when
        // the application is not paused.
        if (itsApplicationInFocus != null) {
            String aResult = ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(" + itsApplicationInFocus.getIndex() + "){Cmd=\"PARSE\";}}");
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
                return true;
            } else {
                // The bank's error text for the application is fetched before reporting, so the
                // info line shows the parser's latest error and the error area shows the bank
                // message.
                String aMsg = ParameterBankIO.INSTANCE.getErrorMsg(itsApplicationInFocus.getIndex());

                // ERROR!
                TextController.INSTANCE.addInfoText("Error parsing " + itsApplicationInFocus.getName() + "!\n" + JSONObjectParser.INSTANCE.getLatestError(), TextController.StatusType.ERROR);
                TextController.INSTANCE.addErrorText("Error parsing " + itsApplicationInFocus.getName() + ": " + aMsg, TextController.StatusType.ERROR);
            }
        }
        // Also false when nothing is in focus, so callers send no run command.
        return false;
    }

    /**
     * Helper class for keeping track of button updates and synch that out to all listeners.
     */
    class ButtonUpdater {

        /**
         * Pending press code; -1 means none, and it matches no command case.
         */
        private int itsButtonPressed;

        /**
         * Method for setting the button to be pressed.
         *
         * @param theButtonPressed Pressed button.
         */
        public void setButtonPressed(int theButtonPressed) {
            itsButtonPressed = theButtonPressed;
        }

        /**
         * Method for updating all buttons and notifies the listeners on current states.
         */
        public void updateButtons() {
            // Everything is switched off first, so enableButtons only has to turn buttons on; with
            // no focus, or with the controller disabled, all stay off.
            disableAllButtons();

            if (itsApplicationInFocus != null && isEnabled) {
                // The command runs before enableButtons, so the buttons reflect the status it just
                // set: after a successful RUN, for example, only Pause and Stop come back.
                buttonPressed(itsButtonPressed);
                // Run through cases that disable or enable buttons depending on settings.
                enableButtons();
                //
                notifyButtonPressedToOthers(itsButtonPressed);
                // Clearing the code keeps later refreshes from node events from running the same
                // command again.
                itsButtonPressed = -1;
            }
        }

        /**
         * Helper method for enabling the buttons based on current states.
         */
        private void enableButtons() {
            // Only CONFIG access turns any button on; under any other access type every button
            // stays disabled.
            if (WMultraBase.itsUserAccess == WMultraBase.UserAccessType.CONFIG) {
                // The root application only offers Save.
                if (itsApplicationInFocus.getType().equals("ROOTAPPLICATION")) {
                    itsPanel.setSaveButtonEnabled(true);
                } else {
                    switch (itsApplicationInFocus.getRunStatus()) {

                        case STOPPED:
                            // An application with unsaved changes offers only Save, so it must be
                            // saved before it can be run.
                            if (WMultraBase.isAnyAppModified(itsApplicationInFocus)) {
                                itsPanel.setDebugButtonEnabled(false);
                                itsPanel.setPauseButtonEnabled(false);
                                itsPanel.setRunOnceButtonEnabled(false);
                                itsPanel.setRunButtonEnabled(false);
                                itsPanel.setStopButtonEnabled(false);
                                itsPanel.setSaveButtonEnabled(true);
                            } else {
                                // A stopped, unmodified application can be started only when its
                                // script status is OK or REPARSE; any other status offers just
                                // Save.
                                if (itsApplicationInFocus.getScriptStatus() == ApplicationNode.SCRIPT_STATUS.OK
                                        || itsApplicationInFocus.getScriptStatus() == ApplicationNode.SCRIPT_STATUS.REPARSE) {
                                    itsPanel.setDebugButtonEnabled(true);
                                    itsPanel.setPauseButtonEnabled(false);
                                    itsPanel.setRunOnceButtonEnabled(true);
                                    itsPanel.setRunButtonEnabled(true);
                                    itsPanel.setStopButtonEnabled(false);
                                    itsPanel.setSaveButtonEnabled(false);
                                } else {
                                    itsPanel.setDebugButtonEnabled(false);
                                    itsPanel.setPauseButtonEnabled(false);
                                    itsPanel.setRunOnceButtonEnabled(false);
                                    itsPanel.setRunButtonEnabled(false);
                                    itsPanel.setStopButtonEnabled(false);
                                    itsPanel.setSaveButtonEnabled(true);
                                }
                            }
                            break;
                        // Paused: everything but Pause and Save, so it can be resumed, stepped,
                        // debugged or stopped.
                        case PAUSED:
                            itsPanel.setDebugButtonEnabled(true);
                            itsPanel.setPauseButtonEnabled(false);
                            itsPanel.setRunOnceButtonEnabled(true);
                            itsPanel.setRunButtonEnabled(true);
                            itsPanel.setStopButtonEnabled(true);
                            itsPanel.setSaveButtonEnabled(false);
                            break;
                        // Running: only Pause and Stop.
                        case RUNNING:
                            itsPanel.setDebugButtonEnabled(false);
                            itsPanel.setPauseButtonEnabled(true);
                            itsPanel.setRunOnceButtonEnabled(false);
                            itsPanel.setRunButtonEnabled(false);
                            itsPanel.setStopButtonEnabled(true);
                            itsPanel.setSaveButtonEnabled(false);
                            break;
                        // Any other run status leaves every button disabled.
                        default:
                    }
                }
            }
        }
    }

    /**
     * Helper method for disabling all buttons.
     */
    private void disableAllButtons() {
        // Also used at the start of every refresh, before the enabling rules are applied.
        itsPanel.setDebugButtonEnabled(false);
        itsPanel.setPauseButtonEnabled(false);
        itsPanel.setRunOnceButtonEnabled(false);
        itsPanel.setRunButtonEnabled(false);
        itsPanel.setStopButtonEnabled(false);
        itsPanel.setSaveButtonEnabled(false);
    }
}
