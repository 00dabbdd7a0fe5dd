package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Font;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.fife.ui.rsyntaxtextarea.RSyntaxTextArea;
import org.fife.ui.rtextarea.Gutter;
import org.fife.ui.rtextarea.GutterIconInfo;
import org.fife.ui.rtextarea.RTextScrollPane;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.IconLoader;

/**
 *
 * The RSyntaxTextarea
 */
@SuppressWarnings("unchecked")
public class EditorScrollPanel extends RTextScrollPane {

// <editor-fold defaultstate="collapsed" desc="Fields">
	private final RSyntaxTextArea itsTextPane;

	private final EditorPanel itsEditorPanel;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Fields">
	private boolean isLoaded = false;

	private final Gutter gutter;
	private GutterIconInfo gutterIcon = null;

	/**
	 * Index of the application whose script was last loaded. Starting at -1 makes the first
	 * setText load the script unless the current application's index is also -1.
	 */
	private int itsLastLoadedAppIndex = -1;
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Constructors">

	/**
	 * Creates the scroll panel around the editor pane of the editor panel
	 * @param theEditorPanel
	 */
	public EditorScrollPanel(EditorPanel theEditorPanel) {
		super(theEditorPanel.getEditorPane());
		itsEditorPanel = theEditorPanel;
		itsTextPane = theEditorPanel.getEditorPane();
		this.setIconRowHeaderEnabled(true);
		gutter = this.getGutter();
		gutter.setBookmarkIcon(IconLoader.loadImageIcon("bookmark.png"));
		gutter.setBookmarkingEnabled(true);
		init();
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Interface methods">

	@Override
	public void setEnabled(boolean theIsEnabled) {
		super.setEnabled(theIsEnabled);
		itsTextPane.setEnabled(theIsEnabled);
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Setters">
	/**
	 * If the script or the application differs from the loaded one,
	 * clear any error and load the script.
	 * @param theScript
	 */
	public void setText(String theScript) {

		// Reload when either the text or the current application differs. Switching to an
		// application with an identical script still clears the error icon and resets the caret.
		if (!theScript.equals(itsEditorPanel.getText()) || ObjectModel.INSTANCE.getCurrentApplication().getIndex()
				!= itsLastLoadedAppIndex) {
			clearError();
			itsEditorPanel.setText(theScript);
			// Caret goes to the start so a newly loaded script is shown from its first line.
			itsTextPane.setCaretPosition(0);
			itsLastLoadedAppIndex = ObjectModel.INSTANCE.getCurrentApplication().getIndex();
		}
	}

	/**
	 * Set the loaded flag.
	 * @param isLoaded
	 */
	public void setLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="Private methods">

	/*
	 * Initiate components
	 */
	private void init() {
		itsTextPane.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
		itsTextPane.getDocument().addDocumentListener(new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent theEvent) {
				// Only edits made while the pane is showing and has focus update the model. Text
				// set while the pane lacks focus leaves the application unmodified.
				if (itsTextPane.isShowing() && itsTextPane.hasFocus()) {
					ObjectModel.INSTANCE.setCurrentApplicationAsModified();
					ObjectModel.INSTANCE.updateScriptForCurrentApplication(itsEditorPanel.getText());
				}
			}

			@Override
			public void removeUpdate(DocumentEvent theEvent) {
				if (itsTextPane.isShowing() && itsTextPane.hasFocus()) {
					ObjectModel.INSTANCE.setCurrentApplicationAsModified();
					ObjectModel.INSTANCE.updateScriptForCurrentApplication(itsEditorPanel.getText());
				}
			}

			@Override
			public void changedUpdate(DocumentEvent theEvent) {
				if (itsTextPane.isShowing() && itsTextPane.hasFocus()) {
					// Unlike insert and remove, an attribute change also flags the application's
					// in/out numbers as changed.
					ObjectModel.INSTANCE.getCurrentApplication().setInOutputNumChanged(true);
					ObjectModel.INSTANCE.setCurrentApplicationAsModified();
					ObjectModel.INSTANCE.updateScriptForCurrentApplication(itsEditorPanel.getText());
				}
			}
		});
	}
// </editor-fold>

// <editor-fold defaultstate="collapsed" desc="public methods">

	/**
	 * Remove existing error icons from gutter
	 */
	public void clearError() {
		if (gutterIcon != null) {
			gutter.removeTrackingIcon(gutterIcon);
			gutterIcon = null;
		}
	}

	/**
	 * If the error message belongs to this script file, create an error icon
	 * at the row in error
	 * @param theErrorMsg
	 */
	public void setErrorMsg(String theErrorMsg) {
		// The row is read from the first "line N" in the message, counted from 1. For example,
		// "line 12" puts the icon on gutter row 11, and "line 0" is clamped to row 0.
		Pattern p = Pattern.compile("line ([0-9]+)");
		Matcher m = p.matcher(theErrorMsg);

		String aFilePath = FileLoader.INSTANCE.fetchSystemPath(ObjectModel.INSTANCE.getCurrentApplication().getScriptFileRes());

		// Only messages that contain this application's script file path get an icon; all others
		// are ignored.
		if (theErrorMsg.contains(aFilePath) && m.find()) {
			try {
				int row = Integer.parseInt(m.group(1)) - 1;
				if (row < 0) {
					row = 0;
				}
				// The returned info is kept so clearError can later remove this icon from the
				// gutter.
				this.gutterIcon = gutter.addLineTrackingIcon(row, IconLoader.loadImageIcon("syntaxError.png"), theErrorMsg);
			} catch (NumberFormatException | BadLocationException e) {
				// A row beyond the document, or a number too large for an int, leaves no icon
				// recorded.
				gutterIcon = null;
			}
		}
	}
// </editor-fold>
}
