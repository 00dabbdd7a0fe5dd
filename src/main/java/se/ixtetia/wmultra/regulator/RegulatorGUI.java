package se.ixtetia.wmultra.regulator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.regulator.components.RegulatorAction;
import se.ixtetia.wmultra.regulator.components.RegulatorCheckbox;
import se.ixtetia.wmultra.regulator.components.RegulatorComponent;
import se.ixtetia.wmultra.regulator.components.RegulatorDocumentListener;
import se.ixtetia.wmultra.regulator.image.GridImage;
import se.ixtetia.wmultra.util.RegulatorFunctionBorder;

/**
 * The regulator dialog. The drawing of the regulator fills the left side and the function panel with one tab per top level component the
 * right side; the name of the new regulator, Save and Cancel are at the bottom.
 *
 * The parser builds one widget per component of the definition file. Keys read here:
 * "Component" (TAB, PANEL, CHECKBOX, RADIOBUTTON, INPUT or LABEL; none gives no widget),
 * "Type", "ID", "Name" (resource key of the text), "Selected", "Enable" (list of lists of ids:
 * enabled when all ids of one list are selected; none means always enabled), and for INPUT
 * "Channel" (app identifier.channel identifier) and "Value".
 */
public class RegulatorGUI extends JDialog {

    private final RegulatorController itsController;
    private RegulatorComponent itsRootComponent;
    private boolean itsShouldDrawBackground = true;
    private final GridImage itsBackgroundImage = new GridImage();
    /**
     * Radio buttons are grouped per parent component.
     */
    private final Map<RegulatorComponent, ButtonGroup> itsButtonGroups = new HashMap<>();

    private JPanel itsDrawPanel;
    private JTabbedPane itsFunctionPanel;
    private JTextField itsNameField;

    /**
     * Creates the dialog. It is not modal, since the controller goes on after setVisible.
     *
     * @param theController The controller told about changes, Save and Cancel.
     */
    public RegulatorGUI(RegulatorController theController) {
        super(WMultraBase.itsFrame, "Regulator", false);
        itsController = theController;
        initComponents();
    }

