/*
 * Reads the component catalogue from a JSON file and turns its entries into menu items, tree nodes
 * and drawable components. The constructor loads the catalogue once into a field and registers a
 * menu entry for each catalogue entry, under a path built from its class.
 * getClonedNodeByIdentifier and getClonedComponent later search the same COMPONENTS array by key.
 * The first builds a node with its localized name, hint, parameter, buffer and variables; the
 * second builds a component with its statement text, expressions, symbol and connection points.
 * Localized texts are looked up by the current locale, with English as the fallback, and "Buff" in
 * catalogue text gets the node's index appended so several instances of one component stay apart.
 */
package se.ixtetia.wmultra.parser;

import java.awt.Dimension;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ImageIcon;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.drawableobjects.ClonedComponent;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.Curve;
import se.ixtetia.wmultra.drawableobjects.Formula;
import se.ixtetia.wmultra.drawableobjects.IOConnection;
import se.ixtetia.wmultra.drawableobjects.Input;
import se.ixtetia.wmultra.drawableobjects.LimitAverage;
import se.ixtetia.wmultra.drawableobjects.MAFilter;
import se.ixtetia.wmultra.drawableobjects.Median;
import se.ixtetia.wmultra.drawableobjects.Output;
import se.ixtetia.wmultra.drawableobjects.ShiftReg;
import se.ixtetia.wmultra.menu.ItemMenu;
import se.ixtetia.wmultra.menu.ItemMenuAction;
import se.ixtetia.wmultra.nodes.ClonedNode;
import se.ixtetia.wmultra.nodes.CurveNode;
import se.ixtetia.wmultra.nodes.FormulaNode;
import se.ixtetia.wmultra.nodes.MAFilterNode;
import se.ixtetia.wmultra.nodes.MedianNode;
import se.ixtetia.wmultra.nodes.ShiftRegNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.Constants;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.JsonLoader;

public class ComponentParser implements BaseParser{

    /**
     * Global logger; here it only reports parse failures of a component's PARAMETER text.
     */
    private static final Logger LOGGER = Logger.getLogger("global");
    /**
     * One parser instance is shared by every ComponentParser, since it is static; it turns the
     * PARAMETER string of a component into a JSON object.
     */
    private static JSONParser itsParser = new JSONParser();

    /**
     * Root of the component catalogue, filled once by the constructor and read by every lookup;
     * each lookup expects it to hold a "COMPONENTS" array of component objects.
     */
    private JSONObject itsJSONComponents = null;
    
    /**
     * Loads the catalogue and then registers the menu entries; the load has to come first because
     * addComponentsToMenu reads the loaded object.
     */
    public ComponentParser() {
        itsJSONComponents = JsonLoader.INSTANCE.loadJsonFile("defaultFiles/" + "komponenter.js");
        addComponentsToMenu();
    }

    /**
     * Builds the key for localized texts from the application locale. Language alone gives e.g.
     * "sv", language and country give "sv_SE", and an empty locale gives "". A country without a
     * language yields a key starting with "_".
     */
    private String getCurrentLocale() {
        String aCurrentLocale = "";
        if (!WMultraBase.itsLocale.getLanguage().equals("")) {
            aCurrentLocale = WMultraBase.itsLocale.getLanguage();
        }
        if (!WMultraBase.itsLocale.getCountry().equals("")) {
            aCurrentLocale = aCurrentLocale + "_" + WMultraBase.itsLocale.getCountry();
        }
        return aCurrentLocale;
    }

