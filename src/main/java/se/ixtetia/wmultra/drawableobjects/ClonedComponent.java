/*
 * Represents a component cloned from a node, whose code statements are rewritten for that node's
 * index. The first call to update stores copies of the pre- and post-statements and the OUT
 * expressions. Every call then rebuilds the live statements from those copies, suffixing each node
 * variable and each "Buff" with the node index. setSymbol picks the square, triangle or circle
 * image set. The remaining setters forward text, colour, icon and offsets to the base class. New
 * inputs take the connection type of the first input, and outputs are never added.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import se.ixtetia.wmultra.component.image.circle.CircleGhostImage;
import se.ixtetia.wmultra.component.image.circle.CircleHandleImage;
import se.ixtetia.wmultra.component.image.circle.CircleImage;
import se.ixtetia.wmultra.component.image.circle.CircleInvalidImage;
import se.ixtetia.wmultra.component.image.circle.CircleSelectedImage;
import se.ixtetia.wmultra.component.image.square.SquareGhostImage;
import se.ixtetia.wmultra.component.image.square.SquareHandleImage;
import se.ixtetia.wmultra.component.image.square.SquareImage;
import se.ixtetia.wmultra.component.image.square.SquareInvalidImage;
import se.ixtetia.wmultra.component.image.square.SquareSelectedImage;
import se.ixtetia.wmultra.component.image.triangle.TriangleGhostImage;
import se.ixtetia.wmultra.component.image.triangle.TriangleImage;
import se.ixtetia.wmultra.component.image.triangle.TriangleInvalidImage;
import se.ixtetia.wmultra.component.image.triangle.TriangleSelectedImage;
import se.ixtetia.wmultra.util.Constants;

public class ClonedComponent extends IOObject {

    /**
     * SQUARE has no case of its own in setSymbol; the default branch handles it.
     */
    public enum Symbol {
        SQUARE,
        TRIANGLE,
        CIRCLE
    }

    private String itsOperator = "";
    /**
     * Null until setSymbol is called.
     */
    private Symbol itsSymbol = null;
    private boolean hasTmpVariables = false;

    /**
     * Sets no images; they are installed by setSymbol.
     */
    public ClonedComponent() {
    }

    @Override
    public void setupMenu(MouseEvent theEvent) {
        // After the base setup, SETTINGS is hidden and DELETE is shown.
        super.setupMenu(theEvent);

        itsMenu.setItemMenuVisible("SETTINGS", false);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void addInput() {
        // Requires at least one existing input, whose type the new point copies. The name counts
        // on from the current size, so with IN1 and IN2 present the new point is IN3; every added
        // input sits at offset (37,0).
        ConnectionPoint aFirstCP = getInputPoint(0);
        IOConnection.ConnectionType aConnectionType = aFirstCP.getIOConnection().getType();
        
        addInput(new ConnectionPoint(this, 
                new Input("IN" + (itsInputPoints.size() + 1), aConnectionType, false),
                37, 0),
                true);
    }

    @Override
    public void addOutput() {
        // Outputs are never added to a cloned component.
    }    
    
    /**
     * Set once update has made its backup. The copies are never refreshed afterwards, so later
     * changes to the live statements are replaced on the next update.
     */
    private boolean hasCopies = false;
    /**
     * These copies are the source for every rewrite, so the index suffix is applied once and does
     * not compound. Rewriting the live text again with index 2 would turn Buff2 into Buff22.
     */
    private String itsPrestatementCopy;
    private String itsMultiPrestatementCopy;
    private String itsPoststatementCopy;
    private String itsMultiPoststatementCopy;
    private Map<String, String> itsExpressionsCopy;

    /**
     * Rewrites the statements and expressions with the node's index appended to its variables.
     */
    @Override
    public void update() {
        // The backup happens before any rewrite. The expression map goes into a new HashMap, so
        // later puts into itsExpressions leave the backup unchanged.
        if (!hasCopies) {
            //backup expressions
            itsPrestatementCopy = itsPrestatement;
            itsMultiPrestatementCopy = itsMultiPrestatement;
            itsExpressionsCopy = new HashMap<>(itsExpressions);
            itsPoststatementCopy = itsPoststatement;
            itsMultiPoststatementCopy = itsMultiPoststatement;
            hasCopies = true;
        }
        //replace expressions        
        itsPrestatement = updateStatement(itsPrestatementCopy);
        itsMultiPrestatement = updateStatement(itsMultiPrestatementCopy);
        // Keys are taken to be OUT1 to OUTn, where n is the size of the copy. For a key absent
        // from the copy, get returns null, and updateStatement passes that null through unchanged.
        for (int i = 1; i <= itsExpressionsCopy.size(); i++) {                
            itsExpressions.put("OUT"+i, updateStatement(itsExpressionsCopy.get("OUT"+i)));
        }
        itsPoststatement = updateStatement(itsPoststatementCopy);
        itsMultiPoststatement = updateStatement(itsMultiPoststatementCopy);
    }

    /**
     * Each node variable is matched as a whole word through the \b boundaries: for variable a and
     * index 2, "a + ab" becomes "a2 + ab". Buff is replaced as a plain substring wherever it
     * occurs. A null statement is returned as null.
     */
    private String updateStatement(String theStatement) {
        if (theStatement != null) {
            List<String> aVarList = itsNode.getVars();
            for (String aVar : aVarList) {
                theStatement = theStatement.replaceAll("\\b" + aVar + "\\b", aVar + itsNode.getIndex());
            }
            theStatement = theStatement.replace("Buff", "Buff" + itsNode.getIndex());            
        }
        return theStatement;
    }
    
    public Symbol getSymbol() {
        return itsSymbol;
    }

    public void setSymbol(Symbol theSymbol) {
        // isMulti is read at call time, so it must already be set for handle images to be chosen.
        // TRIANGLE leaves the stretched states untouched. A null symbol throws in the switch.
        itsSymbol = theSymbol;
        switch (itsSymbol) {            
            case TRIANGLE:
                setImage(Image_Type.DEFAULT, new TriangleImage());
                setImage(Image_Type.SELECTED, new TriangleSelectedImage());
                setImage(Image_Type.INVALID, new TriangleInvalidImage());
                setImage(Image_Type.GHOST, new TriangleGhostImage());
                break;
            case CIRCLE:
                setImage(Image_Type.DEFAULT, new CircleImage());
                // A circle stretches into a square, so the stretched states use square images.
                setImage(Image_Type.DEFAULT_STRECHED, new SquareImage());
                if (isMulti()) {
                    setImage(Image_Type.SELECTED, new CircleHandleImage());
                    setImage(Image_Type.SELECTED_STRECHED, new SquareHandleImage());
                } else {
                    setImage(Image_Type.SELECTED, new CircleSelectedImage());
                    setImage(Image_Type.SELECTED_STRECHED, new SquareSelectedImage());
                }
                setImage(Image_Type.INVALID, new CircleInvalidImage());
                setImage(Image_Type.INVALID_STRECHED, new SquareInvalidImage());
                setImage(Image_Type.GHOST, new CircleGhostImage());
                setImage(Image_Type.GHOST_STRECHED, new SquareGhostImage());
                break;
            default: // Square            
                setImage(Image_Type.DEFAULT, new SquareImage());
                setImage(Image_Type.DEFAULT_STRECHED, new SquareImage());
                if (isMulti()) {
                    setImage(Image_Type.SELECTED, new SquareHandleImage());
                    setImage(Image_Type.SELECTED_STRECHED, new SquareHandleImage());
                } else {
                    setImage(Image_Type.SELECTED, new SquareSelectedImage());
                    setImage(Image_Type.SELECTED_STRECHED, new SquareSelectedImage());
                }
                setImage(Image_Type.INVALID, new SquareInvalidImage());
                setImage(Image_Type.INVALID_STRECHED, new SquareInvalidImage());
                setImage(Image_Type.GHOST, new SquareGhostImage());
                setImage(Image_Type.GHOST_STRECHED, new SquareGhostImage());
                break;
        }
    }

    /**
     * This and the following setters rename base-class setters without adding logic.
     */
    public void setIconYOffset(int theIconYOffset) {
        setYIconOffset(theIconYOffset);
    }

    public void setSymbolColor(Constants.WMultraColor theColor) {
        // Colours the default, selected and ghost states and their stretched forms; the INVALID
        // images keep their own colour.
        setImageColor(Image_Type.DEFAULT, theColor.getColor());
        setImageColor(Image_Type.DEFAULT_STRECHED, theColor.getColor());
        setImageColor(Image_Type.SELECTED, theColor.getColor());
        setImageColor(Image_Type.SELECTED_STRECHED, theColor.getColor());
        setImageColor(Image_Type.GHOST, theColor.getColor());
        setImageColor(Image_Type.GHOST_STRECHED, theColor.getColor());
    }

    public void setSymbolText(String theText) {
        // Only the default and selected states, plain and stretched, receive the text.
        setTextToImage(Image_Type.DEFAULT, theText);
        setTextToImage(Image_Type.DEFAULT_STRECHED, theText);
        setTextToImage(Image_Type.SELECTED, theText);
        setTextToImage(Image_Type.SELECTED_STRECHED, theText);
    }

    public void setSymbolTextSize(int theTextSize) {
        setFontSize(theTextSize);
    }

    public void setSymbolTextXOffset(int theTextXOffset) {
        setTextXOffset(theTextXOffset);
    }

    public void setSymbolTextYOffset(int theTextYOffset) {
        setTextYOffset(theTextYOffset);
    }

    public void setSymbolIcon(BufferedImage theSymbolImage) {
        setSymbolImage(theSymbolImage);
    }

    public String getOperator() {
        return itsOperator;
    }

    public void setOperator(String theOperator) {
        itsOperator = theOperator;
    }

    @Override
    public String toString() {
        // Needs the parent node to be set before the object is printed or listed.
        return getParentNode().getName();
    }
}
