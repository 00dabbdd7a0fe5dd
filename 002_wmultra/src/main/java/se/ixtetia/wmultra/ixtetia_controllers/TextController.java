/*
 * Owns two styled text panes, an info pane inside an InfoTextPanel and an error pane in a scroll
 * pane, and prepends coloured messages to them. getTextAreaScrollPane and getErrorAreaScrollPane
 * create the panes and store them in static fields, so they must run before addInfoText,
 * addErrorText or clearErrorText. Each message is inserted at offset 0 with a trailing newline and
 * the caret is moved to 0, so the newest line stays on top; StatusType picks white for info, bold
 * orange for warning and bold red for error.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Color;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import se.ixtetia.wmultra.InfoTextPanel;
import se.ixtetia.wmultra.util.GPColors;

/**
 * The text controller contains and handles the information textAreas.
 *
 */
public enum TextController {

  /**
   * Singleton instance.
   */
  INSTANCE;

  public enum StatusType {
    INFO, ERROR, WARNING
  }

  /**
   * A <code>Logger</code> object used for logging errors.
   */
  private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

  /**
   * Static and set by the builder methods; they stay null until those methods run, and a second
   * build replaces them.
   */
  private static JTextPane itsInfoTextPane;
  private static JTextPane itsErrorTextPane;
  private static StyledDocument itsStyledDocument;
  private static final SimpleAttributeSet itsInfoStyle = new SimpleAttributeSet();
  private static final SimpleAttributeSet itsWarningStyle = new SimpleAttributeSet();
  private static final SimpleAttributeSet itsErrorStyle = new SimpleAttributeSet();

  private static StyledDocument itsErrorStyledDocument;


  /**
   * Gets the content of the text area.
   *
   * @return The info text panel.
   */
  public JPanel getTextAreaScrollPane() {

    // Both builders set the same three styles, so whichever runs first defines them and the second
    // call only repeats the same values.
    StyleConstants.setForeground(itsInfoStyle, Color.WHITE);

    StyleConstants.setForeground(itsWarningStyle, Color.ORANGE);
    StyleConstants.setBold(itsWarningStyle, true);

    StyleConstants.setForeground(itsErrorStyle, Color.RED);
    StyleConstants.setBold(itsErrorStyle, true);

    InfoTextPanel anInfoTextPanel = new InfoTextPanel();

    itsInfoTextPane = anInfoTextPanel.getInfoTextPane();
    itsStyledDocument = itsInfoTextPane.getStyledDocument();

    // The Clear button empties only the info pane; the error pane is cleared through
    // clearErrorText.
    anInfoTextPanel.getClearButton().addActionListener((evt) -> itsInfoTextPane.setText(""));

    return anInfoTextPanel;
  }

  public JScrollPane getErrorAreaScrollPane() {


    StyleConstants.setForeground(itsInfoStyle, Color.WHITE);

    StyleConstants.setForeground(itsWarningStyle, Color.ORANGE);
    StyleConstants.setBold(itsWarningStyle, true);

    StyleConstants.setForeground(itsErrorStyle, Color.RED);
    StyleConstants.setBold(itsErrorStyle, true);

    JScrollPane anEAScrollPane = new JScrollPane();
    anEAScrollPane.setBorder(null);

    itsErrorTextPane = new JTextPane();
    itsErrorStyledDocument = itsErrorTextPane.getStyledDocument();
    itsErrorTextPane.setBackground(GPColors.Colors.BACKGROUND.getColor());
    anEAScrollPane.setViewportView(itsErrorTextPane);

    return anEAScrollPane;
  }

  public void clearErrorText() {
    itsErrorTextPane.setText("");
  }


  /**
   * Any exception is caught and logged, including the NullPointerException raised when the info
   * pane has not been built yet.
   */
  public void addInfoText(String theText, StatusType theStatusType) {
    try {
      switch (theStatusType) {
        case WARNING:
          itsStyledDocument.insertString(0, theText + "\n", itsWarningStyle);
          break;
        case ERROR:
          itsStyledDocument.insertString(0, theText + "\n", itsErrorStyle);
          break;
        case INFO:
        default:
          itsStyledDocument.insertString(0, theText + "\n", itsInfoStyle);
          break;
      }
      itsInfoTextPane.setCaretPosition(0);
    } catch (Exception ex) {
      LOGGER.log(Level.SEVERE, null, ex);
    }
  }
  //TODO: refactor code duplication
  public void addErrorText(String theText, StatusType theStatusType) {
    // Only BadLocationException is caught here, so a call made before getErrorAreaScrollPane has
    // run passes its NullPointerException to the caller.
    try {
      switch (theStatusType) {
        case WARNING:
          itsErrorStyledDocument.insertString(0, theText + "\n", itsWarningStyle);
          break;
        case ERROR:
          itsErrorStyledDocument.insertString(0, theText + "\n", itsErrorStyle);
          break;
        case INFO:
        default:
          itsErrorStyledDocument.insertString(0, theText + "\n", itsInfoStyle);
          break;
      }
      itsErrorTextPane.setCaretPosition(0);
    } catch (BadLocationException ex) {
      LOGGER.log(Level.SEVERE, "Add error text: ", ex);
    }
  }


}
