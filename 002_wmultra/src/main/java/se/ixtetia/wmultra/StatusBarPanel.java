/*
 * Builds the status bar shown at the top of the main window: a row of indicator buttons, labels
 * for version, module, URL and system, resource update and reload buttons, and a log pane below.
 * The constructor runs the layout code first, then fills in icons, listeners and texts that depend
 * on settings and system data. Four status button presses and the reload button are passed to the
 * controller. Callers then push counts, images, module text and URL through the setters. The
 * resource update button toggles a flag on the application class and the polling switch on the
 * base class, and recolours the bar to match.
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
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import se.ixtetia.wmultra.ixtetia_controllers.StatusBarController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.customcomponents.FadeImageIcon;
import se.ixtetia.wmultra.customcomponents.RoundButton;
import se.ixtetia.wmultra.customcomponents.StatusButton;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.regulator.RegulatorParser;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.GPSystem;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.Settings;

public class StatusBarPanel extends javax.swing.JPanel
{
	/**
	 * Receives the press events from the four status buttons and the reload button; final and set
	 * once in the constructor.
	 */
	private final StatusBarController itsController;
	/**
	 * The four status buttons are created at field initialisation, so setters can reach them at
	 * any time, but they only appear once the constructor adds them to their holder panels.
	 */
	private final StatusButton itsAlarmButton = new StatusButton();
	private final StatusButton itsMessageButton = new StatusButton();
	private final StatusButton itsManualOverrideButton = new StatusButton();
	private final StatusButton itsUpdateButton = new StatusButton();
	
	/**
	 * Loaded in the constructor and set as the progress label's icon; showing and hiding the
	 * progress indicator fades this icon rather than changing the label's visibility.
	 */
	private FadeImageIcon itsProgressIcon;
	private JLabel itsIxtetiaImage;
	private JPanel itsAlarmPanel;
	private JButton itsDebugButton;
	private JPanel itsInfoPanel;
	private JTextPane itsLogTextPane;
	private JPanel itsManualOverridePanel;
	private JPanel itsMessagePanel;
	private JLabel itsModuleLabel;
	private JLabel itsPBProgressLabel;
	private JButton itsResourceReloadButton;
	private JButton itsResourceUpdateButton;
	private JLabel itsSystemLabel;
	private JLabel itsUltraImage;
	private JPanel itsUpdatePanel;
	private JLabel itsUrlLabel;
	private JLabel itsVersionLabel;
	private JPanel jPanel2;
	private JScrollPane jScrollPane1;

	/**
	 * Creates new form StatusBarPanel
	 */
	public StatusBarPanel(StatusBarController theController)
	{
		itsController = theController;
		
		// Must run before anything below, because every UI field except the status buttons is null
		// until initComponents creates it.
		initComponents();

		// Replaces the plain icon that initComponents put on the progress label with a fading one,
		// so the fade calls have an icon to act on.
		itsProgressIcon = IconLoader.loadFadeImageIcon("small_bar.gif");
		itsPBProgressLabel.setIcon(itsProgressIcon);

		// Set the background colour of the top info bar.
		itsInfoPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
		
		// Load images.
		itsUltraImage.setIcon(IconLoader.loadImageIconFromUltra("logo/ultra.png"));
		// Overrides the fixed logo from initComponents with the one named in the settings, loaded
		// from the same logo folder as the first image.
		itsIxtetiaImage.setIcon(IconLoader.loadImageIconFromUltra("logo/" + Settings.INSTANCE.getCompanyLogo()));

		//Setup the button listeners
		itsAlarmButton.addActionListener(e -> itsController.alarmButtonPressed());
		// Each listener ignores the event and just tells the controller which button was pressed;
		// the panel keeps no state of its own about them.
		itsMessageButton.addActionListener(e -> itsController.messageButtonPressed());
		itsManualOverrideButton.addActionListener(e -> itsController.manualOverrideButtonPressed());
		itsUpdateButton.addActionListener(e -> itsController.updateButtonPressed());

		//Add the buttons in the correct panels
		itsAlarmPanel.add(itsAlarmButton);
		// Each holder panel uses a BorderLayout, so adding without a constraint puts the button in
		// the centre, where it fills the 50 by 50 slot.
		itsMessagePanel.add(itsMessageButton);
		itsManualOverridePanel.add(itsManualOverrideButton);
		itsUpdatePanel.add(itsUpdateButton);
		
		// The version label is HTML so the optional development marker can go on a second line in
		// red; for a version string 2.1 without the flag the text is Version: 2.1 on a single
		// line.
		StringBuilder aVersion = new StringBuilder();
		aVersion.append("<html>Version: ");
		aVersion.append(Settings.INSTANCE.getStringVersion());
		
		if (Settings.INSTANCE.isDevelopmentVersion())
		{
			aVersion.append("<br/><span style=\"color: red\"><b>(development)</B></span>");
		}
		aVersion.append("</html>");

		itsVersionLabel.setText(aVersion.toString());

		// Only the reload button gets its tooltip from the resource bundle; the update button
		// keeps the fixed tooltip set in initComponents.
		itsResourceReloadButton.setToolTipText(WMultraBase.getResourceBundleString("RELOAD_TOOLTIP"));
	
		// Get Operative System and Java versions.
		String anOSVersion = GPSystem.INSTANCE.getOS() +" "+GPSystem.INSTANCE.getOSBit() + "bit";
		// Both strings join the reported value and its bit width, so an OS bit value of 64 gives
		// text ending in 64bit.
		String aJavaVersion = GPSystem.INSTANCE.getJavaVersion()+" "+GPSystem.INSTANCE.getJavaBit() + "bit";
		// Stays empty unless the check below finds a mismatch, leaving the third line of the
		// system label blank.
		String aTip = "";
		
		try
		{
			// Both bit values are parsed as integers; if either is not a number the parse throws
			// and the empty catch below leaves the tip empty instead of failing the constructor.
			int anOSbit = Integer.parseInt(GPSystem.INSTANCE.getOSBit());
			int aJavabit = Integer.parseInt(GPSystem.INSTANCE.getJavaBit());
			
			// Recommend 64bit java when running 32bit java on a 64bit OS.
			if ((anOSbit == 64) && (aJavabit == 32))
			{
				// Only the pair 64 for the OS and 32 for Java gives this red tip; 64 and 64, 32
				// and 32, or 32 and 64 all keep it empty.
				aTip = "<span style=\"color: red\"><b>Du bör installera 64bit java</b></span>";
			}
		}
		catch(NumberFormatException e)
		{
		}

		// Three HTML lines: OS, Java, then the tip, which may be empty.
		itsSystemLabel.setText("<html>"+anOSVersion+"<br/>"+"Java "+aJavaVersion+"<br/>"+aTip+"</html>");
	}
	
	/**
	 * Method that shows the progress bar.
	 */
	public void showPBProgressLabel()
	{
		// Acts on the fading icon loaded in the constructor, so it must not be called before
		// construction has finished.
		itsProgressIcon.fadeIn();
	}

	/**
	 * Method that hides the progress bar.
	 */
	public void hidePBProgressLabel()
	{
		itsProgressIcon.fadeOut();
	}

	/**
	 * Method that set the name and address of the currently connected module.
	 *
	 * @param theModuleName the name of the currently connected module.
	 * @param theModuleAddress the address of the currently connected module.
	 */
	public void setModuleText(final String theModuleName, final String theModuleAddress)
	{
		// Name and address go on two lines of one HTML label, replacing the placeholder text set
		// in initComponents.
		itsModuleLabel.setText("<html>" + theModuleName + "<br/>" + theModuleAddress + "</html>");
	}

	/**
	 * Method that set the name of the url.
	 *
	 * @param theUrl the url to show.
	 */
	public void setUrl(final String theUrl)
	{
		itsUrlLabel.setText(theUrl);
	}
	
	public void setAlarmDisabledImage(BufferedImage theBufferedImage)
	{
		// The alarm button is the only one given both an on image and an off image; the message
		// and manual override setters pass null for the second one.
		itsAlarmButton.setDisabledImage(theBufferedImage);
	}
	
	public void setAlarmStatusImage(BufferedImage theEnabledOnImage, BufferedImage theEnabledOffImage)
	{
		itsAlarmButton.setStatusImage(theEnabledOnImage, theEnabledOffImage);
	}
	
	public void setAlarmCount(final long theNumOfAlarms)
	{
		// Passed straight to the button, which owns how the number is drawn; this panel does no
		// range checks on it.
		itsAlarmButton.setStatusNumber(theNumOfAlarms);
	}
	
	public void setMessageDisabledImage(BufferedImage theBufferedImage)
	{
		itsMessageButton.setDisabledImage(theBufferedImage);
	}
	
	public void setMessageStatusImage(BufferedImage theEnabledOnImage)
	{
		itsMessageButton.setStatusImage(theEnabledOnImage, null);
	}
	
	public void setMessageCount(final long theNumOfMessages)
	{
		itsMessageButton.setStatusNumber(theNumOfMessages);
	}

	public void setManualOverrideDisabledImage(BufferedImage theBufferedImage)
	{
		itsManualOverrideButton.setDisabledImage(theBufferedImage);
	}
	
	public void setManualOverrideStatusImage(BufferedImage theEnabledOnImage)
	{
		itsManualOverrideButton.setStatusImage(theEnabledOnImage, null);
		// A null image both clears the status image and disables the button, so the manual
		// override indicator only takes clicks while it has an image to show.
		itsManualOverrideButton.setEnabled(theEnabledOnImage != null);
	}
	
	public void setManualOverrideCount(final long theNumOfMessages)
	{
		itsManualOverrideButton.setStatusNumber(theNumOfMessages);
	}

	public void setUpdateImage(BufferedImage theBufferedImage)
	{
		// Only the disabled image of the update button is set; no method here sets a status image
		// for it.
		itsUpdateButton.setDisabledImage(theBufferedImage);
	}
	
	public void setUpdateCount(final long theNumOfUpdates)
	{
		itsUpdateButton.setStatusNumber(theNumOfUpdates);
	}

	@SuppressWarnings("unchecked")
	// <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
	private void initComponents()
	{

		itsInfoPanel = new JPanel();
		itsUltraImage = new JLabel();
		itsAlarmPanel = new JPanel();
		itsMessagePanel = new JPanel();
		itsManualOverridePanel = new JPanel();
		itsVersionLabel = new JLabel();
		itsUpdatePanel = new JPanel();
		itsModuleLabel = new JLabel();
		itsUrlLabel = new JLabel();
		// Both round buttons override their preferred size to a fixed 22 by 22, whatever icon they
		// hold.
		itsResourceUpdateButton = new RoundButton(IconLoader.loadImageIcon("stopIcon.png"))
		{
			public Dimension getPreferredSize()
			{
				int r = 22;
				return new Dimension(r, r);
			}
		};
		itsSystemLabel = new JLabel();
		itsPBProgressLabel = new JLabel();
		itsIxtetiaImage = new JLabel();
		itsDebugButton = new JButton();
		itsResourceReloadButton = new RoundButton(IconLoader.loadImageIcon("restoreIcon.png"))
		{
			public Dimension getPreferredSize()
			{
				int r = 22;
				return new Dimension(r,r);
			}
		};
				
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		itsLogTextPane = new JTextPane();

		setMinimumSize(new Dimension(2, 0));
		// A preferred height of zero leaves the bar's height to the weights and to the sizes of
		// its children.
		setPreferredSize(new Dimension(984, 0));
		setLayout(new GridBagLayout());

		itsInfoPanel.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.weighty = 1.0;
		gridBagConstraints.insets = new Insets(5, 10, 5, 0);
		itsInfoPanel.add(itsUltraImage, gridBagConstraints);

		// Each indicator holder is pinned to 50 by 50 through minimum, preferred and maximum size,
		// so the grid cell cannot stretch or squeeze the status button inside it.
		itsAlarmPanel.setMaximumSize(new Dimension(50, 50));
		itsAlarmPanel.setMinimumSize(new Dimension(50, 50));
		itsAlarmPanel.setPreferredSize(new Dimension(50, 50));
		itsAlarmPanel.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new Insets(5, 20, 5, 0);
		itsInfoPanel.add(itsAlarmPanel, gridBagConstraints);

		itsMessagePanel.setMaximumSize(new Dimension(50, 50));
		itsMessagePanel.setMinimumSize(new Dimension(50, 50));
		itsMessagePanel.setPreferredSize(new Dimension(50, 50));
		itsMessagePanel.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 2;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new Insets(5, 10, 5, 0);
		itsInfoPanel.add(itsMessagePanel, gridBagConstraints);

		itsManualOverridePanel.setMaximumSize(new Dimension(50, 50));
		itsManualOverridePanel.setMinimumSize(new Dimension(50, 50));
		itsManualOverridePanel.setPreferredSize(new Dimension(50, 50));
		itsManualOverridePanel.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 3;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new Insets(5, 10, 5, 0);
		itsInfoPanel.add(itsManualOverridePanel, gridBagConstraints);

		itsVersionLabel.setForeground(new Color(255, 255, 255));
		// Placeholder text only; the constructor always replaces it with the real version string.
		itsVersionLabel.setText("<html>Version 1<br/><span style=\"color: red\"><b>(SNAPSHOT)</B></span></html>");
		itsVersionLabel.setMaximumSize(new Dimension(80, 15));
		itsVersionLabel.setMinimumSize(new Dimension(80, 15));
		itsVersionLabel.setPreferredSize(new Dimension(80, 15));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 4;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 20, 5, 0);
		itsInfoPanel.add(itsVersionLabel, gridBagConstraints);

		itsUpdatePanel.setMaximumSize(new Dimension(50, 50));
		itsUpdatePanel.setMinimumSize(new Dimension(50, 50));
		itsUpdatePanel.setPreferredSize(new Dimension(50, 50));
		itsUpdatePanel.setLayout(new BorderLayout());
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 5;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.insets = new Insets(5, 10, 5, 0);
		itsInfoPanel.add(itsUpdatePanel, gridBagConstraints);

		itsModuleLabel.setForeground(new Color(255, 255, 255));
		itsModuleLabel.setText("<html>Module name<br/>Module address</html>");
		itsModuleLabel.setMinimumSize(new Dimension(200, 30));
		itsModuleLabel.setPreferredSize(new Dimension(200, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 6;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 20, 5, 0);
		itsInfoPanel.add(itsModuleLabel, gridBagConstraints);

		itsUrlLabel.setForeground(new Color(255, 255, 255));
		itsUrlLabel.setText("-");
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		// The URL label is the only item in the info panel with horizontal weight, so it takes any
		// extra width and pushes the later columns to the right edge.
		gridBagConstraints.weightx = 1.0;
		gridBagConstraints.insets = new Insets(5, 20, 5, 0);
		itsInfoPanel.add(itsUrlLabel,gridBagConstraints);
		
		itsResourceUpdateButton.setToolTipText("Starta/Stoppa uppdatering av resurser.");
		itsResourceUpdateButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				itsResourceUpdateButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 8;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.SOUTH;
		// Anchored to the bottom of its two-row cell with a six pixel bottom gap, matching the
		// bottom gap of the reload button in column 7.
		gridBagConstraints.insets = new Insets(0, 0, 6, 0);
		itsInfoPanel.add(itsResourceUpdateButton, gridBagConstraints);
		
		itsSystemLabel.setFont(new Font("Dialog", 0, 10));
		itsSystemLabel.setForeground(new Color(255, 255, 255));
		itsSystemLabel.setText("<html>OS Version<br/>Java Version<br/><span style=\"color: red\"></span></html>");
		itsSystemLabel.setMaximumSize(new Dimension(150, 30));
		itsSystemLabel.setMinimumSize(new Dimension(150, 30));
		itsSystemLabel.setPreferredSize(new Dimension(150, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.insets = new Insets(5, 20, 5, 0);
		// The system label and the progress label share column 9; the system label sits in row 0
		// and the progress label directly under it in row 1.
		itsInfoPanel.add(itsSystemLabel, gridBagConstraints);
		
		itsPBProgressLabel.setFont(new Font("Dialog", Font.PLAIN, 10));
		itsPBProgressLabel.setForeground(new Color(255, 255, 255));
		// Temporary icon; the constructor swaps in the fading version of the same image after this
		// method returns.
		itsPBProgressLabel.setIcon(new ImageIcon(getClass().getResource("/images/small_bar.gif")));
		itsPBProgressLabel.setMaximumSize(new Dimension(100, 7));
		itsPBProgressLabel.setMinimumSize(new Dimension(100, 7));
		itsPBProgressLabel.setPreferredSize(new Dimension(100, 7));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 9;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.WEST;
		gridBagConstraints.insets = new Insets(0, 20, 5, 0);
		itsInfoPanel.add(itsPBProgressLabel, gridBagConstraints);

		itsIxtetiaImage.setIcon(new javax.swing.ImageIcon(getClass().getResource("/images/logos/Ixtetia_Vit.png"))); // NOI18N
		itsIxtetiaImage.setMinimumSize(new Dimension(150, 30));
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 10;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.fill = GridBagConstraints.VERTICAL;
		gridBagConstraints.anchor = GridBagConstraints.EAST;
		gridBagConstraints.insets = new Insets(5, 5, 5, 5);
		itsInfoPanel.add(itsIxtetiaImage, gridBagConstraints);

		itsDebugButton.setForeground(new Color(51, 51, 55));
		itsDebugButton.setBorder(null);
		itsDebugButton.setMargin(new Insets(0, 0, 0, 0));
		itsDebugButton.setMaximumSize(new Dimension(5, 5));
		itsDebugButton.setMinimumSize(new Dimension(5, 5));
		// A 5 by 5 button with no border and the bar's background colour, so it blends into the
		// corner; the resource update toggle recolours it together with the info panel so it keeps
		// matching.
		itsDebugButton.setPreferredSize(new Dimension(5, 5));
		itsDebugButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				itsDebugButtonActionPerformed(evt);
			}
		});
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 11;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.anchor = GridBagConstraints.NORTH;
		itsInfoPanel.add(itsDebugButton, gridBagConstraints);
		itsDebugButton.setBackground(GPColors.Colors.BACKGROUND.getColor());
		
		itsResourceReloadButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
			{
				itsResourceReloadButtonActionPerformed(evt);
			}
		});

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 7;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.gridheight = 2;
		gridBagConstraints.anchor = GridBagConstraints.SOUTHEAST;
		gridBagConstraints.insets = new Insets(0, 0, 6, 10);
		// Placed in column 7 like the URL label but in row 1 and anchored to the south east, so it
		// sits in the lower right corner of the URL cell.
		itsInfoPanel.add(itsResourceReloadButton, gridBagConstraints);
		itsResourceReloadButton.getAccessibleContext().setAccessibleName("");
		itsResourceReloadButton.getAccessibleContext().setAccessibleDescription("Ladda om resurser");

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
		gridBagConstraints.weightx = 1.0;
		add(itsInfoPanel, gridBagConstraints);

		jPanel2.setLayout(new BorderLayout());

		itsLogTextPane.setBackground(GPColors.Colors.BACKGROUND.getColor());
		itsLogTextPane.setBorder(null);
		// The log pane renders its content as HTML with UTF-8, so text added to it is read as
		// markup rather than plain text.
		itsLogTextPane.setContentType("text/html;charset=UTF-8");
		itsLogTextPane.setForeground(new Color(204, 204, 204));
		itsLogTextPane.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent evt)
			{
				itsLogTextPaneMouseClicked(evt);
			}
		});
		jScrollPane1.setViewportView(itsLogTextPane);

		jPanel2.add(jScrollPane1, BorderLayout.CENTER);

		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		gridBagConstraints.weighty = 1.0;
		// Vertical weight 1 here and none on the info panel means resizing the window grows only
		// the log area.
		add(jPanel2, gridBagConstraints);
	}// </editor-fold>//GEN-END:initComponents

	private void itsLogTextPaneMouseClicked(MouseEvent evt)
	{
	}

	private void itsDebugButtonActionPerformed(ActionEvent evt)
	{
		// Walks only the direct children of the current application from the object model, not
		// deeper levels.
		Enumeration<? extends TreeObjectNode> anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();

		while (anEnum.hasMoreElements())
		{
			TreeObjectNode aTreeObject = anEnum.nextElement();

			List<DrawableObject> anObjectList = aTreeObject.getDrawableObjects();

			for (DrawableObject aDObject : anObjectList)
			{
				// Writes the node's position, identifier and matching configuration key into every
				// drawable of that node, with hash signs between the parts; for x 10, y 20 and
				// identifier A1 with no match the text is X:10 Y:20#ident.:A1#reg conf.fil:?.
				aDObject.setDebugInfoTextToImage("X:" + aTreeObject.getXPos() + " " + "Y:"
					+ aTreeObject.getYPos() + "#" + "ident.:" + aTreeObject.getIdentifier() + "#"
					+ "reg conf.fil:" + getTranslatedIdentifier(aTreeObject.getIdentifier()));
			}
		}
	}
	
	private void itsResourceUpdateButtonActionPerformed(ActionEvent evt)
	{
		// Acts as a toggle on a static flag, so the state is shared with the rest of the
		// application rather than kept in this panel.
		if (WMultraApplication.isResourceUpdateActive)
		{
			// When stopping, polling is switched off before the flag is cleared, and when
			// starting, the flag is set before polling is switched on, so within this method
			// polling is never on while the flag reads false.
			WMultraBase.setPollingEnabled(false);
			WMultraApplication.isResourceUpdateActive = false;
			itsResourceUpdateButton.setIcon(IconLoader.loadImageIcon("startIcon.png"));
			// The alarm colour on the bar and on the debug button is the visible sign that
			// updating has stopped; the start branch puts the normal background back.
			itsInfoPanel.setBackground(GPColors.Colors.ALARM.getColor());
			
			// All four status buttons are told the new state together, so their display stays in
			// step with the flag.
			itsAlarmButton.setUpdateActive(false);
			itsMessageButton.setUpdateActive(false);
			itsManualOverrideButton.setUpdateActive(false);
			itsUpdateButton.setUpdateActive(false);
			itsDebugButton.setBackground(GPColors.Colors.ALARM.getColor());
		}
		else
		{
			WMultraApplication.isResourceUpdateActive = true;
			WMultraBase.setPollingEnabled(true);
			itsResourceUpdateButton.setIcon(IconLoader.loadImageIcon("stopIcon.png"));
			itsInfoPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
			
			itsAlarmButton.setUpdateActive(true);
			itsMessageButton.setUpdateActive(true);
			itsManualOverrideButton.setUpdateActive(true);
			itsUpdateButton.setUpdateActive(true);
			itsDebugButton.setBackground(GPColors.Colors.BACKGROUND.getColor());
		}
	}
	
	private void itsResourceReloadButtonActionPerformed(ActionEvent evt)
	{
		// The reload button does nothing locally; all work is left to the controller.
		itsController.reloadButtonPressed();
	}

	/**
	 * Find the resource that matches the identifier.
	 * 
	 * @param theCurrentIdentifier the resource identifier.
	 * @return the resource name, or "?" if none matches.
	 */
	private String getTranslatedIdentifier(String theCurrentIdentifier)
	{
		try
		{
			String aResourceName = "";
		
			// Reverse lookup: it searches the maps for an entry whose value equals the identifier
			// and returns that entry's key. The resource map is searched first, so when both maps
			// hold the identifier the resource key wins; within a map the first match in iteration
			// order is returned.
			Map<String, String> aResourceMap = RegulatorParser.getResourceIdentifierMap();

			for (Map.Entry<String,String> anEntry : aResourceMap.entrySet())
			{
				// Entries with null values are skipped; a null identifier matches nothing, since
				// equals on a non-null value is false for null, and falls through to the question
				// mark.
				if((anEntry.getValue() != null) && anEntry.getValue().equals(theCurrentIdentifier))
				{
					aResourceName = anEntry.getKey();
					return aResourceName;
				}
			}
			
			Map<String, String> anAppMap = RegulatorParser.getAppIdentifierMap();

			for (Map.Entry<String,String> anEntry : anAppMap.entrySet())
			{
				if((anEntry.getValue() != null) && anEntry.getValue().equals(theCurrentIdentifier))
				{
					aResourceName = anEntry.getKey();
				    
					return aResourceName ;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			System.err.println(e);
			System.out.println("theCurrentIdentifier:" + theCurrentIdentifier);
		}
		
		// Reached when neither map holds the identifier, or after an exception.
		return "?";
	}
}
