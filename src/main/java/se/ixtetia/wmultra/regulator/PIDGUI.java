/*
 * Builds a modal dialog that lets the user edit the parameters of one PID node and hands the
 * edited values to a PIDController. A caller constructs it, calls addInput once per parameter node
 * to add a row with a label and a text field, then calls showDialog, which blocks until the dialog
 * closes. Each field is kept in a map keyed by its node. Pressing OK checks that no field is empty
 * and passes a map from node to text to the controller. Cancel sets the flag that showDialog
 * returns and disposes the window.
 */
package se.ixtetia.wmultra.regulator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.customcomponents.BlackButton;
import se.ixtetia.wmultra.customcomponents.ImagePanel;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

public class PIDGUI extends JDialog
{
    private final PIDController itsController;
    private final TreeObjectNode itsPID;
    /**
     * Holds one text field per node added through addInput; a node added twice keeps only its
     * newest field here, though both rows stay on screen.
     */
    private final Map<TreeObjectNode,JTextField> itsInputs = new HashMap<>();
    /**
     * Grid row for the next addInput call; each call places both its label and its field on this
     * row, then advances it by one.
     */
    private int itsYPos = 0;
    /**
     * Returned by showDialog; only the Cancel button sets it to true, so closing the window with
     * the title-bar close button leaves it false.
     */
    private boolean disposePID =  false;

    private JPanel itsButtonPanel;
    private JButton itsCancelButton;
    private JPanel itsInputPanel;
    private JButton itsOKButton;
    private JPanel jPanel1;
    private JPanel jPanel2;

    /**
     * Creates the dialog.
     *
     * @param theParent The parent of this dialog.
     * @param theController The controller that receives the edited parameters.
     * @param thePID The PID node whose parameters are being set.
     */
    public PIDGUI(Frame theParent, PIDController theController, TreeObjectNode thePID)
    {
        // The second argument makes the dialog modal, which is why the setVisible call in
        // showDialog blocks until the dialog is disposed.
        super(theParent, true);
        this.itsController = theController;
        this.itsPID = thePID;

        initComponents();
        itsYPos = 0;
    }

    /**
     * Shows the modal dialog and blocks until it is closed.
     *
     * @return true if the dialog was cancelled.
     */
    public boolean showDialog()
    {
        // Blocks here until the dialog is hidden or disposed, so the returned flag reflects how it
        // was closed; rows from addInput must be added before this call.
        setVisible(true);
        return disposePID;
    }

    /**
     * Initializes the form components.
     */
    private void initComponents()
    {

        jPanel1 = new JPanel();
        itsInputPanel = new JPanel();
        jPanel2 = new ImagePanel(
           IconLoader.loadBufferedImage( "backgrounds/dialog_mdl_glare.png" ));
        itsButtonPanel = new JPanel();
        itsCancelButton = new BlackButton();
        itsOKButton = new BlackButton();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle("PID");
        setBackground(new Color(46, 46, 46));
        setMinimumSize(new Dimension(250, 300));
        // The zero size is replaced by the pack call at the end of this method, and the 250 by 300
        // minimum stops the window from shrinking below that.
        setSize(new Dimension(0, 0));
        getContentPane().setLayout(new GridBagLayout());

        jPanel1.setBackground(new Color(46, 46, 46));
        jPanel1.setLayout(new GridBagLayout());

        itsInputPanel.setBackground(new Color(46, 46, 46));
        itsInputPanel.setForeground(new Color(255, 255, 255));
        itsInputPanel.setLayout(new GridBagLayout());

        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        // Row 0 of jPanel1 is the input panel; with both weights at 1 it takes all extra space
        // when the window grows.
        jPanel1.add(itsInputPanel, gridBagConstraints);

        // A strip one pixel high that draws the glare image, stretched horizontally between the
        // inputs and the buttons.
        jPanel2.setMinimumSize(new Dimension(10, 1));
        jPanel2.setPreferredSize(new Dimension(100, 1));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        jPanel1.add(jPanel2, gridBagConstraints);

        itsButtonPanel.setBackground(new Color(0, 0, 0));
        itsButtonPanel.setForeground(new Color(46, 46, 46));
        itsButtonPanel.setMinimumSize(new Dimension(50, 50));
        itsButtonPanel.setPreferredSize(new Dimension(50, 50));
        itsButtonPanel.setLayout(new GridBagLayout());

        itsCancelButton.setBackground(new Color(0, 0, 0));
        itsCancelButton.setForeground(new Color(255, 255, 255));
        itsCancelButton.setText("CANCEL"); // NOI18N
        itsCancelButton.setMaximumSize(new Dimension(85, 25));
        itsCancelButton.setMinimumSize(new Dimension(85, 25));
        itsCancelButton.setPreferredSize(new Dimension(85, 25));
        itsCancelButton.setRequestFocusEnabled(false);
        itsCancelButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                itsCancelButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        // The weight pushes spare width into column 0, and the east anchor keeps Cancel next to OK
        // at the right edge.
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 10);
        itsButtonPanel.add(itsCancelButton, gridBagConstraints);

