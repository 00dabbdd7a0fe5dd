/*
 * Shows a small fixed-size, always-on-top frame while a long task runs. It has a headline label, a
 * label carrying the Bar.gif icon and a two-row text area for the current step. Callers set the
 * title and headline through setup and change the step text through setProgressText. Showing the
 * window switches the application to the wait cursor through WMultraBase, and hiding it restores
 * the default cursor. main opens the window on its own under Nimbus when that look and feel is
 * installed.
 */
package se.ixtetia.wmultra.util;

import java.awt.GridBagConstraints;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import se.ixtetia.wmultra.WMultraBase;

public class ProgressWindow extends JFrame {

    private JLabel itsLabel;
    private JLabel itsProgressLabel;
    private JTextArea itsProgressTextArea;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;

    /**
     * Creates new form ProgressWindow
     */
    public ProgressWindow() {
        // The icon is loaded before initComponents but set after it, because itsProgressLabel only
        // exists once initComponents has run.
        ImageIcon anIcon = IconLoader.loadImageIcon("Bar.gif");
        initComponents();
        itsProgressLabel.setIcon(anIcon);
    }

    /**
     * Replaces the defaults "Regulator" and "Creating regulator..." set in initComponents.
     */
    public final void setup(final String theTitle, final String theLabel) {
        itsLabel.setText(theLabel);
        setTitle(theTitle);
    }

    public final void setProgressText(final String theText) {
        itsProgressTextArea.setText(theText);
    }

    @Override
    public void setVisible(boolean isVisible) {
        // The cursor is switched before the frame's visibility changes, in both directions, so
        // every show or hide through this method also changes the cursor.
        if (isVisible) {
            WMultraBase.setWaitCursor();
        } else {
            WMultraBase.setDefaultCursor();
        }
        super.setVisible(isVisible);
    }

    @SuppressWarnings("unchecked")
    private void initComponents() {

        jPanel1 = new JPanel();
        itsLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        itsProgressTextArea = new JTextArea();
        itsProgressLabel = new JLabel();

        // Closing this window only hides it.
        setDefaultCloseOperation(javax.swing.WindowConstants.HIDE_ON_CLOSE);
        setTitle("Regulator");
        setAlwaysOnTop(true);
        setBackground(new java.awt.Color(46, 46, 46));
        setResizable(false);

        jPanel1.setBackground(new java.awt.Color(46, 46, 46));
        jPanel1.setMaximumSize(new java.awt.Dimension(300, 120));
        jPanel1.setMinimumSize(new java.awt.Dimension(300, 120));
        jPanel1.setPreferredSize(new java.awt.Dimension(300, 120));
        jPanel1.setLayout(new java.awt.GridBagLayout());

        itsLabel.setFont(new java.awt.Font("Tahoma", 1, 14)); // NOI18N
        itsLabel.setForeground(new java.awt.Color(255, 255, 255));
        itsLabel.setText("Creating regulator...");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        gridBagConstraints.insets = new java.awt.Insets(10, 10, 10, 10);
        jPanel1.add(itsLabel, gridBagConstraints);

        // Both scroll bars are turned off, so text beyond the two wrapped rows is not reachable by
        // scrolling.
        jScrollPane1.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
        jScrollPane1.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
        jScrollPane1.setEnabled(false);

        itsProgressTextArea.setBackground(new java.awt.Color(46, 46, 46));
        itsProgressTextArea.setColumns(20);
        itsProgressTextArea.setFont(new java.awt.Font("Monospaced", 0, 12)); // NOI18N
        itsProgressTextArea.setForeground(new java.awt.Color(204, 204, 204));
        itsProgressTextArea.setLineWrap(true);
        itsProgressTextArea.setRows(2);
        itsProgressTextArea.setText("...");
        itsProgressTextArea.setWrapStyleWord(true);
        itsProgressTextArea.setAutoscrolls(false);
        itsProgressTextArea.setBorder(null);
        // The caret colour matches the background, and the area is disabled and unfocusable, so it
        // only displays text.
        itsProgressTextArea.setCaretColor(new java.awt.Color(46, 46, 46));
        itsProgressTextArea.setEnabled(false);
        itsProgressTextArea.setFocusable(false);
        itsProgressTextArea.setMargin(new java.awt.Insets(0, 10, 10, 10));
        jScrollPane1.setViewportView(itsProgressTextArea);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 4;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        // The placeholder text stays beside the icon unless it is replaced after construction.
        itsProgressLabel.setText("jLabel1");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.insets = new java.awt.Insets(0, 10, 10, 10);
        jPanel1.add(itsProgressLabel, gridBagConstraints);

        getContentPane().add(jPanel1, java.awt.BorderLayout.CENTER);

        pack();
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String args[]) {
        /* Set the Nimbus look and feel */
        try {
            // Uses the first installed look and feel named Nimbus. If none exists, or setting it
            // fails, the exception is ignored and the current look and feel stays.
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels()) {
                if ("Nimbus".equals(info.getName())) {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }

        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex) {
        }

        /* Create and display the form */
        java.awt.EventQueue.invokeLater(new Runnable() {
            // The window is built and shown on the event dispatch thread.
            public void run() {
                new ProgressWindow().setVisible(true);
            }
        });
    }
}
