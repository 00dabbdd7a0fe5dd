package se.ixtetia.wmultra.regulator;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JDialog;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.IOController;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.regulator.components.RegulatorComponent;
import se.ixtetia.wmultra.regulator.nodes.RegulatorNode;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class RegulatorController {

    public static enum REGULATOR_TYPES {
        VENTILATION,
        SUBSTATION,
    }

    private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    //Private members
    private RegulatorParser itsRegulatorParser;
    private RegulatorGUI itsRegulatorGUI;
    private RegulatorComponent itsRootComponent;
    private ApplicationNode itsRegulatorAppNode;
    private String itsRegPath;
    private String itsSummaryPath;

    
    /**
     * Constructor.
     * 
     * @param theNode
     */
    public RegulatorController(ApplicationNode theNode) {
        itsRegulatorAppNode = theNode;
    }


    /**
     * Creates and initializes the dialog window, parser and RegulatorComponents.
     * 
     * @param theRegulatorType
     */
    public void openDialog(REGULATOR_TYPES theRegulatorType) {

        itsRegulatorGUI = new RegulatorGUI(this);

        //Let the window listener below handle closing when the user
        //clicks on the cross (X) in the upper right corner.
        itsRegulatorGUI.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
        itsRegulatorGUI.addWindowListener(new WindowAdapter() {

            @Override
            public void windowClosing(WindowEvent windowEvent) {
                regulatorGUIClosed();
            }
        });

        //Load and initialize GUI and parser
        itsRegulatorParser = new RegulatorParser(itsRegulatorGUI);
        // Files must be loaded before parseGUI. The root component must be set before
        // actionPerformed below, which dereferences it.
        itsRegulatorParser.loadFiles(theRegulatorType);
        itsRootComponent = itsRegulatorParser.parseGUI();
        itsRegulatorGUI.setRootComponent(itsRootComponent);

        //Show dialog
        itsRegulatorGUI.setSize(1024, 800);
        itsRegulatorGUI.setLocationRelativeTo(WMultraBase.itsFrame);

        itsRegulatorGUI.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);

        itsRegulatorGUI.setVisible(true);

        //Initialize regulator type specific variables
        init(theRegulatorType);

        //Make sure that the visual is in sync with the current state of the data
        actionPerformed(itsRootComponent);
    }

    private void init(REGULATOR_TYPES theType) {

        // Both enum values are covered. A value added later without a case would leave both paths
        // null.
        switch (theType) {

            case SUBSTATION:
                itsRegPath = new StringBuilder().append("defaultFiles/").
                        append("undercentral/").
                        toString();
                itsSummaryPath = new StringBuilder().
                        append("defaultFiles/").
                        append("undercentral_sammanst.js").toString();
                break;

            case VENTILATION:
                itsRegPath = new StringBuilder().append("defaultFiles/").
                        append("ventilation/").
                        toString();
                itsSummaryPath = new StringBuilder().append("defaultFiles/").
                        append("ventilation_sammanst.js").toString();
                break;
        }
    }

    
    /**
     * User clicked Cancel. Close dialog window.
     */
    public void cancel() {
        // Cancel takes the same path as the window's close button.
        regulatorGUIClosed();
    }

    
    /**
     * Called when the dialog window is closed.
     * Start cleaning up memory model.
     */
    private void regulatorGUIClosed() {

        //Start cleaning up memory model.
        itsRegulatorGUI.setVisible(false);
        // Only cancel and window close remove the node. The save path hides the dialog directly
        // and keeps the node.
        ObjectModel.INSTANCE.removeNode(itsRegulatorAppNode);
    }


    /**
     * Take a screenshot of the regulator GUI and saves it to PB as an overview image.
     * Get info about all regulator components from their point values and 
     * create PB overviews with applicable objects.
     */
    private void saveImage() {
        WMultraBase.setProgressText("Saving automatic controller " +
                " image in PB");

        //Create the overview
        int anOverviewIndex = ParameterBankIO.INSTANCE.
                createOverview(itsRegulatorAppNode);

        // Only an index above 0 is used. Otherwise nothing is hidden and no image is saved.
        if (anOverviewIndex > 0) {

            //Hide background image, sensors and images, and update GUI.
            itsRegulatorGUI.setShoulddrawBackground(false);

            // Channels and images are hidden so the captured picture holds neither. They are added
            // back below as separate overview objects at their own coordinates.
            hideSensors(itsRootComponent);
            hideImages(itsRootComponent);

            itsRegulatorGUI.refreshGUI();

            //Load the image
            BufferedImage anImage = itsRegulatorGUI.
                    getOverviewImage(anOverviewIndex);

            //Save it to PB
            String aResult = ParameterBankIO.INSTANCE.saveOverviewImage(anImage, "", "reg", 
                                                                        itsRegulatorAppNode);

            // Channel and symbol objects are created only after the background image was stored
            // without error.
            if (JSONObjectParser.INSTANCE.isNoError(aResult)) {

                JSONObject aJsonObject = JSONObjectParser.INSTANCE.
                        parseJSONString(aResult);

                JSONObject aJSONFile = JSONObjectParser.INSTANCE.
                        getJSONObjectFromResult(aJsonObject);

                //i is the index in PB of the inserted file
                Number aFileIndex = (Number)aJSONFile.get("i");

                //Create a PB overview object of the background of overview
                ParameterBankIO.INSTANCE.createOverviewObject(anOverviewIndex, 
                                                              ParameterBankIO.OverviewObjectType.OVERVIEWOBJECT_RESTYPE_IMAGE,
                                                              aFileIndex.intValue(),
                                                              "{'repeat':'no-repeat', 'type':'background'}");

                //Create mapping for channels 
                createChannelOverviewObjects(anOverviewIndex, itsRootComponent);

                //Create mappings for images/symbols
                createImageOverviewObjects(anOverviewIndex, itsRootComponent);
            }
        }
    }


    /**
     * Set all channels visibility to false
     * 
     * @param theRootComponent
     */
    private void hideSensors(RegulatorComponent theRootComponent) {

        List<RegulatorComponent> aChildList = theRootComponent.
                getChildrenComponents();

        for (RegulatorComponent aRegulatorComponent : aChildList) {

            if ("CHANNEL".equals(aRegulatorComponent.getType())) {

                // This changes only graph visibility. Enabled and selected states are untouched,
                // so createChannelOverviewObjects still finds these components.
                aRegulatorComponent.getNode().setVisibleInGraph(false);
            }

            hideSensors(aRegulatorComponent);
        }
    }

    
    /**
     * Set all images/symbols visibility to false (except for the background image)
     * 
     * @param theRootComponent
     */
    private void hideImages(RegulatorComponent theRootComponent) {

        List<RegulatorComponent> aChildList = theRootComponent.
                getChildrenComponents();

        for (RegulatorComponent aRegulatorComponent : aChildList) {

            if ("IMAGE".equals(aRegulatorComponent.getType())) {

                aRegulatorComponent.getNode().setVisibleInGraph(false);
            }

            hideImages(aRegulatorComponent);
        }
    }


    /**
     * Iterate over all channels that are visible in the GUI and get their coordinates on the
     * background image to set them in PB as well.
     * 
     * @param theOverviewIndex
     * @param theRootComponent
     */
    private void createChannelOverviewObjects(int theOverviewIndex, RegulatorComponent theRootComponent) {

        List<RegulatorComponent> aChildList = theRootComponent.
                getChildrenComponents();

        for (RegulatorComponent aRegulatorComponent : aChildList) {

            // Only components that are both enabled and selected are exported. The walk still
            // descends into the children of skipped components.
            if ("CHANNEL".equals(aRegulatorComponent.getType()) &&
                aRegulatorComponent.isEnabled() &&
                aRegulatorComponent.isSelected()) {

                //PB index of the channel
                int anIndex = getIndex(aRegulatorComponent);

                StringBuilder aPropString = new StringBuilder();

                aPropString.append("{");

                aPropString.append(getPropString(aRegulatorComponent));

                aPropString.append("}");

                // Channels without a PB index above 0 are left out.
                if (anIndex > 0) {

                    //Create new overview object
                    ParameterBankIO.INSTANCE.createOverviewObject(theOverviewIndex, 
                                                                  ParameterBankIO.OverviewObjectType.OVERVIEWOBJECT_RESTYPE_CHANNEL,
                                                                  anIndex,
                                                                  aPropString.toString());
                }
            }

            createChannelOverviewObjects(theOverviewIndex, aRegulatorComponent);
        }
    }


    /**
     * Iterate over all images/symbol that are visible in the GUI and get their 
     * coordinates on the background image to set them in PB as well.
     * 
     * @param theOverviewIndex
     * @param theRootComponent
     */
    private void createImageOverviewObjects(int theOverviewIndex, RegulatorComponent theRootComponent) {

        List<RegulatorComponent> aChildList = theRootComponent.
                getChildrenComponents();

        for (RegulatorComponent aRegulatorComponent : aChildList) {

            if ("IMAGE".equals(aRegulatorComponent.getType()) &&
                aRegulatorComponent.isEnabled() &&
                aRegulatorComponent.isSelected()) {

                StringBuilder aPropString = new StringBuilder();

                aPropString.append("{");

                aPropString.append(getPropString(aRegulatorComponent));

                aPropString.append("}");

                // Symbols refer to no PB resource, so -1 is passed as the resource index.
                ParameterBankIO.INSTANCE.createOverviewObject(theOverviewIndex, 
                                                              ParameterBankIO.OverviewObjectType.OVERVIEWOBJECT_RESTYPE_SYMBOL,
                                                              -1,
                                                              aPropString.toString());
            }

            createImageOverviewObjects(theOverviewIndex, aRegulatorComponent);
        }
    }


    /**
     * Determine properties of theRootComponent and return it as a string to be added as
     * a PB overview object property.
     * 
     * @param theRootComponent
     * @return
     */
    private String getPropString(RegulatorComponent theRootComponent) {

        StringBuilder aPropString = new StringBuilder();

        TreeObjectNode aNode = theRootComponent.getNode();

        if (aNode != null) {

            List<Integer> aXPosList = aNode.getXPos();
            List<Integer> aYPosList = aNode.getYPos();

            if (aXPosList != null && aYPosList != null && !aXPosList.
                    isEmpty() && !aYPosList.isEmpty()) {

                // Only the first coordinate of each list is used. For example, x [120, 300], y
                // [45], symbol "valve" and no format give "'x':120,'y':45,'symbol_ident':'valve'".
                aPropString.append("'x':").append(aXPosList.get(0));

                aPropString.append(",").append("'y':").append(aYPosList.get(0));
            }

            // The node must be a RegulatorNode, otherwise the cast throws ClassCastException.
            String aSymbolIdentifier = ((RegulatorNode)aNode).
                    getSymbolIdentifier();

            if (aSymbolIdentifier != null) {

                aPropString.append(",").append("'symbol_ident':'").
                        append(aSymbolIdentifier).append("'");
            }

            String aFormatString = ((RegulatorNode)aNode).getFormatString();

            if (aFormatString != null) {

                aPropString.append(",").append("'Format':'").append(aFormatString).
                        append("'");
            }
        }

        return aPropString.toString();
    }
    

    /**
     * Get the PB index for the component
     * 
     * @param theRootComponent
     * @return
     */
    private int getIndex(RegulatorComponent theRootComponent) {

        Map<String, String> aResourceIndexMap = itsRegulatorParser.
                getResourceIndexMap();

        String anIndex = aResourceIndexMap.get(theRootComponent.
                getNodeIdentifier());

        if (anIndex == null) {

            return -1;
        } else {

            // A mapped value that is not a decimal integer makes parseInt throw
            // NumberFormatException. Unmapped identifiers give -1, and callers skip anything not
            // above 0.
            return Integer.parseInt(anIndex);
        }
    }


    /**
     * Save the current state of the automatic controller to PB as several applications.
     * 
     */
    public void save(final String theRegulatorName) {

        //Setup the progress bar
        WMultraBase.setupProgress(WMultraBase.getResourceBundleString(
                "REG_PROGRESS_TITLE"), 
                WMultraBase.getResourceBundleString("REG_PROGRESS_LABEL"));
        WMultraBase.setProgressVisible(true);

        WMultraBase.setProgressText("Saving automatic controller...");

        // The save runs on a separate thread, so save() returns at once while the steps below
        // continue. Any exception from them is caught at the end, which hides the dialog and the
        // progress bar and reports an error.
        Thread thread = new Thread() {

            @Override
            public void run() {

                //Get parent application
                ApplicationNode aParentApp = ObjectModel.INSTANCE.
                        getCurrentApplication();

                int anIndex = aParentApp.getIndex();

                String aParentAppIdentifier = aParentApp.getIdentifier();

                // When the parent application has index 1, an empty identifier is passed on to
                // createGPFiles instead of the parent's own identifier.
                if (anIndex == 1) {

                    aParentAppIdentifier = "";
                }

                try {

                    //Save regulator ans set all PIDs in PB with values that the
                    //user has selected in the Adjusting Parameters tab.

                    //Parse .UGP-file and then save to PB
                    int anAppIndex = itsRegulatorParser.createGPFiles(itsRegPath,
                                                                      "/app.ugp",
                                                                      aParentAppIdentifier,
                                                                      anIndex,
                                                                      theRegulatorName);

                    //Create summary files
                    itsRegulatorParser.createSummarys(itsSummaryPath, anAppIndex);

                    //Set values for the parent group app...
                    itsRegulatorAppNode.setIndex(anAppIndex);
                    // The index returned by createGPFiles is set on the node first, so the refresh
                    // runs against the application that was just created.
                    itsRegulatorAppNode.updateNodeFromPB();

                    //Add the new regulator node to the memory model
                    itsRegulatorAppNode = (ApplicationNode)ObjectModel.INSTANCE.
                            addNodeByIdentifier(aParentApp, itsRegulatorAppNode);

                    //Save the parent application
                    IOController.INSTANCE.saveApplication(aParentApp, false);

                    //Set parameter bank PID values for the automatic regulator
                    setUserValuesInPIDs();

                    //Dramatic, reset memory model and reload app tree
                    WMultraBase.reloadWMultra();

                    //Save image for overview of regulator
                    saveImage();

                    //Close dialog
                    itsRegulatorGUI.setVisible(false);

                    //Save everything below the new regulator application
                    IOController.INSTANCE.saveAllBelow(itsRegulatorAppNode, true);

                    //Go back to initial app
                    WMultraBase.openPreviousApplication();

                    //Announce we are all finished
                    WMultraBase.setProgressVisible(false);
                } catch (Exception ex) {

                    //Close dialog
                    itsRegulatorGUI.setVisible(false);
                    // The progress bar is hidden here because the success path never reaches its
                    // own hide call.
                    WMultraBase.setProgressVisible(false);

                    LOGGER.log(Level.SEVERE, null, ex);
                    TextController.INSTANCE.addInfoText("Error creating regulator.",
                                                        TextController.StatusType.ERROR);
                }
            }
        };

        thread.start();
    }


    /**
     * Set parameters for all PIDs in PB with values based on what the user has 
     * selected in the Adjusting Parameters tab of the GUI.
     * 
     */
    private void setUserValuesInPIDs() {

        PIDController aPIDController = new PIDController();
        List<String> anInputDefList = new ArrayList<>();

        // All edits are sent in one call, wrapped in "{" and "}". With no matching keys, only the
        // two braces are sent.
        anInputDefList.add("{");

        Map<String, String> aValueMap = itsRegulatorParser.getPIDValues();
        Map<String, Integer> anAppIndexMap = itsRegulatorParser.getAppIndexMap();

        //Get all channels in PB
        JSONArray aChannelArray = ParameterBankIO.INSTANCE.getChannels();

        for (Map.Entry<String, String> anEntry : aValueMap.entrySet()) {

            String aKey = anEntry.getKey();

            if (aKey != null) {

                //The key (identified by user in Adjusting Parameters tab of the GUI) consists of
                //<App identifier + . + channel identifier>
                //aKeyArray[0] is app identifier
                //aKeyArray[1] is channel identifier
                String[] aKeyArray = aKey.split("\\.");
                String aValue = anEntry.getValue();

                if (anAppIndexMap.containsKey(aKeyArray[0])) {

                    int anAppIndex = anAppIndexMap.get(aKeyArray[0]);

                    //Find applicable channel index in PB
                    int aChannelIndex = getChannelIndex(aChannelArray, 
                                                        anAppIndex,
                                                        aKeyArray[1]);

                    if (aChannelIndex > 0) {

                        anInputDefList.add("EDIT CHANNEL(" + aChannelIndex + 
                                           ") {Value=" + aValue + ";}");
                    }
                }
            }
        }

        anInputDefList.add("}");

        //Send the channel edits
        aPIDController.sendParameters(anInputDefList, null);
    }
    

    /**
     * Get index of a channel by specifying app index and channel identifier.
     * 
     * @param aChannelArray
     * @param theAppIndex
     * @param theChannelIdentifier
     * @return
     */
    private int getChannelIndex(JSONArray aChannelArray, int theAppIndex, 
                                String theChannelIdentifier) {

        // This is a linear scan and the first entry matching both app index and identifier wins.
        // It returns -1 when nothing matches.
        Iterator aConditionIterator = aChannelArray.iterator();

        while (aConditionIterator.hasNext()) {

            JSONObject aCondition = (JSONObject)aConditionIterator.next();

            Number anIndex = (Number)aCondition.get("i");
            Number anAppIndex = (Number)aCondition.get("AppIndex");
            String aChannelIdentifier = (String)aCondition.get("Identifier");

            if (theAppIndex == anAppIndex.intValue() && 
                theChannelIdentifier.equals(aChannelIdentifier)) {

                return anIndex.intValue();
            }
        }

        return -1;
    }
    

    /**
     * Make sure that all visual components and the model are in sync with the actual data.
     * 
     * @param theRegulatorComponent
     */
    public void actionPerformed(RegulatorComponent theRegulatorComponent) {

        //Update dependencies
        updateGUIComponents(itsRootComponent);

        //This will take care of hiding/showing trees, tabs, and fields as needed
        itsRootComponent.updateVisibilityInGrid();

        //Update regulator GUI components
        itsRegulatorGUI.refreshGUI();
    }


    /**
     * Update dependencies for a sub-tree and check if any changes need to be done
     * with regards to <enable> and <select>. Adjust state of components applicably.
     * 
     * @param theRootComponent
     */
    private void updateGUIComponents(RegulatorComponent theRootComponent) {

        List<RegulatorComponent> aChildList = theRootComponent.
                getChildrenComponents();

        // This is a depth-first walk. Enablement is computed from isSelected only, so a disabled
        // but selected component still satisfies a dependency.
        for (RegulatorComponent aRegulatorComponent : aChildList) {

            //Enable can have several dependencies (OR dependency) and they are in a list
            //Each list is an AND dependency
            //The component is enabled if all components in at least one of the lists
            //are selected, otherwise it is disabled.
            boolean shouldbeEnabled = checkORDependency(aRegulatorComponent.
                    getDependenies());

            aRegulatorComponent.setEnabled(shouldbeEnabled);

            updateGUIComponents(aRegulatorComponent);
        }
    }


    /**
     * OR dependency. Evaluate all dependencies in the list and return if any of the 
     * AND dependencies is true
     * 
     * @param theDependencyList
     * @return
     */
    private boolean checkORDependency(List<List<String>> theDependencyList) {

        // With an empty outer list the result stays false, so the component is disabled. An empty
        // inner list counts as true. Once one list is true, the rest are not evaluated.
        boolean aShouldBeEnabled = false;

        for (List<String> aDependencyList : theDependencyList) {

            //ORs (||) together all AND (&&) dependencies in this list
            aShouldBeEnabled = aShouldBeEnabled ||
                               checkANDDependency(aDependencyList, itsRootComponent);
        }

        return aShouldBeEnabled;
    }


    /**
     * AND dependency. Evaluate all dependencies in the list and return if all are true.
     * 
     * @param theDependencyList - the dependency tree
     * @param theRootComponent - where to start checking
     * @return
     */
    private boolean checkANDDependency(List<String> theDependencyList, 
                                      RegulatorComponent theRootComponent) {

        List<RegulatorComponent> aChildList = theRootComponent.
                getChildrenComponents();

        // The whole tree from the root is searched. Every component whose id matches a dependency
        // must be selected, including duplicates of the same id. An id that matches no component
        // does not make the result false. Once false, the && stops further recursion.
        boolean shouldBeEnabled = true;

        for (RegulatorComponent aRegulatorComponent : aChildList) {

            for (String aDependency : theDependencyList) {

                if (aDependency.equals(aRegulatorComponent.getId())) {

                    shouldBeEnabled = shouldBeEnabled && aRegulatorComponent.
                            isSelected();
                }
            }

            shouldBeEnabled = shouldBeEnabled && checkANDDependency(theDependencyList, 
                                                                    aRegulatorComponent);
        }

        return shouldBeEnabled;
    }
}