        itsOKButton.setBackground(new Color(0, 0, 0));
        itsOKButton.setForeground(new Color(255, 255, 255));
        itsOKButton.setText("OK"); // NOI18N
        itsOKButton.setMaximumSize(new Dimension(71, 23));
        itsOKButton.setMinimumSize(new Dimension(71, 23));
        itsOKButton.setPreferredSize(new Dimension(71, 23));
        itsOKButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                itsOKButtonActionPerformed(evt);
            }
        });
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 10);
        itsButtonPanel.add(itsOKButton, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 2;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        // The button panel is the bottom row, spanning both columns and stretched to full width.
        jPanel1.add(itsButtonPanel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.gridwidth = 2;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(jPanel1, gridBagConstraints);

        pack();
    }

    // Public Access

    /**
     * Adds a labelled text field for the given node as a new row.
     */
    public void addInput( TreeObjectNode theNode )
    {
        JLabel aLabel = new JLabel();
        aLabel.setForeground( new Color( 255,255,255) );
        // Nodes whose type ends with APPLICATION are labelled with the bundle's NAME text and
        // start with an empty field, so OK stays blocked until the user types a value for them.
        if( theNode.getType().endsWith( "APPLICATION" ))
            aLabel.setText( WMultraBase.getResourceBundleString( "NAME" ));
        else
            aLabel.setText(theNode.getName( ));
        GridBagConstraints aGridBagConstraints = new GridBagConstraints( );
        aGridBagConstraints.gridx = 0;
        // The label in column 0 and the field in column 1 share one row number, giving one aligned
        // row per node.
        aGridBagConstraints.gridy = this.itsYPos;
        aGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        aGridBagConstraints.anchor = GridBagConstraints.WEST;
        aGridBagConstraints.insets = new Insets( 0,10,0,10 );
        this.itsInputPanel.add( aLabel, aGridBagConstraints );

        JTextField aTextField = new JTextField();
        if( !theNode.getType().endsWith( "APPLICATION" ))
            aTextField.setText( ""+theNode.getValue( ) );
        // Registering the field under its node lets the OK handler read it back and pair the text
        // with that node.
        this.itsInputs.put(theNode,aTextField);
        aTextField.setPreferredSize( new Dimension( 200,20 ));
        aGridBagConstraints = new GridBagConstraints(  );
        aGridBagConstraints.gridx = 1;
        aGridBagConstraints.gridy = this.itsYPos;
        aGridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        aGridBagConstraints.anchor = GridBagConstraints.WEST;
        aGridBagConstraints.weightx = 1.0;
        aGridBagConstraints.insets = new Insets(  5,0,0,10 );
        this.itsInputPanel.add( aTextField,aGridBagConstraints );
        // No pack is done here, so the window keeps the size set in initComponents unless the
        // caller resizes it.
        this.itsYPos++;
    }

    private void itsOKButtonActionPerformed( ActionEvent evt )
    {
        // OK resets the flag, so a later showDialog result reads as not cancelled; this handler
        // does not close the dialog itself.
        this.disposePID = false;
        JTextField firstTF = null;
        Map<TreeObjectNode,String> aDataMap = new HashMap<>( );
        // HashMap order is unspecified, so when several fields are empty, which one is marked red
        // is not fixed; only one is marked per click.
        for( Map.Entry<TreeObjectNode,JTextField>  entry : this.itsInputs.entrySet() )
        {
            TreeObjectNode aNode = entry.getKey();
            JTextField aTextField = entry.getValue();
            if( firstTF != null )
                firstTF = aTextField;
            // An empty field is marked in red and nothing is sent
            if( aTextField.getText().length() <= 0 )
            {
                aTextField.setBorder( BorderFactory.createMatteBorder( 2,2,2,2,Color.red ));
                // Returning here means the controller receives no values at all while any field is
                // empty; fields marked on an earlier click keep their red border.
                return ;
            }
            aDataMap.put( aNode, aTextField.getText( ) );
        }
        // Every field is non-empty at this point; the text is passed unparsed, so converting it to
        // numbers and checking it are left to the controller.
        this.itsController.updatePIDParameters( this.itsPID,aDataMap );
    }

    private void itsCancelButtonActionPerformed( ActionEvent evt )
    {
        // The flag is set before dispose so that showDialog, which resumes once the window goes
        // away, returns true.
        this.disposePID = true;
        this.dispose( );
    }

    /**
     * @param args the command line arguments
     */
    public static void main( String args[] )
    {
        /* Set the Nimbus look and feel */
        /* If Nimbus is not available, stay with the default look and feel. */
        try
        {
            // Picks the Nimbus look and feel if it is installed; any failure is swallowed and the
            // default look and feel stays.
            for( javax.swing.UIManager.LookAndFeelInfo info :
                    javax.swing.UIManager.getInstalledLookAndFeels() )
            {
                if( "Nimbus".equals( info.getName() ))
                {
                    javax.swing.UIManager.setLookAndFeel( info.getClassName() );
                    break;
                }
            }
        } catch( ClassNotFoundException ex )
        {
        } catch( InstantiationException ex )
        {
        } catch( IllegalAccessException ex )
        {
        } catch( javax.swing.UnsupportedLookAndFeelException ex )
        {
        }

        /* Create and display the dialog */
        java.awt.EventQueue.invokeLater( new Runnable()
        {
            public void run()
            {
                // Shows the dialog with no controller, no node and no inputs, so it contains only
                // the two buttons.
                PIDGUI dialog = new PIDGUI( new JFrame(), null,null);
                dialog.setVisible( true );
            }
        } );
    }
}
