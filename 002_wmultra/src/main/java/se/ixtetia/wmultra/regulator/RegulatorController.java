/*
 * Builds and drives the dialog for setting up a ventilation or substation regulator. `openDialog`
 * creates the GUI, has a `RegulatorParser` load the definition files and build a tree of
 * `RegulatorComponent`s, then works out which components are enabled. Each selection change
 * re-runs that dependency check over the whole tree. `save` runs on a background thread: it
 * creates the regulator application in the parameter bank, writes summaries and PID values,
 * reloads, and stores an overview image with channel and symbol objects. Closing or cancelling
 * hides the dialog and removes the pending application node from the object model.
 */
package se.ixtetia.wmultra.regulator;

import java.awt.Dialog;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.WindowConstants;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.IOController;
import se.ixtetia.wmultra.ixtetia_controllers.ProgressWindowController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.regulator.components.RegulatorComponent;
import se.ixtetia.wmultra.regulator.nodes.RegulatorNode;
import se.ixtetia.wmultra.util.ExceptionHandler;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Shared state: the parser and root component are set in `openDialog` and read by every later
 * method, so `openDialog` must run before `save` or `actionPerformed`.
 */
public class RegulatorController {

	private RegulatorParser itsRegulatorParser;
	private RegulatorGUI itsRegulatorGUI;
	private RegulatorComponent itsRootComponent;
	/**
	 * Replaced during `save` by the node that `addNodeByIdentifier` returns, so later steps use
	 * the node held by the object model.
	 */
	private ApplicationNode itsRegulatorAppNode;

	private String itsRegPath;
	private String itsSummaryPath;

	/**
	 * Picks both the definition files the parser loads and the template and summary paths chosen
	 * in `init`.
	 */
	public static enum REGULATOR_TYPES{VENTILATION, SUBSTATION}

	

	public RegulatorController(ApplicationNode theNode) {
		itsRegulatorAppNode = theNode;
	}
	
