/*
 * Shows a fixed-size, non-resizable dialog whose HTML message is set from outside through
 * setMessage and which the OK button hides. The constructor builds the whole component tree once
 * in initComponents, so setMessage may be called any time after construction. Because OK only
 * hides the window, the same instance can be given a new message and shown again with setVisible.
 * The main method opens an empty modal copy on the event dispatch thread so the layout can be
 * looked at on its own.
 */
package se.ixtetia.wmultra;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * This dialog shows a list of the changed components.
 */
public class ChangedComponentsDialog extends JDialog
{
    private static final Logger LOGGER = Logger.getLogger("global");

    private JPanel itsButtonPanel;
    private JTextPane itsChangedTextPane;
    private JButton itsOKButton;
    private JPanel jPanel1;
    private JScrollPane jScrollPane1;

    /**
     * Creates new form ChangedComponentsDialog
     * 
     * @param parent  the parent frame
     * @param modal   boolean if this should be modal dialog or not
     */
    public ChangedComponentsDialog(Frame parent, boolean modal)
    {
        super(parent, modal);
        initComponents();
    }

    /**
     * set the message on the dialog
     * 
     * @param theMessage  String that form the message, this can contain html.
     */
    public void setMessage(String theMessage)
    {
        // Replaces the whole document on each call; the HTML content type set in initComponents
        // makes tags in theMessage render instead of showing as text.
        itsChangedTextPane.setText(theMessage);
    }

    /**
     * This method is called from within the constructor to initialise the form.
     */
    private void initComponents()
    {
        jPanel1 = new JPanel();
        itsButtonPanel = new JPanel();
        itsOKButton = new JButton();
        jScrollPane1 = new JScrollPane();
        itsChangedTextPane = new JTextPane();

        setTitle("Changed components");
        setMaximumSize(new Dimension(550, 300));
        setMinimumSize(new Dimension(550, 300));
        // Clearing the preferred size lets pack derive it from the layout, while the equal minimum
        // and maximum of 550 by 300 and setResizable(false) keep the window at least that size,
        // since a window packed smaller is enlarged to its minimum.
        setPreferredSize(null);
        setResizable(false);
        setSize(new Dimension(550, 300));
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setBackground(new Color(25, 25, 25));
        jPanel1.setLayout(new GridBagLayout());

        itsButtonPanel.setBackground(new Color(0, 0, 0));
        itsButtonPanel.setLayout(new GridBagLayout());

        itsOKButton.setBackground(new Color(0, 0, 0));
        itsOKButton.setForeground(new Color(255, 255, 255));
        itsOKButton.setText("OK");
        // Equal minimum, maximum and preferred sizes stop GridBagLayout from shrinking or
        // stretching the button.
        itsOKButton.setMaximumSize(new Dimension(71, 23));
        itsOKButton.setMinimumSize(new Dimension(71, 23));
        itsOKButton.setPreferredSize(new Dimension(71, 23));
        itsOKButton.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent evt)
            {
                itsOKButtonActionPerformed(evt);
            }
        });
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        // With weightx 1.0 the button's cell takes the panel's spare width and EAST pins the
        // button to the right edge; the right inset of 10 lines it up with the scroll pane's side
        // margin.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 10, 10);
        itsButtonPanel.add(itsOKButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // Row 1 of the inner panel, below the message; HORIZONTAL fill with no weighty keeps the
        // button strip at its own height while the message area takes the extra height.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(10, 0, 0, 0);
        jPanel1.add(itsButtonPanel, gridBagConstraints);

        jScrollPane1.setBackground(new Color(25, 25, 25));
        jScrollPane1.setBorder(null);
        jScrollPane1.setMinimumSize(new Dimension(400, 300));
        jScrollPane1.setPreferredSize(new Dimension(400, 300));

        itsChangedTextPane.setBackground(new Color(25, 25, 25));
        // Selects the HTML editor kit, so text passed to setMessage is parsed as HTML; without it
        // tags would show literally.
        itsChangedTextPane.setContentType("text/html;charset=UTF-8");
        jScrollPane1.setViewportView(itsChangedTextPane);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        // Row 0 gets both weights, so all spare space goes to the message area.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(10, 10, 10, 10);
        jPanel1.add(jScrollPane1, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        // The dark inner panel fills the whole content pane.
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    private void itsOKButtonActionPerformed(ActionEvent evt)
    {
        // Hides rather than disposes, so the caller keeps a working instance that can be given a
        // new message and shown again.
        setVisible(false);
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args)
    {
        /* Set the Nimbus look and feel, if not available stay with the default */
        try
        {
            for (UIManager.LookAndFeelInfo info : UIManager.getInstalledLookAndFeels())
            {
                if ("Nimbus".equals(info.getName()))
                {
                    UIManager.setLookAndFeel(info.getClassName());
                    break;
                }
            }
        }
        catch (ClassNotFoundException | InstantiationException | IllegalAccessException | UnsupportedLookAndFeelException ex)
        {
        }

        /* Create and display the dialog */
        EventQueue.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                // A throwaway JFrame serves as owner, and the dialog opens with no message set.
                ChangedComponentsDialog dialog = new ChangedComponentsDialog(new JFrame(), true);
                dialog.setVisible(true);
            }
        });
    }
}
