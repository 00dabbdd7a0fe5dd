/*
 * Builds a regulator's component tree from a default JSON file and a symbol library, then creates
 * the applications, resources, components and connections of JSON application files in the
 * parameter bank. loadFiles must come before parseGUI, and parseGUI before the other entry points,
 * because conditions and input values are read from the tree it builds. createGPFiles recurses
 * depth first into sub-applications and copies each created item into a template that is saved as
 * the graph. Maps from source identifiers to bank identifiers and indexes are filled during
 * creation; they resolve connections and, later, summary pages and rows.
 */
package se.ixtetia.wmultra.regulator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.IOController;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.parser.JSONObjectParser;
import se.ixtetia.wmultra.regulator.components.RegulatorComponent;
import se.ixtetia.wmultra.regulator.drawableobjects.Common;
import se.ixtetia.wmultra.regulator.drawableobjects.Heat;
import se.ixtetia.wmultra.regulator.drawableobjects.HotWater;
import se.ixtetia.wmultra.regulator.drawableobjects.RegulatorObject;
import se.ixtetia.wmultra.regulator.nodes.RegulatorNode;
import se.ixtetia.wmultra.regulator.util.ConditionCheck;
import se.ixtetia.wmultra.util.Constants;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.JsonLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Keeps the parsed files, the root of the component tree and the identifier maps in fields that
 * the entry points fill as they run, so results of one call are visible to the later ones on the
 * same instance.
 */
public final class RegulatorParser {

  private static final Logger LOGGER = Logger.getLogger("global");

  /**
   * Default regulator definition set by loadFiles; parseGUI builds nothing while it is null.
   */
  private JSONObject itsJSONRegulator = null;
  /**
   * Symbol library set by loadFiles; getSymbol reads its SYMBOLLIB array, so symbol lookups need
   * loadFiles to have run.
   */
  private JSONObject itsJSONSymbols = null;

  private JSONParser itsParser = new JSONParser();

  private List<RegulatorNode> itsNodes = new ArrayList<RegulatorNode>();

  /**
   * Root of the tree built by parseGUI; the condition checks in getObjects and generateSummery and
   * the value copying in setValue all start from here.
   */
  private RegulatorComponent itsRootComponent;

  private RegulatorGUI itsRegulatorGUI;

  /**
   * Static, so the numbering of non-curve components starts at 1 and continues across every
   * createGPFiles call and every parser instance without being reset.
   */
  private static int itsComponentIndex = 1;
  /**
   * Filled by createAppInPB with source application identifier to bank application index;
   * addSummaryPage looks up each page's IDENTIFIER here. parseApplications also stores entries
   * keyed by the index itself.
   */
  private Map itsAppIndexMap = new HashMap();
  /**
   * Source application identifier to the identifier the bank assigned; getIdentifier uses it for
   * SUBAPPLICATION and SUBSCRIPTAPPLICATION connection ends.
   */
  private Map itsAppIdentifierMap = new HashMap();

  /**
   * Source resource identifier to the bank's numeric index as a string, written by checkResult;
   * alarms take their parent channel from it and summary rows their ResIndex.
   */
  private Map<String, String> itsResourceIndexMap = new HashMap();
  /**
   * Source resource identifier to the bank's identifier, written by checkResult and, for
   * constants, by createResourceInPB; it resolves the resource ends of connections.
   */
  private Map itsResourceIdentifierMap = new HashMap();

  /**
   * Source component identifier to the sequence number parseComponents gave it, as a string; it
   * resolves connection ends of every type not treated as a resource or application.
   */
  private Map itsComponentsIndexMap = new HashMap();
  JSONObject itsJSONSubstationTemplate;

  /**
   * The Regulator parser.
   * 
   * @param theRegulatorGUI the RegulatorGUI
   */
  public RegulatorParser(RegulatorGUI theRegulatorGUI) {
    // The GUI supplies the root panel and creates the GUI component for each entry while parseGUI
    // walks the definition.
    itsRegulatorGUI = theRegulatorGUI;
  }

  /**
   * getAppIndexMap
   * 
   * @return appIndexMap Map
   */
  public Map getAppIndexMap() {
    // The live map is returned, so callers see later additions and their own changes affect this
    // parser.
    return itsAppIndexMap;
  }

  /**
   * getResourceIndexMap
   * 
   * @return Map
   */
  public Map<String, String> getResourceIndexMap() {
    // Filled by checkResult, so it stays empty until resources have been created through
    // createGPFiles.
    return itsResourceIndexMap;
  }

  /**
   * loadFiles
   * 
   * @param theRegulatorType the regulator type
   */
  public void loadFiles(RegulatorController.REGULATOR_TYPES theRegulatorType) {
    // The regulator file is chosen by type and the symbol library comes from a fixed relative
    // path; both are kept for parseGUI and getSymbol.
    itsJSONRegulator = loadDefaultRegulatorFile(theRegulatorType);
    itsJSONSymbols = JsonLoader.INSTANCE.loadJsonFile("../symbollibs/symbollib.js");
  }

  /**
   * parseGUI
   * 
   * @return RegulatorComponent
   */
  public RegulatorComponent parseGUI() {

    // Without a loaded regulator file nothing is built, and the previous root is returned; on
    // first use that is null.
    if (itsJSONRegulator != null) {
      JSONArray aComponentArray = (JSONArray) itsJSONRegulator.get("COMPONENTS");
      // A ROOT component and node sit above the top-level entries and carry the GUI's function
      // panel, so the top-level components are created with it as their parent.
      itsRootComponent = new RegulatorComponent("ROOT", "ROOT", "ROOT");

      RegulatorNode aNode = new RegulatorNode("ROOT", "ROOT");
      itsRootComponent.setNode(aNode);

      itsRootComponent.setJComponent(itsRegulatorGUI.getFunctionPanel());
      traverseGUI(aComponentArray, itsRootComponent);
    }
    return itsRootComponent;
  }