    /**
     * For each component, the menu path is "APPLICATIONMENU_" plus its CLASS, and the action id
     * appends "_" plus its KEY. For example, CLASS "FILTER" and KEY "MEDIAN" give path
     * "APPLICATIONMENU_FILTER" and id "APPLICATIONMENU_FILTER_MEDIAN". Components with the same
     * CLASS share one menu path.
     */
    private void addComponentsToMenu() {
        JSONObject aComponent;
        JSONArray aComponentArray = (JSONArray) itsJSONComponents.get("COMPONENTS");

        Iterator<JSONObject> iterator = aComponentArray.iterator();
        
        while (iterator.hasNext()) {
            aComponent = iterator.next();   
            String aClass = (String) aComponent.get("CLASS");
            String aKey = (String) aComponent.get("KEY");
            String aName = getText("NAME", aComponent);
            String aSymbol = (String) aComponent.get("SYMBOL");
            String aSymbolColor = (String) aComponent.get("SYMBOL_COLOR");
            
            // Symbol and colour pairs without an icon file give "", which is passed to the loader
            // as is.
            ImageIcon anIcon = IconLoader.loadImageIcon(getIconName(aSymbol, aSymbolColor));
            String aMenuPath = "APPLICATIONMENU" + "_" + aClass;
            // Create the main menu item
            ItemMenuAction aPopupAction = new ItemMenuAction(aName, aMenuPath + "_" + aKey, anIcon, null, null);
            ItemMenu aComponentMenu = new ItemMenu(aKey, aPopupAction,
                    new Dimension(170, 20), Constants.WMultraColor.WHITE, Constants.WMultraColor.BLACK, Constants.WMultraColor.BLUE_1);
            // The enabled state is read once here, so entries are active only if the user had
            // CONFIG access when the parser was built.
            aComponentMenu.setEnabled(WMultraBase.itsUserAccess == WMultraBase.UserAccessType.CONFIG);
            MenuController.INSTANCE.addItemMenu(aMenuPath, aComponentMenu);
        }
    }

    /**
     * Maps a symbol and colour pair to an icon file name; e.g. "TRIANGLE" with "GREEN_1" gives
     * "triangle_green.png". Any other pair, such as "CIRCLE" with "YELLOW_1", falls through to "".
     * Both arguments must be non-null in the branches reached, because a switch on a null string
     * throws NullPointerException.
     */
    private String getIconName(String theSymbol, String theSymbolColor) {
        
        switch(theSymbol){
            case "SQUARE":
                switch(theSymbolColor){
                    case "YELLOW_1":
                        return "square_yellow.png";
                    case "GREEN_1":
                        return "square_green.png";
                    case "GRAY_1":
                        return "square_gray.png";
                }
                break;
                
            case "TRIANGLE":
                switch(theSymbolColor){
                    case "YELLOW_1":
                        return "triangle_yellow.png";
                    case "GREEN_1":
                        return "triangle_green.png";
                    case "GRAY_1":
                        return "triangle_gray.png";
                }
                break;
            
            case "CIRCLE":
                switch(theSymbolColor){
                    case "GRAY_1":
                        return "circle_gray.png";
                }
                break;
        }

        return "";
    }

    /**
     * Returns the first non-null value stored under theKey across the array's objects, or null
     * when none has it. For [{"en":"Curve"},{"sv":"Kurva"}] and key "sv", it skips the first
     * object and returns "Kurva". theArray must not be null.
     */
    private Object getValue(JSONArray theArray, String theKey) {
        JSONObject aComponent;
        Iterator<JSONObject> iterator = theArray.iterator();
        while (iterator.hasNext()) {
            aComponent = iterator.next();
            Object aValue = aComponent.get(theKey);
            if (aValue != null) {
                return aValue;
            }
        }
        return null;
    }

