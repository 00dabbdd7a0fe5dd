/*
 * Wraps an editor panel in a scroll pane and keeps its text in step with the current application's
 * script. nodeEvent reacts to an opened or reloaded application: for a script-type application it
 * reads the script file, adopts it unless the application has unsaved changes, then shows the
 * application's script and marks the editor as loaded. The other methods forward error messages
 * and the enabled state to the scroll pane.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Component;
import java.util.logging.Logger;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.EditorPanel;
import se.ixtetia.wmultra.ixtetia_views.EditorScrollPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.util.FileLoader;

public class EditorController implements NodeSelectedObserver
{
    final private static Logger LOGGER = Logger.getLogger("global");

    private final EditorScrollPanel itsEditorScrollPane;
    private EditorPanel itsEditorPanel;
    private boolean isEnabled = true;

    public EditorController()
    {
        itsEditorPanel = new EditorPanel();
        itsEditorScrollPane = new EditorScrollPanel(itsEditorPanel);
    }
    public void clearScriptError()
    {
        itsEditorScrollPane.clearError();
    }
    public void setErrorMsg(String theErrorMsg)
    {
        itsEditorScrollPane.setErrorMsg(theErrorMsg);
    }
    final public Component getEditorScrollPane()
    {
        return itsEditorScrollPane;
    }

    /**
     * Stores the flag and passes it on to the scroll pane.
     */
    public void setEnabled(boolean isEnabled)
    {
        this.isEnabled = isEnabled;
        itsEditorScrollPane.setEnabled(isEnabled);
    }

    @Override
    public void nodeEvent(int theEventType)
    {
        switch(theEventType)
        {
            // Opening clears the loaded flag before the reload that a reload event also does.
            case NodeSelectedSubject.APPLICATION_OPENED:
                itsEditorScrollPane.setLoaded(false);
                // falls through to reload the script
            case NodeSelectedSubject.APPLICATION_RELOADED:
                ApplicationNode anApplicationNode = ObjectModel.INSTANCE.getCurrentApplication();
                // Only script-type applications touch the editor; for other types after an open,
                // the loaded flag stays false.
                if(anApplicationNode.getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT)
                {
                    StringBuilder aScript = FileLoader.INSTANCE.loadScriptFile(anApplicationNode);
                    // A loaded file replaces the in-memory script only when the application is not
                    // modified, so unsaved edits survive a reload; either way the editor shows the
                    // application's script.
                    if(aScript!=null && !anApplicationNode.isModified())
                    {
                        anApplicationNode.setScript(aScript.toString());
                    }
                    itsEditorScrollPane.setText(anApplicationNode.getScript());
                    itsEditorScrollPane.setLoaded(true);
                }
        }
    }
}
