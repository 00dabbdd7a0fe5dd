/*
 * Connects the script editor view to the current application in the shared ObjectModel. Node
 * events reload the application's script into the editor, but only for script-type applications.
 * Button presses compare the application's input and output channels in the model with those in
 * the parameter bank, and add the bank's channels when the bank holds more.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Component;
import java.util.List;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.ButtonPressedObserver;
import se.ixtetia.wmultra.ixtetia_views.EditorPanel;
import se.ixtetia.wmultra.ixtetia_views.EditorScrollPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class EditorController implements NodeSelectedObserver, ButtonPressedObserver {

    private final EditorScrollPanel itsEditorScrollPane;
    private EditorPanel itsEditorPanel;
    private boolean isEnabled = true;

    public EditorController() {
        itsEditorPanel = new EditorPanel();
        // The scroll panel wraps the editor panel and is the component handed to the UI; errors
        // and enabling are routed through it.
        itsEditorScrollPane = new EditorScrollPanel(itsEditorPanel);
    }

    public void clearScriptError() {
        itsEditorScrollPane.clearError();
    }

    public void setErrorMsg(String theErrorMsg) {
        itsEditorScrollPane.setErrorMsg(theErrorMsg);
    }

    public final Component getEditorScrollPane() {
        return itsEditorScrollPane;
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        // The flag is stored and also forwarded to the scroll panel, which does the actual
        // enabling or disabling.
        itsEditorScrollPane.setEnabled(isEnabled);
    }

    @Override
    public void nodeEvent(int theEventType, TreeObjectNode theNode) {
        switch (theEventType) {
            // Event 10 first marks the editor as not loaded and then falls through to the same
            // reload as event 14; any other event is ignored.
            case 10:
                itsEditorScrollPane.setLoaded(false);
                // falls through
            case 14: {
                // Load script from file into the editor
                ApplicationNode anApplicationNode = ObjectModel.INSTANCE.getCurrentApplication();
                if (anApplicationNode.getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
                    StringBuilder aScript = FileLoader.INSTANCE.loadScriptFile(anApplicationNode);
                    // The script file replaces the in-memory script only when it was read and the
                    // application has no unsaved changes, so unsaved edits survive a reload. The
                    // editor then shows whatever script the application holds.
                    if (aScript != null && !anApplicationNode.isModified()) {
                        anApplicationNode.setScript(aScript.toString());
                    }
                    itsEditorScrollPane.setText(anApplicationNode.getScript());
                    itsEditorScrollPane.setLoaded(true);
                }
            }
        }
    }

    @Override
    public void buttonPressed(int theButtonPressed) {
        // Do nothing if index < 1
        if (theButtonPressed > 0) {

            ApplicationNode anApplicationNode = ObjectModel.INSTANCE.getCurrentApplication();
            if (anApplicationNode.getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {

                // The model's IN and OUT channels are compared with the bank's channels for codes
                // 3 and 4. For example, with 2 in the model and 3 in the bank, the I/O-changed
                // flag is set and all 3 bank channels are passed to addNodeByIdentifier.
                List<TreeObjectNode> anChannelListBefore = ObjectModel.INSTANCE.getNodes(anApplicationNode, "INCHANNEL");
                anChannelListBefore.addAll(ObjectModel.INSTANCE.getNodes(anApplicationNode, "OUTCHANNEL"));
                List<TreeObjectNode> anChannelListAfter = ParameterBankIO.INSTANCE.getChannels(anApplicationNode, 3);
                anChannelListAfter.addAll(ParameterBankIO.INSTANCE.getChannels(anApplicationNode, 4));
                if (anChannelListBefore.size() < anChannelListAfter.size()) {
                    anApplicationNode.setInOutputNumChanged(true);
                    for (TreeObjectNode aNode : anChannelListAfter) {
                        ObjectModel.INSTANCE.addNodeByIdentifier(anApplicationNode, aNode);
                    }
                }
            }
        }
    }
}