    /**
     * Builds the tree node for the component whose KEY equals theNodeType. The loop does not stop
     * at a match, so with duplicate keys the last one wins, and null is returned if none matches.
     * Both arguments must be non-null, since equals is called on them.
     */
    public TreeObjectNode getClonedNodeByIdentifier(String theNodeType, String theIdentifier) {
        JSONObject aComponent;
        TreeObjectNode aNode = null;
        JSONArray aComponentArray = (JSONArray) itsJSONComponents.get("COMPONENTS");

        Iterator<JSONObject> iterator = aComponentArray.iterator();
        
        while (iterator.hasNext()) {
            aComponent = iterator.next();
            String aKey = (String) aComponent.get("KEY");
            
            if (theNodeType.equals(aKey)) {
                
                // Types without a dedicated node class, including CONDITIONALAVERAGE, get a plain
                // ClonedNode, whereas getClonedComponent gives that key its own LimitAverage
                // component.
                switch (theNodeType) {
                    case "CURVE":
                        aNode = new CurveNode(theNodeType);
                        break;

                    case "FORMULA":
                        aNode = new FormulaNode(theNodeType);
                        break;

                    case "SHIFTREG":
                        aNode = new ShiftRegNode(theNodeType);
                        break;
                        
                    case "MAFILTER":
                        aNode = new MAFilterNode(theNodeType);
                        break;
                        
                    case "MEDIAN":
                        aNode = new MedianNode(theNodeType);
                        break;
                        
                    default:
                        aNode = new ClonedNode(theNodeType);
                        break;
                }
                // An empty identifier leaves whatever identifier the node constructor set.
                if (!theIdentifier.equals("")) {
                    aNode.setIdentifier(theIdentifier);
                }

                String aName = getText("NAME", aComponent);
                aNode.setName(aName);

                String aHint = getText("HINT", aComponent);
                aNode.setHint(aHint);

                JSONObject aJSONObject;
                // PARAMETER is held as JSON text inside the catalogue and parsed here. On a
                // ParseException the error is logged, the node gets no parameter and building
                // continues.
                String aParameter = (String) aComponent.get("PARAMETER");
                if (aParameter != null) {
                    try {
                        aJSONObject = (JSONObject) itsParser.parse(aParameter);
                        aNode.setParameter(aJSONObject);
                    } catch (ParseException ex) {
                        LOGGER.log(Level.SEVERE, null, ex);
                    }
                }
                String aBuffer = (String) aComponent.get("BUFFER");
                if (aBuffer != null) {
                    // Every "Buff" gets the node's index appended, so with index 3 "Buff[0]"
                    // becomes "Buff3[0]".
                    aNode.setBuffer(aBuffer.replace("Buff", "Buff" + aNode.getIndex()));
                }

                // VAR entries are added in catalogue order; a missing VAR array adds none.
                JSONArray anArray = (JSONArray) aComponent.get("VAR");
                if (anArray != null) {
                    Iterator<String> aVarIterator = anArray.iterator();
                    while (aVarIterator.hasNext()) {
                        aNode.addVar(aVarIterator.next());
                    }
                }
            }
        }

        return aNode;
    }

