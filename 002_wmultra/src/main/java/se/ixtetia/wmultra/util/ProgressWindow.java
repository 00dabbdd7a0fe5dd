/*
 * Shows a small, always-on-top, dark window that reports the progress of a longer task. It has a
 * bold heading, an icon loaded by name and a two-row text area beneath. The constructor builds the
 * components in initComponents before attaching the icon. Callers then use setup for the title and
 * heading and setProgressText for the status line. Both methods change Swing components, which
 * Swing expects to be done on the event dispatch thread.
 */
package se.ixtetia.wmultra.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

public class ProgressWindow extends javax.swing.JFrame
{
    private JLabel itsHeadingLabel;
    private JLabel itsIconLabel;
    private JTextArea itsProgressTextArea;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;
    
    public ProgressWindow()
    {
        ImageIcon anIcon = IconLoader.loadImageIcon("Bar.gif");
        initComponents();
        // This must follow initComponents, which creates itsIconLabel; calling it earlier would
        // hit a null field.
        itsIconLabel.setIcon(anIcon);
    }

    /**
     * Replaces the frame title and the heading text set as defaults in initComponents.
     */
    public final void setup(String theTitle, String theHeadingLabel)
    {
        setTitle(theTitle);
        itsHeadingLabel.setText(theHeadingLabel);
    }
    
    /**
     * Overwrites the whole text area rather than appending, so only the latest status is shown;
     * since the scroll pane never shows scroll bars, text that does not fit the visible area is
     * not seen.
     */
    public final void setProgressText(String theText)
    {
        itsProgressTextArea.setText(theText);
    }
   
    /**
     * Lays out one column of a GridBagLayout: heading in row 0, icon in row 1 and text area in row
     * 4; the empty rows between take no space, so only their order matters.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel();
        itsHeadingLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        itsProgressTextArea = new JTextArea();
        itsIconLabel = new JLabel();

        // Closing this window only hides it; the work it shows goes on.
        setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
        setTitle("Regulator");
        // Keeps the window above other windows even after it loses focus.
        setAlwaysOnTop(true);
        setBackground(new Color(46, 46, 46));

        jPanel1.setBackground(new Color(46, 46, 46));
        // Giving the same 300 by 120 as maximum, minimum and preferred size fixes the panel's
        // size, which pack then uses for the frame.
        jPanel1.setMaximumSize(new Dimension(300, 120));
        jPanel1.setMinimumSize(new Dimension(300, 120));
        jPanel1.setPreferredSize(new Dimension(300, 120));
        jPanel1.setLayout(new GridBagLayout());

        // Style 1 is Font.BOLD; on the text area below, style 0 is Font.PLAIN.
        itsHeadingLabel.setFont(new Font("Tahoma", 1, 14)); // NOI18N
        itsHeadingLabel.setForeground(new Color(255, 255, 255));
        itsHeadingLabel.setText("Creating regulator...");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        jPanel1.add(itsHeadingLabel, gridBagConstraints);

        // With both scroll bars off, the scroll pane only frames the text area and the user cannot
        // scroll it.
        jScrollPane1.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setEnabled(false);

        itsProgressTextArea.setBackground(new Color(46, 46, 46));
        itsProgressTextArea.setColumns(20);
        itsProgressTextArea.setFont(new Font("Monospaced", 0, 12)); // NOI18N
        itsProgressTextArea.setForeground(new Color(204, 204, 204));
        itsProgressTextArea.setLineWrap(true);
        itsProgressTextArea.setRows(2);
        itsProgressTextArea.setText("...");
        itsProgressTextArea.setWrapStyleWord(true);
        itsProgressTextArea.setAutoscrolls(false);
        itsProgressTextArea.setBorder(null);
        itsProgressTextArea.setCaretColor(new Color(46, 46, 46));
        // Disabled and unfocusable, the area cannot be edited or selected by the user; the caret
        // colour set above matches the background.
        itsProgressTextArea.setEnabled(false);
        itsProgressTextArea.setFocusable(false);
        itsProgressTextArea.setMargin(new Insets(0, 10, 10, 10));
        jScrollPane1.setViewportView(itsProgressTextArea);
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.gridwidth = 2;
        // Filling both ways with weight 1.0 gives the text area all the spare room in the
        // fixed-size panel.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        itsIconLabel.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.insets = new Insets(0, 10, 10, 10);
        jPanel1.add(itsIconLabel, gridBagConstraints);

        getContentPane().add(jPanel1, BorderLayout.CENTER);

        // Sizes the frame to the panel's preferred size plus the frame decorations.
        pack();
    }

    public static void main(String args[]) {
 
        // Tries the Nimbus look and feel; if it is not installed the loop ends with no change, and
        // if setting it throws, the empty catch leaves the default in place.
        try {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
        
        }

        // The window is created and shown on the event dispatch thread, as Swing requires.
        EventQueue.invokeLater(() -> {
            ProgressWindow aProgressWindow = new ProgressWindow();
            
            aProgressWindow.setVisible(true);
        });
    }
}