  /**
   * Walks the definition depth first: each entry gets a GUI component created against its parent
   * and a node, is added to the parent, and then has its own COMPONENTS walked. A null array, as
   * for entries without children, ends the branch.
   */
  public void traverseGUI(JSONArray theComponentArray, RegulatorComponent theParent) {
    if (theComponentArray != null) {
      Iterator<JSONObject> aComponentIterator = theComponentArray.iterator();

      while (aComponentIterator.hasNext()) {
        JSONObject aJSONComponent = aComponentIterator.next();
        RegulatorComponent aRegulatorComponent = itsRegulatorGUI.createGUIComponent(aJSONComponent, theParent);
        RegulatorNode aRegulatorNode = createNode(aJSONComponent);

        aRegulatorComponent.setNode(aRegulatorNode);

        theParent.addChildrenComponent(aRegulatorComponent);

        traverseGUI((JSONArray) aJSONComponent.get("COMPONENTS"), aRegulatorComponent);

      }
    }
  }

  /**
   * Builds the node for one entry from its Type and ID and attaches at most one drawable object.
   * It then lets the node read the rest of the JSON and update itself, in that order.
   */
  private RegulatorNode createNode(JSONObject theComponent) {

    String aType = (String) theComponent.get("Type");
    String anID = (String) theComponent.get("ID");
    // A missing Selected key hides the object in the graph; a present one must be a Boolean.
    boolean isSelected = false;
    if (theComponent.get("Selected") != null) {
      isSelected = (Boolean) theComponent.get("Selected");
    }
    RegulatorNode aNode = new RegulatorNode(aType, anID);

    DrawableObject aDrawableObject = createDrawableObject(aType, theComponent);
    if (aDrawableObject != null) {
      aDrawableObject.setVisibleInGraph(isSelected);
      aNode.addObject(aDrawableObject);
    }
    aNode.updateNodeWithJSONData(theComponent);

    aNode.update();

    return aNode;
  }

  /**
   * Chooses the drawable by type: COMMON gets a plain Common with no symbol data, VVX a HotWater
   * and HEAT a Heat, each styled from its symbol when symbol_ident is set. Any other type gets a
   * generic RegulatorObject only when it names a symbol. Otherwise, and for a null type, no
   * drawable is made.
   */
  private DrawableObject createDrawableObject(String theType, JSONObject theComponent) {

    if (theType != null) {
      switch (theType) {
        case "COMMON" : {
          return new Common();
        }

        case "VVX" : {
          HotWater aDO = new HotWater();

          if (theComponent.get("symbol_ident") != null) {
            String aSymbol = (String) theComponent.get("symbol_ident");
            JSONObject aJsonSymbol = getSymbol(aSymbol);
            setImageData(aJsonSymbol, aDO);
          }
          return aDO;
        }

        case "HEAT" : {
          Heat aHeatObject = new Heat();

          if (theComponent.get("symbol_ident") != null) {
            String aSymbol = (String) theComponent.get("symbol_ident");
            JSONObject aJsonSymbol = getSymbol(aSymbol);
            setImageData(aJsonSymbol, aHeatObject);
          }
          return aHeatObject;
        }

        default : {
          if (theComponent.get("symbol_ident") != null) {
            String aSymbol = (String) theComponent.get("symbol_ident");
            JSONObject aJsonSymbol = getSymbol(aSymbol);
            RegulatorObject aSensor = new RegulatorObject();
            setImageData(aJsonSymbol, aSensor);
            return aSensor;

          }
        }
      }
    }
    return null;
  }

  /**
   * Copies the symbol's image offset, text offset, text alignment and image onto the object. Each
   * key is optional, and a missing symbol leaves the object unchanged. Numbers are truncated to
   * int, so 12.7 becomes 12.
   */
  private void setImageData(JSONObject aJsonSymbol, RegulatorObject aSensor) {
    if (aJsonSymbol == null) {
      return;
    }
    if (aJsonSymbol.get("ImageX") != null) {
      aSensor.setDeltaX(((Number) aJsonSymbol.get("ImageX")).intValue());
    }
    if (aJsonSymbol.get("ImageY") != null) {
      aSensor.setDeltaY(((Number) aJsonSymbol.get("ImageY")).intValue());
    }
    if (aJsonSymbol.get("TextX") != null) {
      aSensor.setTextXOffset(((Number) aJsonSymbol.get("TextX")).intValue());
    }
    if (aJsonSymbol.get("TextY") != null) {
      aSensor.setTextYOffset(((Number) aJsonSymbol.get("TextY")).intValue());
    }
    if (aJsonSymbol.get("TextAlign") != null) {
      aSensor.setTextAlignment(getTextAlignement((String) aJsonSymbol.get("TextAlign")));
    }
    if (aJsonSymbol.get("Image") != null) {
      aSensor.setSymbolImage((String) aJsonSymbol.get("Image"));
    }
  }

  /**
   * Searches SYMBOLLIB linearly for the first entry whose Identifier matches and returns null when
   * none does. Every entry is expected to carry an Identifier.
   */
  private JSONObject getSymbol(String theSymbolIdentifier) {
    JSONArray aComponentArray = (JSONArray) itsJSONSymbols.get("SYMBOLLIB");
    Iterator<JSONObject> iterator = aComponentArray.iterator();

    while (iterator.hasNext()) {
      JSONObject aComponent = iterator.next();
      String anIdentifier = (String) aComponent.get("Identifier");
      if (anIdentifier.equals(theSymbolIdentifier)) {
        return aComponent;
      }
    }
    return null;
  }

