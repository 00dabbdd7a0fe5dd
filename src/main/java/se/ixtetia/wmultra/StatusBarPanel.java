/*
 * Builds the top status area: one row with two logo images, three count buttons for alarms,
 * messages and updates, and labels for version, module, URL and system info, placed above an HTML
 * log pane that takes the remaining height. The constructor lays out the components first. It then
 * loads the logos, connects each button to its own StatusBarController callback, and writes the
 * version and OS/Java text. After construction the public setters push images, counts, module text
 * and the URL straight into the buttons and labels, and the panel keeps no copy of these values.
 */
package se.ixtetia.wmultra;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import se.ixtetia.wmultra.ixtetia_controllers.StatusBarController;
import se.ixtetia.wmultra.customcomponents.StatusButton;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.GPSystem;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.Settings;

/**
 * Holds the status info/image bar at the top.
 */
public class StatusBarPanel extends JPanel {

    /**
     * Receives every button press: each of the three action listeners calls one method on it.
     */
    private final StatusBarController itsController;
    /**
     * Created during field initialisation, so the three buttons already exist when the constructor
     * body adds them to their holder panels.
     */
    private final StatusButton itsAlarmButton = new StatusButton();
    private final StatusButton itsMessageButton = new StatusButton();
    private final StatusButton itsUpdateButton = new StatusButton();
    private JLabel itsIxtetiaImage;
    private JPanel itsAlarmPanel;
    private JPanel itsInfoPanel;
    private JTextPane itsLogTextPane;
    private JPanel itsMessagePanel;
    private JLabel itsModuleLabel;
    private JLabel itsSystemLabel;
    private JLabel itsUltraImage;
    private JPanel itsUpdatePanel;
    private JLabel itsUrlLabel;
    private JLabel itsVersionLabel;
    private JPanel jPanel2;
    private JScrollPane jScrollPane1;

