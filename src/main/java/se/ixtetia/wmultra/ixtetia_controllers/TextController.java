/*
 * Owns two styled text panes, an info log with a clear button and an error log, and lets any code
 * add colored lines to either. The panes, documents and styles are static and set by the two
 * builder methods. getTextAreaScrollPane must run before addInfoText, and getErrorAreaScrollPane
 * before addErrorText or clearErrorText. New lines are inserted at the top, so both panes show the
 * newest line first.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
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

public enum TextController
{

    INSTANCE;
    private static final Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);


    /**
     * Chooses the style of a line; INFO takes the default branch and gets the white style.
     */
    public enum StatusType
    {
        INFO, ERROR, WARNING
    };

    private static JTextPane itsInfoTextPane;
    private static JTextPane itsErrorTextPane;

    private static StyledDocument itsStyledDocument;

    /**
     * These styles are shared by both panes. Both builders set the same colors, so either builder
     * is enough, and running both sets the same values again.
     */
    private static SimpleAttributeSet itsInfoStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet itsWarningStyle = new SimpleAttributeSet();
    private static SimpleAttributeSet itsErrorStyle = new SimpleAttributeSet();
    
    private static StyledDocument itsErrorStyledDocument;

    public JPanel getTextAreaScrollPane()
    {
        StyleConstants.setForeground(itsInfoStyle, Color.WHITE);
        StyleConstants.setForeground(itsWarningStyle, Color.ORANGE);
        StyleConstants.setBold(itsWarningStyle, true);
        StyleConstants.setForeground(itsErrorStyle, Color.RED);
        StyleConstants.setBold(itsErrorStyle, true);

        InfoTextPanel anInfoTextPanel = new InfoTextPanel();
        itsInfoTextPane = anInfoTextPanel.getInfoTextPane();

        itsStyledDocument = itsInfoTextPane.getStyledDocument();
        // The clear button empties only the info pane, never the error pane.
        anInfoTextPanel.getClearButton().addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                itsInfoTextPane.setText("");
            }
        });
        return anInfoTextPanel;
    }

    public JScrollPane getErrorAreaScrollPane()
    {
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

    public void clearErrorText()
    {
        itsErrorTextPane.setText("");
    }

    /**
     * Inserts at offset 0 and moves the caret there so the pane scrolls to the newest line. Every
     * exception is swallowed, including a null document before the pane is built, so such text is
     * silently dropped.
     */
    public void addInfoText(String theText, StatusType theStatusType)
    {
        try
        {
            switch (theStatusType)
            {
                case WARNING:
                    itsStyledDocument.insertString(0, theText + "\n", itsWarningStyle);
                    break;
                case ERROR:
                    itsStyledDocument.insertString(0, theText + "\n", itsErrorStyle);
                    break;
                default:
                    itsStyledDocument.insertString(0, theText + "\n", itsInfoStyle);
                    break;
            }
            itsInfoTextPane.setCaretPosition(0);
        } catch (Exception e)
        {
            // ignore
        }
    }

    /**
     * Only BadLocationException is caught, so calling this before getErrorAreaScrollPane throws a
     * NullPointerException to the caller.
     */
    public void addErrorText(String theText, StatusType theStatusType)
    {
        try
        {
            switch (theStatusType)
            {
                case WARNING:
                    itsErrorStyledDocument.insertString(0, theText + "\n", itsWarningStyle);
                    break;
                case ERROR:
                    itsErrorStyledDocument.insertString(0, theText + "\n", itsErrorStyle);
                    break;
                default:
                    itsErrorStyledDocument.insertString(0, theText + "\n", itsInfoStyle);
                    break;
            }
            itsErrorTextPane.setCaretPosition(0);
        } catch (BadLocationException ex)
        {
            LOGGER.log(Level.SEVERE, null, ex);
        }
    }
}