  /**
   * Only the spellings Left/left and Right/right are recognised; anything else, including LEFT,
   * centres the text. A null argument would throw on the switch, so setImageData checks for null
   * first.
   */
  private AbstractImage.TEXT_ALIGN getTextAlignement(String theAlign) {
    switch (theAlign) {
      case "Left" :
      case "left" : {
        return AbstractImage.TEXT_ALIGN.LEFT;
      }
      case "Right" :
      case "right" : {
        return AbstractImage.TEXT_ALIGN.RIGHT;
      }
      default : {
        return AbstractImage.TEXT_ALIGN.CENTER;
      }
    }
  }

  /*
   * 
   * 
   * 
   * Regulator
   * 
   * 
   * 
   * 
   */

  public JSONObject loadDefaultRegulatorFile(RegulatorController.REGULATOR_TYPES theType) {
    // SUBSTATION and VENTILATION map to their file names; other types leave the name empty, so
    // only the directory is passed to the loader.
    String aRegulatorFile;
    switch (theType) {
      case SUBSTATION : {
        aRegulatorFile = "undercentral.js";
        break;
      }
      case VENTILATION : {
        aRegulatorFile = "ventilation.js";
        break;
      }
      default : {
        aRegulatorFile = "";
      }
    }

    return JsonLoader.INSTANCE
        .loadJsonFile("defaultFiles/" + aRegulatorFile);
  }

  /**
   * Each entry of SAMMANST_SIDOR holds a SAMMANST page tree that generateSummery creates in the
   * bank. Pages find their application, and rows their resources, through maps that createGPFiles
   * fills, so it has to run first.
   */
  public void createSummarys(String theSummeryDefFile, int theAppIndex) {

    JSONObject aSummeryDefFile = JsonLoader.INSTANCE.loadJsonFile(theSummeryDefFile);
    JSONArray aSummeryArray = (JSONArray) aSummeryDefFile.get("SAMMANST_SIDOR");

    Iterator<JSONObject> iterator = aSummeryArray.iterator();
    while (iterator.hasNext()) {
      JSONObject aJSONSummary = iterator.next();
      JSONObject aSummery = (JSONObject) aJSONSummary.get("SAMMANST");
      generateSummery(aSummery);
    }

  }

  /**
   * Creates the page, then adds the ROWS of each object whose COND holds against the component
   * tree. A page whose creation failed (index -1) is skipped with its rows, yet the nested
   * SAMMANST below it is still processed, recursively, until a level has none.
   */
  private void generateSummery(JSONObject theSummery) {
    if (theSummery != null) {
      int aSummaryIndex = addSummaryPage(theSummery);
      if (aSummaryIndex > 0) {
        JSONArray anObjectArray = (JSONArray) theSummery.get("OBJECTS");
        Iterator<JSONObject> anObjectIterator = anObjectArray.iterator();
        while (anObjectIterator.hasNext()) {
          JSONObject ajSONObject = anObjectIterator.next();
          JSONArray aConditionArray = (JSONArray) ajSONObject.get("COND");
          if (ConditionCheck.INSTANCE.checkConditions(itsRootComponent, aConditionArray)) {
            JSONArray aSummeryRowArray = (JSONArray) ajSONObject.get("ROWS");
            Iterator<JSONObject> aRowIterator = aSummeryRowArray.iterator();
            while (aRowIterator.hasNext()) {
              JSONObject aRow = aRowIterator.next();
              addSummaryRow(aRow, aSummaryIndex);
            }
          }
        }
      }
      JSONObject aSummeryObject = (JSONObject) theSummery.get("SAMMANST");
      generateSummery(aSummeryObject);
    }
  }

  /**
   * Rows whose resource was never created get null from getPBString and are dropped without a
   * message; a bank error on any other row is only reported.
   */
  private void addSummaryRow(JSONObject theRow, int theSummaryIndex) {

    String aSummaryRow = getPBString(theRow, theSummaryIndex);

    if (aSummaryRow != null) {
      String aResult = ParameterBankIO.INSTANCE.putData(aSummaryRow);
      if (!JSONObjectParser.INSTANCE.isNoError(aResult)) {
        TextController.INSTANCE.addInfoText(
            "Error creating Summery row: " + theRow + "\nError:" + JSONObjectParser.INSTANCE.getLatestError(),
            TextController.StatusType.ERROR);
      }
    }
  }