    /**
     * Creates new form StatusbarPanel
     */
    public StatusBarPanel(final StatusBarController theController) {
        itsController = theController;
        // Must run first: every non-final component field stays null until this call creates it,
        // and each step below uses those fields.
        initComponents();

        // The log pane gets the same background inside initComponents, so the info row and the log
        // area match.
        itsInfoPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        // The logos load through IconLoader from resource-relative paths; this one sits in column
        // 0 of the info row and the other one in column 10.
        itsUltraImage.setIcon(IconLoader.loadImageIcon("logos/UltraLoggavit - 37 - Grön.png"));
        itsIxtetiaImage.setIcon(IconLoader.loadImageIcon("logos/Ixtetia_Vit.png"));

        // Each button forwards its press to a separate controller callback, and the panel does not
        // react to presses itself.
        itsAlarmButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                itsController.alarmButtonPressed();
            }
        });

        itsMessageButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                itsController.messageButtonPressed();
            }
        });

        itsUpdateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                itsController.updateButtonPressed();
            }
        });

        // Each holder uses BorderLayout, so add without a constraint puts the button in CENTER and
        // stretches it over the fixed 50 by 50 cell.
        itsAlarmPanel.add(itsAlarmButton);
        itsMessagePanel.add(itsMessageButton);
        itsUpdatePanel.add(itsUpdateButton);
        // Replaces the "Version 1" placeholder set in initComponents.
        itsVersionLabel.setText("Version: " + Settings.INSTANCE.getStringVersion());

        // Joins the OS name with its bitness, for example an OS bit value of "64" gives "<os name>
        // 64bit". The Java line is built the same way.
        final String anOSVersion = GPSystem.INSTANCE.getOS() + " " + GPSystem.INSTANCE.getOSBit() + "bit";
        final String aJavaVersion = GPSystem.INSTANCE.getJavaVersion() + " " + GPSystem.INSTANCE.getJavaBit() + "bit";
        // Stays empty unless the check below finds a 64-bit OS running a 32-bit Java.
        String aTip = "";

        // If either bit value is not a plain integer, parseInt throws and the catch ignores it.
        // The tip then stays empty and the label shows only two lines.
        try {
            int anOSbit = Integer.parseInt(GPSystem.INSTANCE.getOSBit());
            int aJavabit = Integer.parseInt(GPSystem.INSTANCE.getJavaBit());

            // Only the exact pair OS 64 with Java 32 adds the red bold hint; 32/32 or 64/64 leave
            // it empty.
            if (anOSbit == 64 && aJavabit == 32) {
                aTip = "<span style=\"color: red\"><b>"
                        + "Du bör installera 64bit java"
                        + "</b></span>";
            }
        } catch (Exception e) {
            // do nothing
        }

        // Replaces the placeholder unconditionally. The <br/> breaks work because Swing renders
        // label text that starts with <html> as HTML, so a 64-bit OS with 32-bit Java shows three
        // lines and the last one is the warning.
        itsSystemLabel.setText("<html>"
                + anOSVersion
                + "<br/>"
                + "Java " + aJavaVersion
                + "<br/>"
                + aTip
                + "</html>"
        );
    }

    /**
     * Puts the name and address on two lines of one HTML label, replacing the placeholder text
     * from initComponents.
     */
    public void setModuleText(final String theModuleName, final String theModuleAddress) {
        itsModuleLabel.setText("<html>"
                + theModuleName
                + "<br/>"
                + theModuleAddress
                + "</html>");
    }

    /**
     * Sets plain text with no HTML wrapper. This label is the only info-row column with weightx
     * 1.0, so it takes all spare width and pushes the system label and the right logo to the far
     * edge.
     */
    public void setUrl(final String theUrl) {
        itsUrlLabel.setText(theUrl);
    }

    public void setAlarmDisabledImage(final BufferedImage theBufferedImage) {
        itsAlarmButton.setDisabledImage(theBufferedImage);
    }

    /**
     * The alarm button gets separate on and off images; StatusButton decides which one is drawn.
     */
    public void setAlarmStatusImage(final BufferedImage theEnabledOnImage, final BufferedImage theEnabledOffImage) {
        itsAlarmButton.setStatusImage(theEnabledOnImage, theEnabledOffImage);
    }

    public void setAlarmCount(final long theNumOfAlarms) {
        itsAlarmButton.setStatusNumber(theNumOfAlarms);
    }

    public void setMessageDisabledImage(final BufferedImage theBufferedImage) {
        itsMessageButton.setDisabledImage(theBufferedImage);
    }

    public void setMessageStatusImage(final BufferedImage theEnabledOnImage) {
        // The message button has no off image, so null is passed where the alarm button gets a
        // second image.
        itsMessageButton.setStatusImage(theEnabledOnImage, null);
    }

    public void setMessageCount(final long theNumOfMessages) {
        itsMessageButton.setStatusNumber(theNumOfMessages);
    }

    public void setUpdateImage(final BufferedImage theBufferedImage) {
        // The update button receives only a disabled-state image here; no status image is set for
        // it in this panel.
        itsUpdateButton.setDisabledImage(theBufferedImage);
    }

    public void setUpdateCount(final long theNumOfUpdates) {
        itsUpdateButton.setStatusNumber(theNumOfUpdates);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">
    private void initComponents() {

        itsInfoPanel = new JPanel();
        itsUltraImage = new JLabel();
        itsAlarmPanel = new JPanel();
        itsMessagePanel = new JPanel();
        itsUpdatePanel = new JPanel();
        itsVersionLabel = new JLabel();
        itsModuleLabel = new JLabel();
        itsUrlLabel = new JLabel();
        itsSystemLabel = new JLabel();
        itsIxtetiaImage = new JLabel();
        jPanel2 = new JPanel();
        jScrollPane1 = new JScrollPane();
        itsLogTextPane = new JTextPane();

        // The preferred height of 0 means the panel asks for no height of its own, so its shown
        // height comes from the parent's layout.
        setMinimumSize(new Dimension(2, 0));
        setPreferredSize(new Dimension(984, 0));
        setLayout(new GridBagLayout());

        itsInfoPanel.setLayout(new GridBagLayout());

        // The info row is a single GridBag row using columns 0 to 6, 8 and 10. GridBag gives the
        // empty columns 7 and 9 zero width, so they add no space.
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.anchor = GridBagConstraints.WEST;
        // Vertical fill with weighty 1.0 lets the left logo stretch to the full row height.
        gridBagConstraints.weighty = 1.0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        itsInfoPanel.add(itsUltraImage, gridBagConstraints);

        // Equal minimum, maximum and preferred sizes fix the holder at 50 by 50 whatever the
        // button prefers. The message and update holders repeat this.
        itsAlarmPanel.setMaximumSize(new Dimension(50, 50));
        itsAlarmPanel.setMinimumSize(new Dimension(50, 50));
        itsAlarmPanel.setPreferredSize(new Dimension(50, 50));
        itsAlarmPanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        // A left inset of 20 separates the button group from the logo, while the message and
        // update holders use 10 to sit closer together.
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        itsInfoPanel.add(itsAlarmPanel, gridBagConstraints);

        itsMessagePanel.setMaximumSize(new Dimension(50, 50));
        itsMessagePanel.setMinimumSize(new Dimension(50, 50));
        itsMessagePanel.setPreferredSize(new Dimension(50, 50));
        itsMessagePanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        itsInfoPanel.add(itsMessagePanel, gridBagConstraints);

        itsUpdatePanel.setMaximumSize(new Dimension(50, 50));
        itsUpdatePanel.setMinimumSize(new Dimension(50, 50));
        itsUpdatePanel.setPreferredSize(new Dimension(50, 50));
        itsUpdatePanel.setLayout(new BorderLayout());
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 3;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 10, 5, 0);
        itsInfoPanel.add(itsUpdatePanel, gridBagConstraints);

        itsVersionLabel.setForeground(new Color(255, 255, 255));
        itsVersionLabel.setText("Version 1");
        itsVersionLabel.setMaximumSize(new Dimension(100, 15));
        itsVersionLabel.setMinimumSize(new Dimension(100, 15));
        itsVersionLabel.setPreferredSize(new Dimension(100, 15));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 4;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        itsInfoPanel.add(itsVersionLabel, gridBagConstraints);

        itsModuleLabel.setForeground(new Color(255, 255, 255));
        itsModuleLabel.setText("<html>Module name<br/>Module address</html>");
        itsModuleLabel.setMinimumSize(new Dimension(200, 30));
        itsModuleLabel.setPreferredSize(new Dimension(200, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 5;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        itsInfoPanel.add(itsModuleLabel, gridBagConstraints);

        itsUrlLabel.setForeground(new Color(255, 255, 255));
        itsUrlLabel.setText("-");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 6;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        itsInfoPanel.add(itsUrlLabel, gridBagConstraints);

        // Style 0 is Font.PLAIN; this label uses a smaller size than the other labels.
        itsSystemLabel.setFont(new Font("Dialog", 0, 10));
        itsSystemLabel.setForeground(new Color(255, 255, 255));
        // The constructor always overwrites this placeholder, warning line included.
        itsSystemLabel.setText("<html>OS Version<br/>Java Version<br/><span style=\"color: red\"><b>Du bör installera 64bit java</b></span></html>");
        itsSystemLabel.setMinimumSize(new Dimension(150, 30));
        itsSystemLabel.setPreferredSize(new Dimension(150, 30));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 8;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        gridBagConstraints.insets = new Insets(5, 20, 5, 0);
        itsInfoPanel.add(itsSystemLabel, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 10;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.VERTICAL;
        // The EAST anchor, together with the URL label taking all spare width, keeps this logo
        // against the right edge.
        gridBagConstraints.anchor = GridBagConstraints.EAST;
        gridBagConstraints.insets = new Insets(5, 5, 5, 5);
        itsInfoPanel.add(itsIxtetiaImage, gridBagConstraints);

        // Row 0 of the outer panel: weightx 1.0 with horizontal fill gives the info row all the
        // width, and with weighty 0 it keeps its preferred height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        add(itsInfoPanel, gridBagConstraints);

        jPanel2.setLayout(new BorderLayout());

        itsLogTextPane.setBackground(GPColors.Colors.BACKGROUND.getColor());
        itsLogTextPane.setBorder(null);
        // The HTML content type makes the pane read text passed to setText as HTML, using UTF-8.
        itsLogTextPane.setContentType("text/html;charset=UTF-8");
        itsLogTextPane.setForeground(new Color(204, 204, 204));
        // Clicks are forwarded to itsLogTextPaneMouseClicked, whose body is empty.
        itsLogTextPane.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                itsLogTextPaneMouseClicked(evt);
            }
        });
        jScrollPane1.setViewportView(itsLogTextPane);

        jPanel2.add(jScrollPane1, BorderLayout.CENTER);

        // Row 1: weighty 1.0 gives the log area all vertical space beyond the info row's preferred
        // height.
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weighty = 1.0;
        add(jPanel2, gridBagConstraints);
    }// </editor-fold>//GEN-END:initComponents

    private void itsLogTextPaneMouseClicked(MouseEvent evt) {//GEN-FIRST:event_itsLogTextPaneMouseClicked
        // do nothing
    }//GEN-LAST:event_itsLogTextPaneMouseClicked
}
