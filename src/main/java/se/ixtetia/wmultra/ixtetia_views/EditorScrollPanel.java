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
 * Scroll pane around the EditorPanel's text area, with a gutter for bookmarks and for the icon of
 * the most recent syntax error.
 */
public class EditorScrollPanel extends RTextScrollPane {
	
	private final RSyntaxTextArea itsTextPane;
	private final EditorPanel itsEditorPanel;
	private boolean isLoaded = false;
	private Gutter gutter;
	private GutterIconInfo gutterIcon = null;
	/**
	 * Stays -1 until setText first reloads a script and records the current application's index.
	 */
	private int itsLastLoadedAppIndex = -1;
	
	@Override
	public void setEnabled( boolean theValue ) {
		super.setEnabled(theValue);
		itsTextPane.setEnabled(theValue);
	}
	
	/**
	 * Reloads only when the text differs or another application is current. An unchanged script
	 * for the same application keeps its caret and error icon. theScript must not be null, because
	 * equals is called on it.
	 */
	public void setText( String theScript ) {
		if( (!theScript.equals(itsEditorPanel.getText())) 
				|| (ObjectModel.INSTANCE.getCurrentApplication().getIndex() != itsLastLoadedAppIndex)  ) {
			/* Create a clear for last error */
			clearError();
			itsEditorPanel.setText(theScript);
			itsTextPane.setCaretPosition(0);
			itsLastLoadedAppIndex = ObjectModel.INSTANCE.getCurrentApplication().getIndex();
		}
	}

	public void setLoaded( boolean theLoaded ) {
		isLoaded = theLoaded;
	}

	public EditorScrollPanel( EditorPanel theEditorPanel ) {
		super( theEditorPanel.getEditorPane() );
		
		itsEditorPanel = theEditorPanel;
		itsTextPane = theEditorPanel.getEditorPane();
		
		setIconRowHeaderEnabled(true);
		gutter = getGutter();
		gutter.setBookmarkIcon(IconLoader.loadImageIcon("bookmark.png") );
		gutter.setBookmarkingEnabled(true);

		init();
	}

	private void init(){
		itsTextPane.setFont(new Font( Font.MONOSPACED, Font.PLAIN, 12 ));
		
		// Mark the current application as modified and store the script when it is edited
		itsTextPane.getDocument().addDocumentListener( new DocumentListener() {

			@Override
			public void insertUpdate(DocumentEvent e) {
				// Is there a better way to check if the be need to update the model, e.g. only when it happens from the text editor...
				if( itsTextPane.isShowing() && itsTextPane.hasFocus() ) {
					ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
					ObjectModel.INSTANCE.updateScriptForCurrentApplication(itsEditorPanel.getText());
					if( isLoaded ) {
					}
				}
			}
    
			@Override
			public void removeUpdate(DocumentEvent theEvent) {
				// Is there a better way to check if the be need to update the model, e.g. only when it happens from the text editor...
				if( itsTextPane.isShowing() && itsTextPane.hasFocus() ) {
					ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
					ObjectModel.INSTANCE.updateScriptForCurrentApplication(itsEditorPanel.getText());
					if( isLoaded ) {
					}
				}
			}
    
			@Override
			public void changedUpdate(DocumentEvent e) {
				// Is there a better way to check if the be need to update the model, e.g. only when it happens from the text editor...
				if( itsTextPane.isShowing() && itsTextPane.hasFocus() ) {
					ObjectModel.INSTANCE.setCurrentApplicationAsModified(true);
					ObjectModel.INSTANCE.updateScriptForCurrentApplication(itsEditorPanel.getText());
					if( isLoaded ) {
					}
				}
			}
			});

	}
	
	/**
	 * Removes the one tracked error icon. When no icon is tracked, nothing happens.
	 */
	public void clearError(){
		if( gutterIcon != null ){
			gutter.removeTrackingIcon(gutterIcon);
			gutterIcon = null;
		}

	}
	
	/**
	 * An icon is added only when the message contains the current application's script path and a
	 * "line N" part. The first match is used, and only N is read from it.
	 */
	public void setErrorMsg( String theErrorMsg ) {

		// Search for the error message string for the current application
		Pattern p = Pattern.compile("line ([0-9]+)");
		Matcher m = p.matcher(theErrorMsg);
		String aFilePath = FileLoader.INSTANCE.fetchSystemPath(ObjectModel.INSTANCE.getCurrentApplication().getScriptFileRes());
		// Only show syntax errors for the current application
		if( theErrorMsg.contains(aFilePath) && m.find() ) {
			try {
				// The gutter counts rows from 0, so "line 12" becomes row 11. "line 0" is clamped
				// to row 0. A number that overflows int, or a row past the end of the document,
				// leaves no icon tracked.
				int row = new Integer(m.group(1)).intValue() - 1; // 0-based for gutter
				if( row < 0 ) {
					row = 0;
				}
				gutterIcon = gutter.addLineTrackingIcon( row, IconLoader.loadImageIcon("syntaxError.png"), theErrorMsg);
			} catch ( NumberFormatException | BadLocationException e ) {
				gutterIcon = null;
				// Intentional fall-thru
			}

		}
		
	}
	
}