  /**
   * Creates the page only when its IDENTIFIER was recorded by createAppInPB; otherwise it returns
   * -1 and sends nothing. For app index 3 and the name Pump the command is {NEW
   * SUMMARY{AppIndex=3;Visible=1;Name="Pump";}}, and the bank's reply supplies the page index i.
   */
  private int addSummaryPage(JSONObject thePage) {
    String aSummeryPageName = (String) thePage.get("NAME");
    String anAppIdentifierString = (String) thePage.get("IDENTIFIER");
    int aSummaryIndex = -1;

    if (itsAppIndexMap.get(anAppIdentifierString) != null) {
      int anAppIndex = (Integer) itsAppIndexMap.get(anAppIdentifierString);
      String aSummary = "{NEW SUMMARY{AppIndex=" + anAppIndex + ";Visible=1;Name=\"" + aSummeryPageName + "\";}}";
      String aResult = ParameterBankIO.INSTANCE.putData(aSummary);
      if (JSONObjectParser.INSTANCE.isNoError(aResult)) {
        JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
        JSONObject aJSONSummary = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJSONResult);
        aSummaryIndex = ((Number) aJSONSummary.get("i")).intValue();
      } else {
        TextController.INSTANCE.addErrorText(
            "Error creating Summery: " + thePage + "\nError:" + JSONObjectParser.INSTANCE.getLatestError(),
            TextController.StatusType.ERROR);
      }
    }
    return aSummaryIndex;
  }

  /**
   * Builds one NEW SUMMARYROW command. Resource rows need their IDENTIFIER in itsResourceIndexMap
   * and otherwise return null; for page 5, ROW_NR 2 and an identifier mapped to 17 the text is
   * {NEW SUMMARYROW{ParentSum=5;RowNr=2;ResType=<type number>;ResIndex=17;}}. Header rows add Hint
   * and a Header property instead, and other types carry only ParentSum and RowNr.
   */
  private String getPBString(JSONObject theRow, int theSummaryIndex) {
    Number aRowNr = (Number) theRow.get("ROW_NR");
    String aResTypeString = (String) theRow.get("RES_TYPE");
    Constants.RES_TYPE aResourceType = Constants.RES_TYPE.fromString(aResTypeString);
    String aResIndex = (String) theRow.get("IDENTIFIER");

    String aHint = (String) theRow.get("HINT");
    String aHeader = (String) theRow.get("HEADER");

    String aSummaryRow = "{NEW SUMMARYROW{ParentSum=" + theSummaryIndex + ";RowNr=" + aRowNr.toString() + ";";

    switch (aResourceType) {
      case RESOURCES_TYPE_IDX_CHANNEL :
      case RESOURCES_TYPE_IDX_PARAMETER :
      case RESOURCES_TYPE_IDX_ALARM :
      case RESOURCES_TYPE_IDX_CURVE :
      case RESOURCES_TYPE_IDX_TIMESCHEDULE :
      case RESOURCES_TYPE_IDX_ALARMGROUP :
      case RESOURCES_TYPE_IDX_IOCHANNEL : {
        if (Constants.RES_TYPE.fromString(aResTypeString) != null) {
          aSummaryRow += "ResType=" + Constants.RES_TYPE.fromString(aResTypeString).getInt() + ";";
          if (itsResourceIndexMap.get(aResIndex) == null) {
            return null;
          }
          aSummaryRow += "ResIndex=" + itsResourceIndexMap.get(aResIndex) + ";";
        }
        break;
      }

      case RESOURCES_TYPE_IDX_HEADER : {
        if (Constants.RES_TYPE.fromString(aResTypeString) != null) {
          aSummaryRow += "ResType=" + Constants.RES_TYPE.fromString(aResTypeString).getInt() + ";";
          if (aHint != null) {
            aSummaryRow += "Hint=\"" + aHint + "\";";
          }
          if (aHeader != null) {
            aSummaryRow += "PropString=\"{'Header' : '" + aHeader + "'}\";";
          }
        }
        break;
      }
      default : {

        break;
      }
    }
    aSummaryRow += "}}";
    return aSummaryRow;
  }

  /*
   * 
   * 
   * 
   * 
   * GP file creation
   * 
   * 
   * 
   * 
   * 
   */
  public int createGPFiles(String theFilePath, String theFilename, String theGPSaveFilePath, int theParentAppIndex,
      String theName) throws Exception {

    // Loads the template and the application file, creates the application in the bank, then fills
    // the template in a fixed order: sub-applications, resources, components and connections.
    // Connections come last because changeIndex resolves both of their ends through the maps
    // filled by the earlier steps.
    JSONObject aGPTemplateFile =
        JsonLoader.INSTANCE.loadJsonFile("defaultFiles/" + "gp_template.js");

    JSONObject anApplicationFile = JsonLoader.INSTANCE.loadJsonFile(theFilePath + theFilename);

    JSONObject anApp = createAppInPB(aGPTemplateFile, anApplicationFile, theParentAppIndex, theGPSaveFilePath, theName);

    int anAppIndex = ((Number) anApp.get("i")).intValue();
    String anIdentifier = (String) anApp.get("Identifier");

    // Sub-applications are saved under a folder named after this application's identifier: save
    // path out and identifier A1 give out/A1, and an empty save path gives just A1.
    if (!theGPSaveFilePath.equals("")) {
      theGPSaveFilePath = theGPSaveFilePath + "/";
    }
    parseApplications(theFilePath, theGPSaveFilePath + anIdentifier, anApplicationFile, aGPTemplateFile, anAppIndex);

    parseResources(anApplicationFile, aGPTemplateFile, anAppIndex);

    parseComponents(anApplicationFile, aGPTemplateFile, anAppIndex);

    parseConnections(anApplicationFile, aGPTemplateFile, anAppIndex);

    // Script application templates are not saved as a graph; this includes PID applications, which
    // createAppInPB relabels SUBSCRIPTAPPLICATION.
    if (!aGPTemplateFile.get("TYPE").equals("SCRIPTAPPLICATION")
        && !aGPTemplateFile.get("TYPE").equals("SUBSCRIPTAPPLICATION")) {
      ParameterBankIO.INSTANCE.saveGraph(aGPTemplateFile.toString(), theGPSaveFilePath + anIdentifier, theFilename,
          anAppIndex);
    }
    return anAppIndex;
  }

  /**
   * Builds, recursively, every sub-application whose conditions hold, each from app.ugp in a
   * folder named after its source IDENTIFIER and with this application as its parent. Each entry
   * is then given the identifier the bank assigned and appended to this template, so the parent
   * graph refers to the created child. A PIDAPPLICATION entry is relabelled SUBSCRIPTAPPLICATION
   * to match the child's own template.
   */
  private void parseApplications(String theFilePath, String theGPSaveFilePath, JSONObject theSubstationDefault,
      JSONObject theGPTemplateFile, int theParentIndex) throws Exception {

    JSONArray anApplicationArray = getObjects((JSONArray) theSubstationDefault.get("APPLICATIONS"));

    JSONArray anApplicationTemplate = (JSONArray) theGPTemplateFile.get("APPLICATIONS");

    Iterator<JSONObject> iterator = anApplicationArray.iterator();
    while (iterator.hasNext()) {
      JSONObject anApp = iterator.next();
      String anIdentifier = (String) anApp.get("IDENTIFIER");
      String aType = (String) anApp.get("TYPE");
      // Example: theFilePath apps and identifier Sub1 give the file apps/Sub1/app.ugp; a path that
      // already ends in a slash gets no second one.
      int anAppIndex = createGPFiles((theFilePath.endsWith("/") ? theFilePath : theFilePath + "/") + anIdentifier,
          "/app.ugp", theGPSaveFilePath, theParentIndex, null);
      JSONObject aJSONApp = ParameterBankIO.INSTANCE.getApplication(anAppIndex);
      String anAppIdentifier = (String) aJSONApp.get("Identifier");
      itsAppIdentifierMap.put(anIdentifier, anAppIdentifier);
      itsAppIndexMap.put(anAppIndex, anAppIndex);
      anApp.put("IDENTIFIER", anAppIdentifier);
      if (aType.equals("PIDAPPLICATION")) {
        anApp.put("TYPE", "SUBSCRIPTAPPLICATION");
      }
      anApplicationTemplate.add(anApp);
    }
  }

  /**
   * Copies GUI values into the selected resources before any of them is created, so a PARAMETER is
   * created with the value set in the GUI. Each resource is then created in the bank and appended
   * to the template under its new identifier.
   */
  private void parseResources(JSONObject theSubstationDefault, JSONObject theGPTemplateFile, int theParentIndex) {

    // The application file's own IDENTIFIER, not the bank's, is the prefix that INPUT channel
    // identifiers are compared against.
    String anAppIdentifier = (String) theSubstationDefault.get("IDENTIFIER");
    JSONArray aResourceArray = getObjects((JSONArray) theSubstationDefault.get("RESOURCES"));
    JSONArray aResoureceTemplate = (JSONArray) theGPTemplateFile.get("RESOURCES");
    updateValues(anAppIdentifier, aResourceArray);
    Iterator<JSONObject> iterator = aResourceArray.iterator();
    while (iterator.hasNext()) {
      JSONObject aResource = iterator.next();
      createResourceInPB(aResource, theParentIndex);
      aResoureceTemplate.add(aResource);
    }
  }

  private void updateValues(String theAppIdentifier, JSONArray theResourceArray) {
    Iterator<JSONObject> iterator = theResourceArray.iterator();

    while (iterator.hasNext()) {
      JSONObject aResource = iterator.next();
      setValue(itsRootComponent, theAppIdentifier, aResource);
    }
  }

  /**
   * Values of enabled INPUT components that matched no resource, keyed by channel identifier; the
   * first value stored for an identifier is kept.
   */
  private Map<String, String> itsPIDValues = new HashMap<String, String>();

  public Map<String, String> getPIDValues() {
    return itsPIDValues;
  }

  /**
   * Null keys or values are ignored and existing entries are never overwritten, so a later
   * component with the same identifier is dropped.
   */
  private void addPIDValue(String theId, String theValue) {
    if (theId != null && theValue != null && !itsPIDValues.containsKey(theId)) {
      itsPIDValues.put(theId, theValue);
    }
  }

  /**
   * Visits every component below theRootComponent recursively. An INPUT whose channel identifier
   * equals the application identifier, a dot and the resource IDENTIFIER, such as Sub1.SP, writes
   * its value into the resource's VALUE; any other enabled INPUT is offered to itsPIDValues.
   * Because this runs once per resource, the same inputs are offered repeatedly, and only the
   * first value for each is kept.
   */
  private void setValue(RegulatorComponent theRootComponent, String theAppIdentifier, JSONObject aResource) {

    List<RegulatorComponent> aChildrenList = theRootComponent.getChildrenComponents();
    for (RegulatorComponent aRegulatorComponent : aChildrenList) {
      if (aRegulatorComponent.getComponent().equals("INPUT")) {
        String anIdentifier = (String) aResource.get("IDENTIFIER");
        String anId = aRegulatorComponent.getChannelIdentifier();
        if (anId != null && anId.equals(theAppIdentifier + "." + anIdentifier)) {
          aResource.put("VALUE", aRegulatorComponent.getValue());
        } else if (aRegulatorComponent.isEnabled()) {

          addPIDValue(anId, "" + aRegulatorComponent.getValue());
        }
      }
      setValue(aRegulatorComponent, theAppIdentifier, aResource);
    }
  }

  /**
   * CURVE components are created in the bank like resources. Every other component takes the
   * static counter's next number as its identifier, and its old identifier is mapped to that
   * number for connections; with the counter at 4, component c7 becomes 4 and the counter moves to
   * 5. Either way the entry is appended to the template.
   */
  private void parseComponents(JSONObject theSubstationDefault, JSONObject theGPTemplateFile, int theParentIndex) {

    JSONArray aComponentArray = getObjects((JSONArray) theSubstationDefault.get("COMPONENTS"));

    JSONArray aComponentTemplate = (JSONArray) theGPTemplateFile.get("COMPONENTS");
    Iterator<JSONObject> iterator = aComponentArray.iterator();

    while (iterator.hasNext()) {
      JSONObject aComponent = iterator.next();

      String anIndexString = (String) aComponent.get("IDENTIFIER");
      String aType = (String) aComponent.get("TYPE");

      if (aType.equals("CURVE")) {
        createResourceInPB(aComponent, theParentIndex);
      } else {
        itsComponentsIndexMap.put(anIndexString, "" + itsComponentIndex);
        aComponent.put("IDENTIFIER", "" + itsComponentIndex);
        itsComponentIndex++;
      }

      aComponentTemplate.add(aComponent);
    }
  }

  /**
   * Each connection is rewritten in place and appended; one whose ends cannot both be resolved
   * keeps its source identifiers.
   */
  private void parseConnections(JSONObject theSubstationDefault, JSONObject theGPTemplateFile, int theParentIndex) {
    JSONArray aConnectionArray = getObjects((JSONArray) theSubstationDefault.get("CONNECTIONS"));
    JSONArray aConnectioTemplate = (JSONArray) theGPTemplateFile.get("CONNECTIONS");
    Iterator<JSONObject> iterator = aConnectionArray.iterator();
    while (iterator.hasNext()) {
      JSONObject aConnection = iterator.next();
      changeIndex(aConnection);
      aConnectioTemplate.add(aConnection);
    }
  }

  /**
   * Replaces the part before the first colon of FROM and TO with the resolved identifiers and
   * keeps the rest: FROM 7:out, with component 7 numbered 15, becomes 15:out. Both ends must
   * resolve or neither is changed, and both strings must contain a colon.
   */
  private void changeIndex(JSONObject theConnection) {
    String aFromType = (String) theConnection.get("FROM_TYPE");
    String aToType = (String) theConnection.get("TO_TYPE");

    String aFromIdentifier = getIdentifier(aFromType, (String) theConnection.get("FROM"));
    String aToIdentifier = getIdentifier(aToType, (String) theConnection.get("TO"));

    if (aFromIdentifier != null && aToIdentifier != null) {
      String aFromString = (String) theConnection.get("FROM");
      String aToString = (String) theConnection.get("TO");

      String aFromIndexString = aFromString.substring(0, aFromString.indexOf(':'));
      String aToIndexString = aToString.substring(0, aToString.indexOf(':'));

      aFromString = aFromIdentifier + aFromString.substring(aFromIndexString.length());
      aToString = aToIdentifier + aToString.substring(aToIndexString.length());
      theConnection.put("FROM", aFromString);
      theConnection.put("TO", aToString);
    }
  }

  /**
   * Chooses the map by the end's type: resource types use the resource identifier map,
   * SUBAPPLICATION and SUBSCRIPTAPPLICATION the application map, and every other type the
   * component map. Only the text before the first colon is looked up, and null means it is not
   * mapped.
   */
  private String getIdentifier(String theType, String theConnectionString) {
    theConnectionString = theConnectionString.substring(0, theConnectionString.indexOf(':'));

    String anIdentifier = null;

    switch (theType) {
      case "ALARM" :
      case "CURVE" :
      case "CONSTANT" :
      case "CHANNEL" :
      case "PARAMETER" :
      case "INCHANNEL" :
      case "OUTCHANNEL" :
      case "TIMESCHEDULE" : {

        if (itsResourceIdentifierMap.get(theConnectionString) != null) {

          anIdentifier = (String) itsResourceIdentifierMap.get(theConnectionString);
        }

        break;
      }
      case "SUBAPPLICATION" :
      case "SUBSCRIPTAPPLICATION" : {

        if (itsAppIdentifierMap.get(theConnectionString) != null) {
          anIdentifier = (String) itsAppIdentifierMap.get(theConnectionString);
        }
        break;
      }
      default : {
        if (itsComponentsIndexMap.get(theConnectionString) != null) {
          anIdentifier = (String) itsComponentsIndexMap.get(theConnectionString);
        }
      }
    }
    return anIdentifier;
  }

  /**
   * Sends one NEW command per resource type and, through checkResult, records the bank's
   * identifier and index under the source IDENTIFIER. The JSON entry's IDENTIFIER is then replaced
   * by the bank's identifier. PB_FIELDS is appended verbatim to alarm, channel and schedule
   * commands, and adds nothing when absent. Unknown types send nothing and return null.
   */
  private JSONObject createResourceInPB(JSONObject theJSONResource, int theParentIndex) {
    String aName = WMultraBase.getResourceBundleString((String) theJSONResource.get("NAME"));
    String anIdentifierString = (String) theJSONResource.get("IDENTIFIER");
    String aType = (String) theJSONResource.get("TYPE");
    Number aValue = (Number) theJSONResource.get("VALUE");
    String aPBSettingsString = (String) theJSONResource.get("PB_FIELDS");
    if (aPBSettingsString == null) {
      aPBSettingsString = "";
    }

    String aShowResString = (String) theJSONResource.get("SHOWRES");

    JSONObject aJSONObject = null;
    StringBuilder aNewResource = new StringBuilder();
    switch (aType) {
      case "ALARM" : {

        // PARENT_CHN names a resource by its source identifier, so the parent channel has to be
        // created earlier in the same run for its index to be found. Afterwards PARENT_CHN is
        // rewritten to the parent's bank identifier.
        String aParentChnIdentifier = (String) theJSONResource.get("PARENT_CHN");

        String aParentChn = itsResourceIndexMap.get(aParentChnIdentifier);

        aNewResource.append("{NEW ALARM" + "{AppIndex=").append(theParentIndex).append(";ParentChn=")
            .append(aParentChn).append(";Name=\"").append(aName).append("\"").append(";").append(aPBSettingsString)
            .append("}}");
        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));
        theJSONResource.put("PARENT_CHN", itsResourceIdentifierMap.get(aParentChnIdentifier));
        break;
      }
      case "CONSTANT" : {
        // Constants are not sent to the bank. Mapping the identifier to itself lets connections to
        // them resolve unchanged, and the entry itself is returned.
        itsResourceIdentifierMap.put(anIdentifierString, anIdentifierString);
        aJSONObject = theJSONResource;
        break;
      }
      case "CURVE" : {
        // Labels and ranges are added only in pairs, so a MINX without a MAXX, or an XLABEL
        // without a YLABEL, is left out.
        aNewResource.append("{NEW CURVE{AppIndex=").append(theParentIndex);

        if (theJSONResource.containsKey("POINTS")) {
          aNewResource.append(";Points").append((String) theJSONResource.get("POINTS"));
        }
        if (theJSONResource.containsKey("XLABEL") && theJSONResource.containsKey("YLABEL")) {
          aNewResource.append(";XLabel=\"").append((String) theJSONResource.get("XLABEL")).append("\"");
          aNewResource.append(";YLabel=\"").append((String) theJSONResource.get("YLABEL")).append("\"");
        }
        if (theJSONResource.containsKey("MINX") && theJSONResource.containsKey("MAXX")) {
          aNewResource.append(";MinX=").append((String) theJSONResource.get("MINX"));
          aNewResource.append(";MaxX=").append((String) theJSONResource.get("MAXX"));
        }
        if (theJSONResource.containsKey("MINY") && theJSONResource.containsKey("MAXY")) {
          aNewResource.append(";MinY=").append((String) theJSONResource.get("MINY"));
          aNewResource.append(";MaxY=").append((String) theJSONResource.get("MAXY"));
        }

        aNewResource.append(";Name=\"").append(aName).append("\";");

        aNewResource.append("}}");
        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        // These keys are removed from the reply object, not from the JSON entry that is appended
        // to the template.
        aJSONObject.remove("POINTS");
        aJSONObject.remove("XLABEL");
        aJSONObject.remove("YLABEL");
        aJSONObject.remove("MINX");
        aJSONObject.remove("MAXX");
        aJSONObject.remove("MINY");
        aJSONObject.remove("MAXY");
        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));

        break;
      }
      case "CHANNEL" : {

        // Normal, parameter, input and output channels use the same NEW CHANNEL command and differ
        // only in the Type number; each then gets its display settings through editShowResDef.
        aNewResource.append("{NEW CHANNEL{AppIndex=").append(theParentIndex).append(";Name=\"").append(aName)
            .append("\";Type=").append(ParameterBankIO.ChannelType.CHANNEL_TYPE_NORMAL.getType()).append(";")
            .append(aPBSettingsString).append("}}");
        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));
        editShowResDef(aJSONObject, aShowResString);
        break;
      }
      case "PARAMETER" : {
        aNewResource.append("{NEW CHANNEL{AppIndex=").append(theParentIndex).append(";");
        aNewResource.append("Name=\"").append(aName).append("\";");
        aNewResource.append("Type=").append(ParameterBankIO.ChannelType.CHANNEL_TYPE_PARAMETER.getType()).append(";");
        // A PARAMETER starts with the VALUE that setValue copied from the GUI, when there is one.
        if (aValue != null) {
          aNewResource.append("Value=").append(aValue).append(";");
        }
        aNewResource.append(aPBSettingsString);

        aNewResource.append("}}");
        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));
        editShowResDef(aJSONObject, aShowResString);
        break;
      }
      case "INCHANNEL" : {

        aNewResource.append("{NEW CHANNEL{AppIndex=").append(theParentIndex).append(";Name=\"").append(aName)
            .append("\";Type=").append(ParameterBankIO.ChannelType.CHANNEL_TYPE_INPUT.getType()).append(";")
            .append(aPBSettingsString).append("}}");
        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));
        editShowResDef(aJSONObject, aShowResString);
        break;
      }

      case "OUTCHANNEL" : {

        aNewResource.append("{NEW CHANNEL{AppIndex=").append(theParentIndex).append(";Name=\"").append(aName)
            .append("\";Type=").append(ParameterBankIO.ChannelType.CHANNEL_TYPE_OUTPUT.getType()).append(";")
            .append(aPBSettingsString).append("}}");

        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));
        editShowResDef(aJSONObject, aShowResString);
        break;
      }

      case "TIMESCHEDULE" : {

        aNewResource.append("{NEW TIMESCHEDULE{AppIndex=").append(theParentIndex).append(";Name=\"").append(aName)
            .append("\";").append(aPBSettingsString).append("}}");

        String aResult = ParameterBankIO.INSTANCE.putData(aNewResource.toString());
        aJSONObject = checkResult(aResult, anIdentifierString);
        // Each rule text has ScheduleIndex replaced by the new schedule's numeric index and is
        // sent wrapped as a NEW SCHEDULERULE command; with index 4 the placeholder reads 4. The
        // loop runs only when the schedule was created, and the rule results are recorded under
        // the identifier plus Rule.
        JSONArray aScheduleruleArray = (JSONArray) theJSONResource.get("SCHEDULERULES");
        for (int i = 0; aJSONObject.get("i") != null && i < aScheduleruleArray.size(); i++) {
          String aRule = (String) aScheduleruleArray.get(i);
          Number anIndex = (Number) aJSONObject.get("i");
          aRule = aRule.replace("ScheduleIndex", anIndex.toString());
          StringBuilder aRuleResource = new StringBuilder();
          aRuleResource.append("{NEW SCHEDULERULE");
          aRuleResource.append(aRule);
          aRuleResource.append("}");
          aResult = ParameterBankIO.INSTANCE.putData(aRuleResource.toString());
          checkResult(aResult, anIdentifierString + "Rule");
        }
        aJSONObject.remove("SCHEDULERULES");

        theJSONResource.put("IDENTIFIER", aJSONObject.get("Identifier"));

        break;
      }
      default :
        break;
    }


    return aJSONObject;
  }

  /**
   * Sends a new channel's display settings, which need its numeric index. Nothing is sent when
   * there are none, or when the channel was not created and theCreated holds no index.
   */
  private void editShowResDef(JSONObject theCreated, String theShowResString) {
    if (theShowResString != null && theCreated.get("i") != null) {
      int aIndex = ((Number) theCreated.get("i")).intValue();
      ParameterBankIO.INSTANCE.putData("{EDIT SHOWRESDEF(CHANNEL(" + aIndex + ")){" + theShowResString + "}}");
    }
  }

  /**
   * On success, parses the reply and records the created object's identifier and numeric index
   * under the source identifier, overwriting any earlier entry. On failure, reports the error and
   * returns an empty object, so callers read null for i and Identifier.
   */
  private JSONObject checkResult(String theResult, String theIdentifierString) {
    JSONObject aJSONObject = new JSONObject();
    if (JSONObjectParser.INSTANCE.isNoError(theResult)) {
      JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(theResult);
      aJSONObject = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJSONResult);
      Number anIndex = (Number) aJSONObject.get("i");
      String anIdentifier = (String) aJSONObject.get("Identifier");
      itsResourceIdentifierMap.put(theIdentifierString, anIdentifier);
      itsResourceIndexMap.put(theIdentifierString, "" + anIndex.intValue());
    } else {
      TextController.INSTANCE.addInfoText(
          "Error creating resource! (" + theIdentifierString + ")" + JSONObjectParser.INSTANCE.getLatestError(),
          TextController.StatusType.ERROR);
    }
    return aJSONObject;
  }

  private PIDController itsPIDController = null;

  /**
   * Creates the application in the bank and writes its name, bank identifier and size into the
   * template. Parent index 1 makes it the main application whatever its TYPE. theName overrides
   * NAME unless it is null or empty. WIDTH and HEIGHT must be present as whole numbers.
   */
  private JSONObject createAppInPB(JSONObject theGPTemplateFile, JSONObject theApplicationFile, int theParentIndex,
      String thePath, String theName) {

    String aType = (String) theApplicationFile.get("TYPE");

    if (theParentIndex == 1) { // Main application
      aType = "MAINAPPLICATION";
      theGPTemplateFile.put("TYPE", "MAINAPPLICATION");
    }

    String aName;
    if (theName == null || theName.equals("")) {
      aName = (String) theApplicationFile.get("NAME");
    } else {
      aName = theName;
    }
    String anIdentifierString = (String) theApplicationFile.get("IDENTIFIER");
    Long aWidth = (Long) theApplicationFile.get("WIDTH");
    Long aHeight = (Long) theApplicationFile.get("HEIGHT");

    String aResult = ParameterBankIO.INSTANCE.createNewApplication(aName, theParentIndex, ApplicationNode.getType(aType));
    JSONObject aJSONResult = JSONObjectParser.INSTANCE.parseJSONString(aResult);
    JSONObject aJSONObject = JSONObjectParser.INSTANCE.getJSONObjectFromResult(aJSONResult);
    int anAppIndex = ((Number) aJSONObject.get("i")).intValue();
    String anIdentifier = (String) aJSONObject.get("Identifier");

    // PID applications get a PID controller and the default PID script
    if (aType.equals("PIDAPPLICATION")) {
      itsPIDController = new PIDController();
      // The PID script is saved in a folder named after the new identifier under thePath. The
      // template is relabelled SUBSCRIPTAPPLICATION, so createGPFiles does not save it as a graph.
      String aScript = FileLoader.INSTANCE.loadFile("defaultFiles/" + "script/pid.ups");
      ParameterBankIO.INSTANCE.saveScript(aScript, thePath + "/" + anIdentifier + "/", anAppIndex);
      theGPTemplateFile.put("TYPE", "SUBSCRIPTAPPLICATION");

      IOController.INSTANCE.parseScript(ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT, anAppIndex, aName);
    }
    // Recorded under the source IDENTIFIER, so connections to sub-applications and summary pages
    // can find this application.
    itsAppIdentifierMap.put(anIdentifierString, anIdentifier);
    itsAppIndexMap.put(anIdentifierString, anAppIndex);
    theGPTemplateFile.put("NAME", aName);
    theGPTemplateFile.put("IDENTIFIER", anIdentifier);
    theGPTemplateFile.put("WIDTH", aWidth.intValue());
    theGPTemplateFile.put("HEIGHT", aHeight.intValue());

    return aJSONObject;
  }

  private void addToTemplate(JSONArray theObjectArray, JSONArray theTemplateResourceArray) {
    if (theObjectArray != null) {
      Iterator anObjectIterator = theObjectArray.iterator();
      while (anObjectIterator.hasNext()) {
        JSONObject aCondition = (JSONObject) anObjectIterator.next();
        theTemplateResourceArray.add(aCondition);
      }
    }
  }

  /**
   * Flattens conditional groups into a new array. A group whose COND holds against the component
   * tree contributes its OBJECTS and, recursively, the groups in its CONNECTIONS; a failing group
   * contributes its ELSE_OBJECTS. Example: group A (true, OBJECTS a, b) and group B (false,
   * ELSE_OBJECTS d) give a, b, d. A null array gives an empty one.
   */
  private JSONArray getObjects(JSONArray theResourceArray) {
    JSONArray aTmpArray = new JSONArray();
    if (theResourceArray != null) {
      Iterator aResourceIterator = theResourceArray.iterator();
      while (aResourceIterator.hasNext()) {
        JSONObject ajSONObject = (JSONObject) aResourceIterator.next();
        JSONArray aConditionArray = (JSONArray) ajSONObject.get("COND");
        if (ConditionCheck.INSTANCE.checkConditions(itsRootComponent, aConditionArray)) {
          if (ajSONObject.get("OBJECTS") != null) {
            aTmpArray.addAll((JSONArray) ajSONObject.get("OBJECTS"));
          }

          aTmpArray.addAll(getObjects((JSONArray) ajSONObject.get("CONNECTIONS")));
        } else {
          if (ajSONObject.get("ELSE_OBJECTS") != null) {
            aTmpArray.addAll((JSONArray) ajSONObject.get("ELSE_OBJECTS"));
          }
        }
      }
    }
    return aTmpArray;
  }
}