    /**
     * Builds the drawable component for a tree node from the catalogue entry whose KEY matches the
     * part of the node type after its first underscore. "CLONED_CURVE" gives "CURVE" and "A_B_C"
     * gives "B_C"; a type without "_" is used whole, because indexOf returns -1. Returns null when
     * nothing matches.
     */
    public ClonedComponent getClonedComponent(TreeObjectNode theTreeObjectNode) {

        JSONObject aComponent;

        String aType = theTreeObjectNode.getType();
        String anObjectType = aType.substring(aType.indexOf("_") + 1);

        ClonedComponent aClonedComponent = null;

        JSONArray aComponentArray = (JSONArray) itsJSONComponents.get("COMPONENTS");

        Iterator<JSONObject> iterator = aComponentArray.iterator();

        while (iterator.hasNext()) {
            aComponent = iterator.next();

            String aClass = (String) aComponent.get("CLASS");
            String aKey = (String) aComponent.get("KEY");

            if (anObjectType.equals(aKey)) {

                if ("CURVE".equals(anObjectType)) {
                    aClonedComponent = new Curve();
                } else if ("FORMULA".equals(anObjectType)) {
                    aClonedComponent = new Formula();
                } else if ("SHIFTREG".equals(anObjectType)) {
                    aClonedComponent = new ShiftReg();
                } else if ("MAFILTER".equals(anObjectType)) {
                    aClonedComponent = new MAFilter();
                } else if ("MEDIAN".equals(anObjectType)) {
                    aClonedComponent = new Median();
                } else if ("CONDITIONALAVERAGE".equals(anObjectType)) {
                    aClonedComponent = new LimitAverage();
                } else {
                    aClonedComponent = new ClonedComponent();
                }

                // Each statement text below is normalised the same way: one leading newline and
                // all trailing tabs are dropped, then "Buff" gets the node index appended.
                String aPrestatement = (String) aComponent.get("PRESTATEMENT");
                if (aPrestatement != null) {
                    aPrestatement = removeLeadingEnter(aPrestatement);
                    aPrestatement = removeTrailingTabs(aPrestatement);
                    aPrestatement = aPrestatement.replace("Buff", "Buff" + theTreeObjectNode.getIndex());
                    aClonedComponent.setPrestatement(aPrestatement);
                }

                String aMultiPrestatement = (String) aComponent.get("MULTIPRESTATEMENT");
                if (aMultiPrestatement != null) {
                    aMultiPrestatement = removeLeadingEnter(aMultiPrestatement);
                    aMultiPrestatement = removeTrailingTabs(aMultiPrestatement);
                    aMultiPrestatement = aMultiPrestatement.replace("Buff", "Buff" + theTreeObjectNode.getIndex());
                    aClonedComponent.setMultiPrestatement(aMultiPrestatement);
                    // Either a MULTIPRESTATEMENT or a MULTIEXPRESSION marks the component as
                    // multi.
                    aClonedComponent.setMulti(true);
                }

                // The component iterator is reused for the inner lists, so the search ends after the first match
                JSONObject anOutput;
                // EXPRESSIONS must be present, since its iterator is taken without a null check.
                // Unlike the statements, each expression only gets the Buff suffix and is not
                // trimmed; it is stored under its "output" name.
                JSONArray aExpressionArray = (JSONArray) aComponent.get("EXPRESSIONS");
                String anExpressionOutput;
                String anExpression;
                for (iterator = aExpressionArray.iterator(); iterator.hasNext();) {
                    anOutput = iterator.next();
                    anExpressionOutput = (String) anOutput.get("output");
                    anExpression = (String) anOutput.get("expression");
                    anExpression = anExpression.replace("Buff","Buff" + theTreeObjectNode.getIndex());
                    aClonedComponent.addExpression(anExpressionOutput, anExpression);
                }

                String aMultiExpression = (String) aComponent.get("MULTIEXPRESSION");
                if (aMultiExpression != null) {
                    aMultiExpression = removeLeadingEnter(aMultiExpression);
                    aMultiExpression = removeTrailingTabs(aMultiExpression);
                    aMultiExpression = aMultiExpression.replace("Buff","Buff" + theTreeObjectNode.getIndex());
                    aClonedComponent.setMultiExpression(aMultiExpression);
                    aClonedComponent.setMulti(true);
                }

                String aPoststatement = (String) aComponent.get("POSTSTATEMENT");
                if (aPoststatement != null) {
                    aPoststatement = removeLeadingEnter(aPoststatement);
                    aPoststatement = removeTrailingTabs(aPoststatement);
                    aPoststatement = aPoststatement.replace("Buff", "Buff" + theTreeObjectNode.getIndex());
                    aClonedComponent.setPoststatement(aPoststatement);
                }

                // valueOf throws IllegalArgumentException when SYMBOL or SYMBOL_COLOR names no
                // constant of its enum, and NullPointerException when the key is missing.
                aClonedComponent.setSymbol(ClonedComponent.Symbol.valueOf((String) aComponent.get("SYMBOL")));
                aClonedComponent.setSymbolColor(Constants.WMultraColor.valueOf((String) aComponent.get("SYMBOL_COLOR")));

                aClonedComponent.setSymbolText((String) aComponent.get("SYMBOL_TEXT"));
                Number aNumber;
                // This and the two offsets below are applied only when present, so absent keys
                // leave the component's own defaults.
                aNumber = (Number) aComponent.get("SYMBOL_TEXT_SIZE");
                if (aNumber != null) {
                    aClonedComponent.setSymbolTextSize(aNumber.intValue());
                }
                aNumber = (Number) aComponent.get("SYMBOL_TEXT_X_OFFSET");
                if (aNumber != null) {
                    aClonedComponent.setSymbolTextXOffset(aNumber.intValue());
                }
                aNumber = (Number) aComponent.get("SYMBOL_TEXT_Y_OFFSET");
                if (aNumber != null) {
                    aClonedComponent.setSymbolTextYOffset(aNumber.intValue());
                }

                // Icons are read from the "components/" folder; any exception while loading is
                // swallowed and the component is left without an icon.
                String aSymbolIcon = (String) aComponent.get("SYMBOL_ICON");
                if (aSymbolIcon != null) {
                    try {
                        aClonedComponent.setSymbolIcon(IconLoader.loadBufferedImage("components/" + aSymbolIcon));
                    } catch (Exception e) {
                    }
                }

                aNumber = (Number) aComponent.get("SYMBOL_ICON_Y_OFFSET");
                if (aNumber != null) {
                    aClonedComponent.setIconYOffset(aNumber.intValue());
                }

                // Input parameters
                JSONObject anInput;
                String anInputName;
                String aInputLabel;
                IOConnection.ConnectionType anInputType;
                Number aTextXOffset;
                Number aTextYOffset;
                Input aConnection;
                // INPUTS and OUTPUTS must both be present, and each type string must name an
                // IOConnection.ConnectionType constant. Missing text offsets reach the Input as
                // null.
                for (iterator = ((JSONArray) aComponent.get("INPUTS")).iterator(); iterator.hasNext();) {
                    anInput = iterator.next();
                    anInputName = (String) anInput.get("name");
                    anInputType = IOConnection.ConnectionType.valueOf((String) anInput.get("type"));
                    aInputLabel = (String) anInput.get("text");
                    aTextXOffset = (Number) anInput.get("text_x_offset");
                    aTextYOffset = (Number) anInput.get("text_y_offset");
                    
                    aConnection = new Input(anInputName, anInputType, aInputLabel, 8, aTextXOffset, aTextYOffset, false);
                    aClonedComponent.addInput(new ConnectionPoint(aClonedComponent, aConnection, 37, 0), true);
                }
                
                // Output parameters
                Output anOutputConnection;
                // Outputs are built like inputs and reuse the same locals, but their connection
                // points get 77 instead of 37 as the offset argument.
                for (iterator = ((JSONArray) aComponent.get("OUTPUTS")).iterator(); iterator.hasNext();) {
                    anOutput = iterator.next();
                    anInputName = (String) anOutput.get("name");
                    anInputType = IOConnection.ConnectionType.valueOf((String) anOutput.get("type"));
                    aInputLabel = (String) anOutput.get("text");
                    aTextXOffset = (Number) anOutput.get("text_x_offset");
                    aTextYOffset = (Number) anOutput.get("text_y_offset");

                    anOutputConnection = new Output(anInputName, anInputType, aInputLabel, 8, aTextXOffset, aTextYOffset, false);
                    aClonedComponent.addOutput(new ConnectionPoint(aClonedComponent, anOutputConnection, 77, 0), true);
                }
            }
        }

        return aClonedComponent;
    }