    private void initComponents() {

        itsDrawPanel = new JPanel() {

            @Override
            protected void paintComponent(Graphics theGraphics) {
                super.paintComponent(theGraphics);
                drawOverview((Graphics2D)theGraphics);
            }
        };
        itsDrawPanel.setBackground(Color.WHITE);

        itsFunctionPanel = new JTabbedPane();
        itsFunctionPanel.setPreferredSize(new Dimension(320, 600));

        itsNameField = new JTextField(20);

        JButton aSaveButton = new JButton(WMultraBase.getResourceBundleString("SAVE"));
        aSaveButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent theEvent) {
                itsController.save(itsNameField.getText());
            }
        });

        JButton aCancelButton = new JButton(WMultraBase.getResourceBundleString("CANCEL"));
        aCancelButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent theEvent) {
                itsController.cancel();
            }
        });

        JPanel aButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        aButtonPanel.add(new JLabel(WMultraBase.getResourceBundleString("NAME")));
        aButtonPanel.add(itsNameField);
        aButtonPanel.add(aSaveButton);
        aButtonPanel.add(aCancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(itsDrawPanel, BorderLayout.CENTER);
        getContentPane().add(itsFunctionPanel, BorderLayout.EAST);
        getContentPane().add(aButtonPanel, BorderLayout.SOUTH);
    }

    /**
     * The background grid first, then the nodes of all components, parents before children.
     */
    private void drawOverview(Graphics2D theGraphics2D) {

        if (itsShouldDrawBackground) {
            itsBackgroundImage.draw(theGraphics2D);
        }

        if (itsRootComponent != null) {
            itsRootComponent.draw(theGraphics2D);
        }
    }

    public void setRootComponent(RegulatorComponent theRootComponent) {
        itsRootComponent = theRootComponent;
    }

    public void setShoulddrawBackground(boolean theShouldDrawBackground) {
        itsShouldDrawBackground = theShouldDrawBackground;
    }

    /**
     * Repaints the dialog. Node visibility is left as the caller set it.
     */
    public void refreshGUI() {
        repaint();
    }

    /**
     * The drawing as it stands, in the drawing's own coordinates, so the positions of the
     * overview objects fit it. Nothing is painted where nothing is drawn.
     *
     * @param theOverviewIndex PB index of the overview the image is for; the picture is the same
     * for every index.
     * @return an image of the size of the drawing area.
     */
    public BufferedImage getOverviewImage(int theOverviewIndex) {

        BufferedImage anImage = new BufferedImage(itsDrawPanel.getWidth(),
                                                  itsDrawPanel.getHeight(),
                                                  BufferedImage.TYPE_INT_ARGB);
        Graphics2D aGraphics2D = anImage.createGraphics();
        drawOverview(aGraphics2D);
        aGraphics2D.dispose();

        return anImage;
    }

    /**
     * The widget of the root component; top level components become its tabs.
     */
    public JComponent getFunctionPanel() {
        return itsFunctionPanel;
    }

    /**
     * Creates the component and its widget, and puts the widget in the nearest panel above it.
     * The caller sets the node and adds the component to theParent.
     *
     * @param theJSONComponent the component in the definition file
     * @param theParent the component above it; its widget must be set
     * @return the new component
     */
    public RegulatorComponent createGUIComponent(JSONObject theJSONComponent, RegulatorComponent theParent) {

        String aComponent = (String)theJSONComponent.get("Component");

        // The parser compares the component name, so it is never null.
        if (aComponent == null) {
            aComponent = "";
        }

        String aType = (String)theJSONComponent.get("Type");
        String aText = WMultraBase.getResourceBundleString((String)theJSONComponent.get("Name"));

        RegulatorComponent aRegulatorComponent = new RegulatorComponent(aComponent, aType,
                (String)theJSONComponent.get("ID"));
        aRegulatorComponent.setParentComponent(theParent);

        JSONArray anEnableArray = (JSONArray)theJSONComponent.get("Enable");

        if (anEnableArray == null) {

            // An empty list is always met, so the component is always enabled.
            aRegulatorComponent.addDependency(new ArrayList<String>());
        } else {

            for (Object aDependency : anEnableArray) {
                aRegulatorComponent.addDependency(new ArrayList<String>((List<String>)aDependency));
            }
        }

        JComponent aJComponent = null;
        JComponent aShownComponent = null;

        switch (aComponent) {

            case "TAB":
            case "PANEL":
                aJComponent = new JPanel();
                aJComponent.setLayout(new BoxLayout(aJComponent, BoxLayout.Y_AXIS));

                if ("PANEL".equals(aComponent)) {
                    aJComponent.setBorder(new RegulatorFunctionBorder(Color.GRAY, 2, 8));
                }
                break;

            case "CHECKBOX":
                aJComponent = new RegulatorCheckbox(aComponent, aType, aText);
                break;

            case "RADIOBUTTON":
                aJComponent = new JRadioButton(aText);

                if (!itsButtonGroups.containsKey(theParent)) {
                    itsButtonGroups.put(theParent, new ButtonGroup());
                }
                itsButtonGroups.get(theParent).add((AbstractButton)aJComponent);
                break;

            case "INPUT":
                JTextField aTextField = new JTextField(8);
                aTextField.getDocument().addDocumentListener(
                        new RegulatorDocumentListener(itsController, aRegulatorComponent));

                if (theJSONComponent.get("Value") != null) {
                    aTextField.setText(String.valueOf(theJSONComponent.get("Value")));
                }
                aRegulatorComponent.setChannelIdentifier((String)theJSONComponent.get("Channel"));

                aJComponent = aTextField;
                aShownComponent = new JPanel(new FlowLayout(FlowLayout.LEFT));
                aShownComponent.add(new JLabel(aText));
                aShownComponent.add(aTextField);
                break;

            case "LABEL":
                aJComponent = new JLabel(aText);
                break;

            default:
                break;
        }

        if (aJComponent instanceof JToggleButton) {

            RegulatorAction anAction = new RegulatorAction(aText, itsController);
            anAction.setRegulatorComponent(aRegulatorComponent);
            ((AbstractButton)aJComponent).addActionListener(anAction);
            // Mirrors the radio button that the group turns off.
            ((AbstractButton)aJComponent).addItemListener(anAction);
        }

        aRegulatorComponent.setJComponent(aJComponent);

        if (theJSONComponent.get("Selected") != null) {
            aRegulatorComponent.setSelected((Boolean)theJSONComponent.get("Selected"));
        }

        if (aShownComponent == null) {
            aShownComponent = aJComponent;
        }

        if (aShownComponent != null) {
            addToPanel(aShownComponent, aText, theParent);
        }

        return aRegulatorComponent;
    }

    /**
     * Adds theJComponent to the widget of the nearest component above that is a panel, or as a
     * tab of the function panel. Below a check box or radio button it is indented.
     */
    private void addToPanel(JComponent theJComponent, String theText, RegulatorComponent theParent) {

        if (theParent.getJComponent() instanceof JToggleButton) {
            theJComponent.setBorder(BorderFactory.createCompoundBorder(
                    BorderFactory.createEmptyBorder(0, 20, 0, 0), theJComponent.getBorder()));
        }

        RegulatorComponent aParent = theParent;

        while (!(aParent.getJComponent() instanceof JPanel) &&
               !(aParent.getJComponent() instanceof JTabbedPane)) {
            aParent = aParent.getParentComponent();
        }

        JComponent aContainer = aParent.getJComponent();

        if (aContainer instanceof JTabbedPane) {

            // Kept at its preferred height at the top of the tab.
            JPanel aTabPanel = new JPanel(new BorderLayout());
            aTabPanel.add(theJComponent, BorderLayout.NORTH);
            ((JTabbedPane)aContainer).addTab(theText, new JScrollPane(aTabPanel));
        } else {

            theJComponent.setAlignmentX(Component.LEFT_ALIGNMENT);
            aContainer.add(theJComponent);
        }
    }
}