	/**
	 * Order matters: the parser is built with the GUI, `parseGUI` needs `loadFiles` first, and the
	 * final `actionPerformed` sets each component's initial enabled state from its dependencies.
	 */
	public void openDialog(REGULATOR_TYPES theRegulatorType) {

		itsRegulatorGUI = new RegulatorGUI(this);
		//handle close events
		itsRegulatorGUI.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		itsRegulatorGUI.addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent windowEvent) {
				regulatorGUIClosed();
			}

		});
		itsRegulatorParser = new RegulatorParser(itsRegulatorGUI);
		itsRegulatorParser.loadFiles(theRegulatorType);
		itsRootComponent = itsRegulatorParser.parseGUI();
		itsRegulatorGUI.setRootComponent(itsRootComponent);
		itsRegulatorGUI.setSize(1024, 800);
		itsRegulatorGUI.setLocationRelativeTo(WMultraBase.itsFrame);
		itsRegulatorGUI.setModalExclusionType(Dialog.ModalExclusionType.NO_EXCLUDE);
		itsRegulatorGUI.setVisible(true);
		init(theRegulatorType);
		actionPerformed(itsRootComponent);
	}
	
	/**
	 * Sets the paths that `save` later passes to `createGPFiles` and `createSummarys`; for any
	 * other type both paths stay null.
	 */
	private void init(RegulatorController.REGULATOR_TYPES theType) {
		
		switch (theType) {
			case SUBSTATION:
				itsRegPath = "defaultFiles/" + "undercentral";
				itsSummaryPath = "defaultFiles/" + "undercentral_sammanst.js";
				
				break;
			case VENTILATION:
				itsRegPath = "defaultFiles/" + "ventilation";
				itsSummaryPath = "defaultFiles/" + "ventilation_sammanst.js";
				break;
			default:
				break;
		}
	}

	public void cancel() {
		regulatorGUIClosed();
	}


	/**
	 * The dialog is only hidden, not disposed, and the unsaved application node is taken out of
	 * the object model.
	 */
	private void regulatorGUIClosed() {
		itsRegulatorGUI.setVisible(false);		
		ObjectModel.INSTANCE.removeNode(itsRegulatorAppNode);
	}


	/**
	 * Runs only if the parameter bank returns an overview index above 0. Channel and image
	 * components are hidden and the background is turned off before capture, so the saved image
	 * holds only what is still visible. The selected channels and images are then added as
	 * separate overview objects over that image. If the image upload result is an error, no
	 * overview objects are created.
	 */
	private void saveImage() {
		ProgressWindowController.INSTANCE.addProgressText("Saving automatic controller  image in PB");
		int anOverviewIndex = ParameterBankIO.INSTANCE.createOverview(itsRegulatorAppNode);
		if (anOverviewIndex > 0) {
			itsRegulatorGUI.setShoulddrawBackground(false);
			hideSensors(itsRootComponent);
			hideImages(itsRootComponent);
			itsRegulatorGUI.refreshGUI();
			BufferedImage anImage = itsRegulatorGUI.getOverviewImage(anOverviewIndex);
			String aResult = ParameterBankIO.INSTANCE.saveOverviewImage(anImage, "", "reg", itsRegulatorAppNode);
			if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
				JSONObject aJsonObject = JSONObjectParser.INSTANCE.parseJSONString(aResult);
				JSONObject aJSONFile = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJsonObject);
				Number aFileIndex = (Number)aJSONFile.get("i");
				// `"i"` in the upload result is the stored file's index, used as the resource of
				// the background image object.
				ParameterBankIO.INSTANCE.createOverviewObject(anOverviewIndex, ParameterBankIO.OverviewObjectType.OVERVIEWOBJECT_RESTYPE_IMAGE, aFileIndex.intValue(), "{'repeat':'no-repeat', 'type':'background'}");
				createChannelOverviewObjects(anOverviewIndex, itsRootComponent);
				createImageOverviewObjects(anOverviewIndex, itsRootComponent);
			}
		}
	}



	/**
	 * Walks the whole subtree depth first. Only the graph visibility of the component's node is
	 * changed, so a component of type `CHANNEL` without a node would fail here.
	 */
	private void hideSensors(RegulatorComponent theRootComponent) {
		
		List<RegulatorComponent> aChildList = theRootComponent.getChildrenComponents();
		for (RegulatorComponent aRegulatorComponent : aChildList) {
			if ("CHANNEL".equals(aRegulatorComponent.getType())) {
				aRegulatorComponent.getNode().setVisibleInGraph(false);
			}
			hideSensors(aRegulatorComponent);
		}
		
	}


	private void hideImages(RegulatorComponent theRootComponent) {
		
		List<RegulatorComponent> aChildList = theRootComponent.getChildrenComponents();
		for (RegulatorComponent aRegulatorComponent : aChildList) {
			if ("IMAGE".equals(aRegulatorComponent.getType())) {
				aRegulatorComponent.getNode().setVisibleInGraph(false);
			}
			hideImages(aRegulatorComponent);
		}
	}


	/**
	 * Only components of type `CHANNEL` that are both enabled and selected are added. Any without
	 * a positive index from `getIndex` are skipped, and the walk still goes on into their
	 * children.
	 */
	private void createChannelOverviewObjects(int theOverviewIndex, RegulatorComponent theRootComponent) {

		List<RegulatorComponent> aChildList = theRootComponent.getChildrenComponents();

		for (RegulatorComponent aRegulatorComponent : aChildList) {
			if ("CHANNEL".equals(aRegulatorComponent.getType())) {
				if(aRegulatorComponent.isEnabled() && aRegulatorComponent.isSelected()) {
					int anIndex = getIndex(aRegulatorComponent);
					StringBuilder aPropString = new StringBuilder();
					aPropString.append("{");
					aPropString.append(getPropString(aRegulatorComponent));
					aPropString.append("}");
					if (anIndex > 0) {
						ParameterBankIO.INSTANCE.createOverviewObject(theOverviewIndex, ParameterBankIO.OverviewObjectType.OVERVIEWOBJECT_RESTYPE_CHANNEL, anIndex, aPropString.toString());
					}
				}
			}
			createChannelOverviewObjects(theOverviewIndex, aRegulatorComponent);
		}

	}


	/**
	 * Selected and enabled `IMAGE` components become symbol objects with resource index -1. Their
	 * symbol comes from the property string, not from a resource.
	 */
	private void createImageOverviewObjects(int theOverviewIndex, RegulatorComponent theRootComponent) {

		List<RegulatorComponent> aChildList = theRootComponent.getChildrenComponents();

		for (RegulatorComponent aRegulatorComponent : aChildList) {
			if ("IMAGE".equals(aRegulatorComponent.getType())) {
				if(aRegulatorComponent.isEnabled() && aRegulatorComponent.isSelected()) {
					StringBuilder aPropString = new StringBuilder();
					aPropString.append("{");
					aPropString.append(getPropString(aRegulatorComponent));
					aPropString.append("}");
					ParameterBankIO.INSTANCE.createOverviewObject(theOverviewIndex, ParameterBankIO.OverviewObjectType.OVERVIEWOBJECT_RESTYPE_SYMBOL, -1, aPropString.toString());
				}
			}
			createImageOverviewObjects(theOverviewIndex, aRegulatorComponent);
		}

	}
	
	
	/**
	 * Returns the inside of a property object without braces, so callers wrap it. A component
	 * without a node gives "", which becomes "{}". Channel positions are written as stored. Other
	 * types have the drawable's delta subtracted: x 120 with delta 20 gives 'x':100.
	 */
	private String getPropString(RegulatorComponent theRootComponent) {
		
		StringBuilder aPropString = new StringBuilder();
		TreeObjectNode aNode = theRootComponent.getNode();
		if (aNode != null) {
			DrawableObject aDO = aNode.getDrawableObject(0);

			List<Integer> aXPosList = aNode.getXPos();
			int aDeltaXPos = aDO.getDeltaXPos();

			List<Integer> aYPosList = aNode.getYPos();
			int aDeltaYPos = aDO.getDeltaYPos();

			if (aXPosList != null && aYPosList != null && !aXPosList.isEmpty() && !aYPosList.isEmpty()) {
				if (aNode.getType().equals("CHANNEL")) {
					aPropString.append("'x':").append(aXPosList.get(0));
					aPropString.append(",").append("'y':").append(aYPosList.get(0));
				} else {
					aPropString.append("'x':").append(aXPosList.get(0).intValue() - aDeltaXPos);
					aPropString.append(",").append("'y':").append(aYPosList.get(0).intValue() - aDeltaYPos);
				}
			}
			// The cast assumes every node reached here is a `RegulatorNode`; any other node type
			// throws `ClassCastException`.
			String aSymbolIdentifier = ((RegulatorNode)aNode).getSymbolIdentifier();
			if (aSymbolIdentifier != null) {
				aPropString.append(",").append("'symbol_lib':'_STANDARD'");
				aPropString.append(",").append("'symbol_ident':'").append(aSymbolIdentifier).append("'");
			}
			String aFormatString = ((RegulatorNode)aNode).getFormatString();
			if (aFormatString != null) {

				aPropString.append(",").append("'Format':'").append(aFormatString).append("'");
			}
		}
		return aPropString.toString();
	}


	/**
	 * Looks up the component's node identifier in the parser's resource map; -1 if it is not
	 * mapped. A non-numeric value throws `NumberFormatException`.
	 */
	private int getIndex(RegulatorComponent theRootComponent) {
		Map<String, String> aResourceIndexMap = itsRegulatorParser.getResourceIndexMap();
		String anIndex = aResourceIndexMap.get(theRootComponent.getNodeIdentifier());
		if (anIndex == null) {
			return -1;
		}
		return Integer.parseInt(anIndex);
	}


	/**
	 * The progress window is shown on the calling thread and all the work runs on a new thread, so
	 * this method returns at once.
	 */
	public void save(String theRegulatorName) {
		
		ProgressWindowController.INSTANCE.showProgressWindow(WMultraBase.getResourceBundleString("REG_PROGRESS_TITLE"), WMultraBase.getResourceBundleString("REG_PROGRESS_LABEL"));
		
		ProgressWindowController.INSTANCE.addProgressText("Saving automatic controller...");
		
		Thread thread = new Thread("Save regulator") {
			
			@Override
			public void run() {
				
				ApplicationNode aParentApp = ObjectModel.INSTANCE.getCurrentApplication();
				int anIndex = aParentApp.getIndex();
				
				String aParentAppIdentifier = aParentApp.getIdentifier();
				if (anIndex == 1) { //create in System
					aParentAppIdentifier = "";
				}
				
				try {
														
					// The returned index of the new application feeds the summaries, the node's
					// index and the later lookup of the saved regulator.
					int anAppIndex = itsRegulatorParser.createGPFiles(itsRegPath, "/app.ugp", aParentAppIdentifier, anIndex, theRegulatorName);
					
					itsRegulatorParser.logRegulatorSelections();
					
					itsRegulatorParser.createSummarys(itsSummaryPath, anAppIndex);
					
					itsRegulatorAppNode.setIndex(anAppIndex);
					itsRegulatorAppNode.updateNodeFromPB();
					// Uses the index set just above, so `setIndex` and `updateNodeFromPB` must
					// come before the node is added under the parent.
					itsRegulatorAppNode = (ApplicationNode) ObjectModel.INSTANCE.addNodeByIdentifier(aParentApp, itsRegulatorAppNode);

					IOController.INSTANCE.saveApplication(aParentApp, false);

					// PID values are written after the parent application is saved and before the
					// reload, and the image is saved after the reload.
					setUserValuesInPIDs();
					WMultraBase.reloadWMultra();
					saveImage();
					// The regulator is fetched again by index because the reload may have replaced
					// the node objects held so far.
					ApplicationNode aRegulatorNode = ObjectModel.INSTANCE.getApplication(itsRegulatorAppNode.getIndex());
					IOController.INSTANCE.saveAllBelow(aRegulatorNode, true, new ArrayList<>());
					aRegulatorNode.updateNodeFromPB();

				} catch (Exception e) {
					ExceptionHandler.INSTANCE.presentException(this, "Error creating regulator: ", e);

				} finally {
					
					// Runs on success and on failure, so the dialog and progress window are always
					// closed.
					itsRegulatorGUI.setVisible(false);
					ProgressWindowController.INSTANCE.hideProgressWindow();
				}

			}
			
		};
		thread.start();
	}


	/**
	 * Each PID key has the form "app.channel": the part before the first dot is looked up in the
	 * parser's app index map, and the part after it names the channel. For example, key AHU1.GT1
	 * with value 21, AHU1 mapped to 5, and a channel with AppIndex 5, Identifier GT1 and i 42
	 * gives "EDIT CHANNEL(42) {Value=21;}". Entries whose app or channel is not found are skipped,
	 * and all lines are wrapped in "{" and "}" before being sent in one call.
	 */
	private void setUserValuesInPIDs() {
		PIDController aPIDController = new PIDController();
		List<String> anInputDefList = new ArrayList<>();
		anInputDefList.add("{");
		Map<String, String> aValueMap = itsRegulatorParser.getPIDValues();
		Map<String, Integer> anAppIndexMap = itsRegulatorParser.getAppIndexMap();
		JSONArray aChannelArray = ParameterBankIO.INSTANCE.getChannels();
		for (Map.Entry<String, String> anEntry : aValueMap.entrySet()) {
			String aKey = anEntry.getKey();
			if (aKey != null) {
				String[] aKeyArray = aKey.split("\\.");
				String aValue = anEntry.getValue();
				if (anAppIndexMap.containsKey(aKeyArray[0])) {
					int anAppIndex = anAppIndexMap.get(aKeyArray[0]).intValue();
					int aChannelIndex = getChannelIndex(aChannelArray, anAppIndex, aKeyArray[1]);
					if (aChannelIndex > 0) {
						anInputDefList.add("EDIT CHANNEL(" + aChannelIndex + ") {Value=" + aValue + ";}");
					}
				}
			}
		}
		anInputDefList.add("}");
		aPIDController.sendParameters(anInputDefList, null);
	}


	/**
	 * Linear scan of the channel list returning `"i"` of the first channel matching both app index
	 * and identifier; -1 if none. A channel without `"AppIndex"` would throw on `intValue`.
	 */
	private int getChannelIndex(JSONArray aChannelArray, int theAppIndex, String theChannelIdentifier) {
		int anIndex = -1;
		for (Iterator<?> aConditionIterator = aChannelArray.iterator(); aConditionIterator.hasNext();) {
			JSONObject aCondition = (JSONObject)aConditionIterator.next();
			Number anIndex1 = (Number)aCondition.get("i");
			Number anAppIndex = (Number)aCondition.get("AppIndex");
			String aChannelIdentifier = (String)aCondition.get("Identifier");
			if (theAppIndex == anAppIndex.intValue() && theChannelIdentifier.equals(aChannelIdentifier)) {
				return anIndex1.intValue();
			}

		}
		return anIndex;
	}


	/**
	 * The argument is not used: every change re-checks the whole tree from the root, then
	 * refreshes grid visibility and repaints.
	 */
	public void actionPerformed(RegulatorComponent theRegulatorComponent) {
		updateGUIComponents(itsRootComponent);
		itsRootComponent.updateVisibilityInGrid();
		itsRegulatorGUI.refreshGUI();
	}


	/**
	 * Sets the enabled state of every descendant of the given component, but not the component
	 * itself. A component with an empty dependency list is disabled, because the OR check starts
	 * from false.
	 */
	private void updateGUIComponents(RegulatorComponent theRootComponent) {

		List<RegulatorComponent> aChildList = theRootComponent.getChildrenComponents();
		for (RegulatorComponent aRegulatorComponent : aChildList) {
			boolean shouldbeEnabled = checkORDependency(aRegulatorComponent.getDependenies());
			aRegulatorComponent.setEnabled(shouldbeEnabled);
			updateGUIComponents(aRegulatorComponent);
		}

	}


	/**
	 * Check all dependency as OR-list and return true if one is true.
	 * Stop at first true
	 */
	private boolean checkORDependency(List<List<String>> theDependencyList) {

		boolean aShouldBeEnabled = false;
		for (List<String> aDependencyList : theDependencyList) {
			// The `||` skips calling `checkANDDependency` once a group has passed, though the loop
			// still runs to its end.
			aShouldBeEnabled = aShouldBeEnabled || checkANDDependency(aDependencyList, itsRootComponent);
		}
		return aShouldBeEnabled;
	}


	/**
	 * Check all dependency as AND-list and return true if they are all true
	 */
	private boolean checkANDDependency(List<String> theDependencyList, RegulatorComponent theRootComponent) {

		// Searches the whole subtree for components whose id is in the list, and each match must
		// be selected. For example, with ["A","B"], A selected and B not, the result is false. Ids
		// not found in the tree impose no condition, so an empty list gives true.
		List<RegulatorComponent> aChildList = theRootComponent.getChildrenComponents();
		boolean aShouldBeEnabled = true;
		for (RegulatorComponent aRegulatorComponent : aChildList) {
			for (String aDependency : theDependencyList) {
				if (aDependency.equals(aRegulatorComponent.getId())) {
					aShouldBeEnabled = aShouldBeEnabled && aRegulatorComponent.isSelected();
				}
			}
			aShouldBeEnabled = aShouldBeEnabled && checkANDDependency(theDependencyList, aRegulatorComponent);
		}
		return aShouldBeEnabled;
	}


	
}