    /**
     * Drops only one leading "\n": "\n\nx" becomes "\nx", and a leading "\r\n" is kept.
     */
    private String removeLeadingEnter(String theString) {
        if (theString.startsWith("\n")) {
            return theString.substring(1);
        }
        return theString;
    }

    /**
     * Strips every trailing tab but nothing else, so "a;\n\t\t" becomes "a;\n" while "a;\t " is
     * unchanged.
     */
    private String removeTrailingTabs(String theString) {
        while (theString.endsWith("\t")) {
            theString = theString.substring(0, theString.length() - 1);
        }
        return theString;
    }

    /**
     * Drops one trailing semicolon: "x;;" becomes "x;".
     */
    private String removeSemicolon(String theRow) {
        if (theRow.endsWith(";")) {
            return theRow.substring(0, (theRow.length() - 1));
        }
        return theRow;
    }

    /**
     * Looks up the text for the exact locale key, then falls back to "en". There is no step down
     * to the language alone, so with locale "sv_SE" an entry keyed "sv" is skipped and the English
     * text is used. Returns null when neither key exists. The key array must be present, since
     * getValue iterates it directly.
     */
    private String getText(String theKey, JSONObject aComponent) {
        JSONArray aNameArray = (JSONArray) aComponent.get(theKey);
        String aName = (String) getValue(aNameArray, getCurrentLocale());
        if (aName == null){
            aName = (String) getValue(aNameArray, "en");
        }
        return aName;
    }
}
