/*
 * Draws an application component in the graph editor and keeps its input and output channels,
 * their connection points and the text expressions built from them in step. The constructor picks
 * an image set from the type string, and update() later pulls name, run status and script status
 * from the ApplicationNode and refreshes every channel label. addInput/addOutput and
 * removeInput/removeOutput, keyed by channel index, pair a ConnectionData entry with a
 * ConnectionPoint, then resize the box and re-stack the points. OUT1 carries one assignment per
 * input plus a CALL statement, each output exposes identifier.channel, and prepareExpression
 * splices in what connected upstream objects produce.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.component.image.AbstractImage;
import se.ixtetia.wmultra.component.image.SelectedImage;
import se.ixtetia.wmultra.component.image.application.ApplicationGhostImage;
import se.ixtetia.wmultra.component.image.application.ApplicationImage;
import se.ixtetia.wmultra.component.image.application.ApplicationInvalidImage;
import se.ixtetia.wmultra.component.image.application.ApplicationSelectedImage;
import se.ixtetia.wmultra.component.image.application.GridImage;
import se.ixtetia.wmultra.component.image.application.RootImage;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.util.IconLoader;

/**
 *
 * This class is used both as a root object as sub application nodes. 
 *
 * 
 */
public class Application extends IOObject  {

    /**
     * Input channels in the order they were added; position j gives the IN(j+1) name used in the
     * generated statements, and each entry holds the ConnectionPoint drawn for it.
     */
    private List<ConnectionData> itsInputData;
    /**
     * Output channels in insertion order; position i gives the OUT(i+1) key under which
     * createExpression stores that channel's expression.
     */
    private List<ConnectionData> itsOutputData;
    /**
     * Type string given at construction; only changeApplicationHeight reads it, while the other
     * type checks go through itsNode.getType().
     */
    private String itsType;

    public Application(String theType) {
        itsInputData = new ArrayList<>();
        itsOutputData = new ArrayList<>();
        this.itsPointStartPosition = 20;
        itsType = theType;

        // The root shares one RootImage across its default, selected and open states and gets no
        // ghost or invalid image; the two script types get no OPEN image, and every other type
        // opens into a GridImage.
        switch (theType) {
            case "ROOTAPPLICATION":
                RootImage aRootImage = new RootImage();
                setImage(Image_Type.DEFAULT, aRootImage);
                setImage(Image_Type.SELECTED, aRootImage);
                setImage(Image_Type.OPEN, aRootImage);
                break;

            case "SCRIPTAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                setImage(Image_Type.DEFAULT, new ApplicationImage(theType));
                setImage(Image_Type.SELECTED, new ApplicationSelectedImage(theType));
                setImage(Image_Type.GHOST, new ApplicationGhostImage(theType));
                setImage(Image_Type.INVALID, new ApplicationInvalidImage(theType));
                setSymbolImage(IconLoader.loadBufferedImage("components/ScriptApplication.png"));
                break;
            default:
                setImage(Image_Type.DEFAULT, new ApplicationImage(theType));
                setImage(Image_Type.SELECTED, new ApplicationSelectedImage(theType));
                setImage(Image_Type.OPEN, new GridImage());
                setImage(Image_Type.GHOST, new ApplicationGhostImage(theType));
                setImage(Image_Type.INVALID, new ApplicationInvalidImage(theType));
        }
        // Every type, root included, gets a 240 by 100 selection background with no offset;
        // changeApplicationHeight later stretches its height along with the other images.
        SelectedImage aSelectedImage = new SelectedImage();
        aSelectedImage.setWidth(240);
        aSelectedImage.setHeight(100);
        aSelectedImage.setDeltaXPos(0);
        aSelectedImage.setDeltaYPos(0);
        
        setImage(Image_Type.SELECTED_BACKGROUND, aSelectedImage);
    }

    @Override
    public final void update() {         
        // itsNode must be an ApplicationNode here, since both status reads cast to it.
        setTextToImages(itsNode.getName());
        setRunStatus(((ApplicationNode) itsNode).getRunStatus());
        setScriptStatus(((ApplicationNode) itsNode).getScriptStatus());
        // Pushes each channel's stored name onto its connection point, so renames made by
        // updateConnectionData become visible.
        for (ConnectionData anInput : itsInputData) {
            anInput.update();
        }
        for (ConnectionData anOutput : itsOutputData) {
            anOutput.update();
        }
        // Rebuilds the per-output statements so they match the current input list.
        createInExpression();
    }

    public final String getInput(int theInputPos) {
        // Looks up by list position, not by channel index; a position outside 0 to size-1 makes
        // List.get throw IndexOutOfBoundsException.
        ConnectionData aCD = itsInputData.get(theInputPos);
        if (aCD != null) {
            return aCD.getIdentifier();
        }
        return null;
    }
    
    public final ConnectionPoint getInputByChannelIndex(int theChannelIndex) {
        // Linear search by channel index; the first match wins, and null means no input has that
        // index.
        for(ConnectionData anInputData : itsInputData) {
            if (anInputData.getIndex() == theChannelIndex) {
                return anInputData.getConnectionPoint();
            }
        }
        return null;
    }

    public final String getOutput(int theOutputPos) {
        ConnectionData aCD = itsOutputData.get(theOutputPos);
        if (aCD != null) {
            return aCD.getIdentifier();
        }
        return null;
    }
    
    public final ConnectionPoint getOutputByChannelIndex(int theChannelIndex) {
        // Same search as for inputs, over the output list.
        for(ConnectionData anOutputData : itsOutputData) {
            if( anOutputData.getIndex() == theChannelIndex) {
                return anOutputData.getConnectionPoint();
            }
        }
        return null;
    }

    public final boolean removeInput(int theChannelIndex) {
        boolean isHeightChanged = false;
        ConnectionData aCD = null;
        // Finds the entry by channel index, detaches its point through the inherited removeInput
        // overload and resizes before the entry leaves the list; an unknown index changes nothing
        // but still rebuilds the statements.
        for (int i = 0; i < itsInputData.size(); i++) {
            ConnectionData aCandidate = itsInputData.get(i);
            if (aCandidate.getIndex() == theChannelIndex) {
                aCD = aCandidate;
                removeInput(aCD.getConnectionPoint());
                isHeightChanged = adjustApplicationHeight();
                break;
            }
        }
        if (aCD != null) {
            itsInputData.remove(aCD);
        }
        // Regenerating after removal renumbers the remaining inputs, so a statement that said IN3
        // says IN2 once an earlier input is gone.
        createInExpression();

        return isHeightChanged;
    }

    public final boolean addInput(int theIndex, String theIdentifier, String theName) {
        boolean isHeightChanged = false;
        ConnectionData aCD = new ConnectionData(theIndex, theIdentifier, theName);
        // ConnectionData equality compares identifiers only, so an identifier already in the input
        // list just renames the matching entries and returns false; no new point is created.
        if (itsInputData.contains(aCD)) {
            updateConnectionData(aCD);
        } else {
            itsInputData.add(aCD);

            // The point is named IN plus the new list size, so the first input is IN1; it sits
            // just left of the box at getDeltaXPos() - 3, with its label left-aligned 3 pixels to
            // the right.
            ConnectionPoint aConnectionPoint = new ConnectionPoint(this, 
                    new Input("IN" + (itsInputData.size()),
                            IOConnection.ConnectionType.ANALOG, false),
                    getDeltaXPos() - 3, 37);
            aConnectionPoint.setChannelIndex(theIndex);
            aConnectionPoint.setChannelIdentifier(theIdentifier);
            aConnectionPoint.setTextToImages(theName);
            aConnectionPoint.setTextAlignment(AbstractImage.TEXT_ALIGN.LEFT);
            aConnectionPoint.setTextXOffset(3);
            aConnectionPoint.setTextYOffset(2);
            aCD.setConnectionPoint(aConnectionPoint);
            addInput(aConnectionPoint, true);
            // Height and stacking are redone after the point is attached so the new point is
            // counted.
            isHeightChanged = adjustApplicationHeight();
            createInExpression();            
        }
        return isHeightChanged;
    }

    /**
     * Resizes first and then re-stacks both sides, returning whether the height actually changed
     * so callers can react.
     */
    private boolean adjustApplicationHeight() {
        boolean isHeightChanged = changeApplicationHeight();
        recalculateIOPointPosition(itsInputPoints);
        recalculateIOPointPosition(itsOutputPoints);
        return isHeightChanged;
    }

    @Override
    public final void addInput() { }    
    
    public final boolean removeOutput(int theChannelIndex) {
        boolean isHeightChanged = false;
        ConnectionData aCD = null;
        // Same lookup as removeInput, over the output list; the statements are not rebuilt in this
        // method.
        for (int i = 0; i < itsOutputData.size(); i++) {
            ConnectionData aCandidate = itsOutputData.get(i);
            if (aCandidate.getIndex() == theChannelIndex) {
                aCD = aCandidate;
                removeOutput(aCD.getConnectionPoint());
                isHeightChanged = adjustApplicationHeight();
                break;
            }
        }
        if (aCD != null) {
            itsOutputData.remove(aCD);
        }
        return isHeightChanged;
    }

    public final boolean addOutput(int theIndex, String theIdentifier, String theName) {
        boolean isHeightChanged = false;
        ConnectionData aCD = new ConnectionData(theIndex, theIdentifier, theName);
        // An identifier already in the output list is renamed and the output expressions are
        // rewritten.
        if (itsOutputData.contains(aCD)) {
            updateConnectionData(aCD);
            createExpression();
        } else {

            itsOutputData.add(aCD);
            // Named OUT plus the new list size and placed at the right edge, getWidth(DEFAULT) +
            // getDeltaXPos() - 3, with its label right-aligned 8 pixels to the left.
            ConnectionPoint aConnectionPoint = new ConnectionPoint(this, 
                    new Output("OUT" + itsOutputData.size(),
                            IOConnection.ConnectionType.ANALOG, false),
                    getWidth(Image_Type.DEFAULT) + getDeltaXPos() - 3, 37);
            aConnectionPoint.setChannelIndex(theIndex);
            aConnectionPoint.setChannelIdentifier(theIdentifier);
            aConnectionPoint.setTextToImages(theName);
            aConnectionPoint.setTextAlignment(AbstractImage.TEXT_ALIGN.RIGHT);
            aConnectionPoint.setTextXOffset(-8);
            aConnectionPoint.setTextYOffset(2);            
            aCD.setConnectionPoint(aConnectionPoint);
            addOutput(aConnectionPoint, true);
            isHeightChanged = adjustApplicationHeight();
            // Rebuilding both sides keeps the OUT keys of the in-expressions and of the output
            // expressions in line with the new output count.
            createInExpression();
            createExpression();
        }
        return isHeightChanged;
    }

    @Override
    public void addOutput() {
    }

    @Override
    public void recalculateAllIOPointPositions() {
        // After re-stacking, the parent ApplicationNode reattaches its resource objects;
        // getParentNode must return an ApplicationNode or the cast fails.
        recalculateIOPointPosition(itsInputPoints);
        recalculateIOPointPosition(itsOutputPoints);
        ((ApplicationNode) getParentNode()).reAttachAllResourceObjects();
    }

    @Override
    protected void recalculateIOPointPosition(List<ConnectionPoint> theIOPoints) {
        // The first point decides the side: outputs start at y 57 and inputs at 47, each next
        // point 20 lower, so three inputs land at 47, 67 and 87. Every point needs DEFAULT,
        // SELECTED and INVALID images because all three are shifted, and an empty list is left
        // untouched.
        if (theIOPoints.size() > 0) {
            int aYPos;
            if (theIOPoints.get(0).isOutput()) {
                aYPos = 57;
                sortIOPoints(theIOPoints, "OUTCHANNEL");
            } else {
                aYPos = 47;
                sortIOPoints(theIOPoints, "INCHANNEL");
            }
            
            for (DrawableObject aDrawableObject : theIOPoints) {
                (aDrawableObject.getImage(Image_Type.DEFAULT)).setDeltaYPos(aYPos);
                (aDrawableObject.getImage(Image_Type.SELECTED)).setDeltaYPos(aYPos);
                (aDrawableObject.getImage(Image_Type.INVALID)).setDeltaYPos(aYPos);
                aYPos += 20;
            }
        }
    }

    private void sortIOPoints(List<ConnectionPoint> theIOPoints, String theType) {
        // Script types keep their points in insertion order. Otherwise, because Collections.sort
        // is stable, sorting by Y and then by X leaves points ordered by X, with the Y order
        // breaking ties; both comparators are inner instances created from the first point.
        if (!this.itsNode.getType().equals("SCRIPTAPPLICATION") && !this.itsNode.getType().equals("SUBSCRIPTAPPLICATION")) {
            Collections.sort(theIOPoints, (theIOPoints.get(0)).new ConnectionPointYPosComparator(theType));
            Collections.sort(theIOPoints, (theIOPoints.get(0)).new ConnectionPointXPosComparator(theType));
        }
    }

    private boolean isEven(int theNumber) {
        return (theNumber) / 10 % 2 == 0;
    }

    private boolean changeApplicationHeight() {

        // The taller side decides the size: 5 inputs and 3 outputs give 5 connections, so 5 * 20 +
        // 20 + 10 = 130 pixels.
        int aNewNumOfOutputs = itsOutputPoints.size();
        int aNewNumOfInputs = itsInputPoints.size();
        int aNewNumOfConnections = aNewNumOfOutputs;
        
        if (aNewNumOfInputs > aNewNumOfOutputs) {
            aNewNumOfConnections = aNewNumOfInputs;
        }
        if (!this.itsType.equals("ROOTAPPLICATION")) {

            int aNewHeight = aNewNumOfConnections * 20 + 20 + 10;
            // With fewer than four connections, or an unchanged value, nothing is resized and
            // false comes back; the root application is never resized.
            if (aNewNumOfConnections >= 4 && aNewHeight != getHeight(Image_Type.DEFAULT)) {
                setHeight(Image_Type.DEFAULT, aNewHeight);
                setHeight(Image_Type.SELECTED, aNewHeight);
                setHeight(Image_Type.SELECTED_BACKGROUND, aNewHeight);
                setHeight(Image_Type.GHOST, aNewHeight);
                setHeight(Image_Type.INVALID, aNewHeight);
                return true;
            }
        }
        return false;
    }
    
    public void prepareExpression() {
        // Starts from the OUT1 in-expression, i.e. the input assignments plus the CALL statement,
        // and rewrites it input by input; hidden points are skipped and keep their IN names.
        itsNewInExpression = getInExpression("OUT1");
        for (ConnectionPoint anInputPoint : itsInputPoints) {
            if (!anInputPoint.isVisibleInGraph()) continue;
            IOObject aFromIOObject = getFromComponent(anInputPoint);
            String aInputConnectionName = anInputPoint.getIOConnection().getConnectionName();
            String aOutputConnectionName = getFromCPName(anInputPoint);
            if (aFromIOObject == null) {
                // Nothing connected: drop the statement that uses this input
                int _index = itsNewInExpression.indexOf(aInputConnectionName);
                // Cuts from the semicolon before the name's first occurrence to the one after it:
                // in "A.x<-IN1;A.y<-IN2;CALL(A);" an unconnected IN2 leaves "A.x<-IN1;CALL(A);".
                // For IN1 no earlier semicolon exists, so lastIndexOf gives -1, the increment
                // makes it 0 and the cut starts at the beginning. A name not found, or found at
                // position 0, is left as is.
                if (_index > 0) {
                    int lastSemiIndex = itsNewInExpression.indexOf(";", _index);
                    int firstSemiIndex = itsNewInExpression.lastIndexOf(";", lastSemiIndex -1);
                    firstSemiIndex++;
                    itsNewInExpression = itsNewInExpression.substring(0, firstSemiIndex) + 
                            itsNewInExpression.substring(lastSemiIndex+1);
                }
            } else {       
                // Word boundaries keep IN1 from matching inside IN10, and quoteReplacement makes $
                // and \ in the upstream text literal. When the upstream object is an Application,
                // its getExpression also flags it as used, so its own collectExpression then
                // returns an empty string.
                itsNewInExpression = itsNewInExpression.replaceAll("\\b" + aInputConnectionName + "\\b", 
                    Matcher.quoteReplacement(aFromIOObject.getExpression(aOutputConnectionName)));
            }
        }
        // The rewritten text replaces the OUT1 in-expression and is also passed on as the new
        // prestatement.
        setInExpression("OUT1", itsNewInExpression);
        setNewPrestatement(itsNewInExpression);
    }    

    private void createExpression() {
        // Output i is stored under OUT(i+1) as node identifier, dot, channel identifier; node A
        // with a channel temp gives "A.temp" for OUT1.
        for (int i = 0; i < itsOutputData.size(); i++) {
            String anOutput = "OUT" + (i + 1);
            setExpression(anOutput, itsNode.getIdentifier() + "." + 
                    itsOutputData.get(i).getIdentifier());
        }
    }
    
    @Override
    public String collectExpression() {
        // Once another object has fetched an expression from this one through getExpression, this
        // returns nothing, so the text is not collected a second time.
        if (isExpressionUsed()) return "";
        return super.collectExpression();    
    }  

    private void createInExpression() {
        // OUT1 gets the full statement list; the loop sets OUT1 again and gives OUT2 to OUTn empty
        // strings, so with no outputs only OUT1 is set.
        setInExpression(0);
        for (int i = 0; i < itsOutputData.size(); i++) {
            setInExpression(i);
        }
    }

    @Override
    public String getExpression(String theOutput) {
        String anExpression = itsExpressions.get(theOutput);
        // A missing key yields an empty string; in either case the object is flagged as used,
        // which empties collectExpression.
        if (anExpression == null) {
            anExpression = "";
        }
        setExpressionAsUsed(true);
        return anExpression;
    }

    private void setInExpression(int thePos) {
        String aIdentifier = itsNode.getIdentifier();
        StringBuilder anExpression = new StringBuilder();
        for (int j = 0; j < itsInputData.size(); j++) {
            ConnectionData aConnectionData = itsInputData.get(j);
            // For node A with input channels x and y this builds "A.x<-IN1;A.y<-IN2;CALL(A);"; the
            // CALL always comes last and is present even with no inputs, giving "CALL(A);".
            anExpression.append(aIdentifier).append(".").append(aConnectionData.getIdentifier()).append("<-IN").append(j + 1).append(";");
        }
        anExpression.append("CALL(").append(aIdentifier).append(");");
        // Only position 0 keeps the text; every later output gets an empty in-expression.
        if (thePos > 0) {
            anExpression = new StringBuilder();
        }
        setInExpression("OUT" + (thePos + 1), anExpression.toString());
    }

    @Override
    public void setupMenu(MouseEvent e) {
        // The superclass menu is set first; the branches below replace it or toggle items on it
        // depending on the node type.
        super.setupMenu(e);

        switch (itsNode.getType()) {
            case "ROOTAPPLICATION":
                itsMenu = MenuController.INSTANCE.getMenu("ROOTMENU");
                break;
            case "MAINAPPLICATION":
            case "SUBAPPLICATION":
                // Main and sub applications pick a menu by image state; in any state other than
                // SELECTED or OPEN, itsMenu stays as the superclass left it.
                switch(itsCurrentImageType)
                {
                    case SELECTED:
                        itsMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
                        itsMenu.setItemMenuVisible("SETTINGS", true);
                        itsMenu.setItemMenuVisible("TEMPLATE", true);
                        itsMenu.setItemMenuVisible("ALARM", false);
                        itsMenu.setItemMenuVisible("DELETE", false);
                        break;
                    case OPEN:
                        itsMenu = MenuController.INSTANCE.getMenu("APPLICATIONMENU");
                        break;
                }
                break;

            case "SCRIPTAPPLICATION":
            case "SUBSCRIPTAPPLICATION":
                // Script types keep the superclass menu and only change item visibility on it.
                itsMenu.setItemMenuVisible("SETTINGS", true);
                itsMenu.setItemMenuVisible("TEMPLATE", true);
                itsMenu.setItemMenuVisible("DELETE", false);
                break;
        }
    }

    private void setRunStatus(ApplicationNode.RUN_STATUS theRunStatus) {
        // Run status is shown only for MAINAPPLICATION and SCRIPTAPPLICATION; the casts require
        // all three images to be ApplicationImage instances.
        if (this.itsNode.getType().equals("MAINAPPLICATION") || this.itsNode.getType().equals("SCRIPTAPPLICATION")) {
            ((ApplicationImage) getImage(Image_Type.DEFAULT)).setRunStatus(theRunStatus);
            ((ApplicationImage) getImage(Image_Type.SELECTED)).setRunStatus(theRunStatus);
            ((ApplicationImage) getImage(Image_Type.GHOST)).setRunStatus(theRunStatus);
        }
    }

    private void setScriptStatus(ApplicationNode.SCRIPT_STATUS theScriptStatus) {
        // Script status covers the main, script and both sub types.
        if (this.itsNode.getType().equals("MAINAPPLICATION") || this.itsNode.getType().equals("SCRIPTAPPLICATION") || 
            this.itsNode.getType().equals("SUBAPPLICATION") || this.itsNode.getType().equals("SUBSCRIPTAPPLICATION")) {
            ((ApplicationImage) getImage(Image_Type.DEFAULT)).setScriptStatus(theScriptStatus);
            ((ApplicationImage) getImage(Image_Type.SELECTED)).setScriptStatus(theScriptStatus);
            ((ApplicationImage) getImage(Image_Type.GHOST)).setScriptStatus(theScriptStatus);
        }
    }
    
    private void setModified(boolean isModified) {
        if (this.itsNode.getType().equals("MAINAPPLICATION") || this.itsNode.getType().equals("SCRIPTAPPLICATION") ||
            this.itsNode.getType().equals("SUBAPPLICATION") || this.itsNode.getType().equals("SUBAPPLICATION")) {
            ((ApplicationImage) getImage(Image_Type.DEFAULT)).setModified(isModified);
            ((ApplicationImage) getImage(Image_Type.SELECTED)).setModified(isModified);
            ((ApplicationImage) getImage(Image_Type.GHOST)).setModified(isModified);
        }
    }    

    /**
     * Inputs are searched before outputs, so when an input and an output share a channel index the
     * input's point is returned; null if neither list has it.
     */
    public ConnectionPoint getConnectionPos(int theChannelIndex) {

        for (int i = 0; i < itsInputData.size(); i++) {
            ConnectionData aCD = itsInputData.get(i);
            if (aCD.getIndex() == theChannelIndex) {

                return aCD.getConnectionPoint();
            }
        }
        for (int i = 0; i < itsOutputData.size(); i++) {
            ConnectionData aCD = itsOutputData.get(i);
            if (aCD.getIndex() == theChannelIndex) {

                return aCD.getConnectionPoint();
            }
        }
        return null;
    }

    private void updateConnectionData(ConnectionData aCD) {
        // Every entry in either list with the same identifier takes the new name; the label itself
        // changes on the next update().
        for (ConnectionData anInput : itsInputData) {
            if (anInput.equals(aCD)) {
                anInput.setName(aCD.itsName);
            }
        }
        for (ConnectionData anOutput : itsOutputData) {
            if (anOutput.equals(aCD)) {
                anOutput.setName(aCD.itsName);
            }
        }
    }
    
    /**
     * One channel of the application: its channel index, identifier, display name and the
     * connection point drawn for it.
     */
    private static class ConnectionData {
        
        private int itsIndex;
        private String itsIdentifier;
        private String itsName;
        private ConnectionPoint itsConnectionPoint;

        public ConnectionData(int theIndex, String theIdentifier, String theName) {
            itsIndex = theIndex;
            itsIdentifier = theIdentifier;
            itsName = theName;
        }

        public int getIndex() {
            return itsIndex;
        }

        public String getIdentifier() {
            return itsIdentifier;
        }

        public void setName(String theName) {
            itsName = theName;
        }

        public String getName() {
            return itsName;
        }
        
        public ConnectionPoint getConnectionPoint() {
            return itsConnectionPoint;
        }
        
        public void setConnectionPoint(ConnectionPoint theConnectionPoint) {
            itsConnectionPoint = theConnectionPoint;
        }
        
        /**
         * Copies the current name onto the point's images, and does nothing until a point has been
         * assigned.
         */
        public void update() {
            if (itsConnectionPoint != null) {
                itsConnectionPoint.setTextToImages(itsName);
            }
        }

        @Override
        public boolean equals(Object theCD) {
            if (theCD == null) {
                return false;
            }
            if (!(theCD instanceof ConnectionData)) {
                return false;
            }

            ConnectionData aCD = (ConnectionData) theCD;

            // Identity is the identifier alone, with index and name ignored, which is what lets
            // addInput and addOutput detect a re-added channel.
            return this.itsIdentifier.equals(aCD.itsIdentifier);
        }

        @Override
        public int hashCode() {
            int hash = 5;
            hash = 53 * hash + Objects.hashCode(this.itsIdentifier);
            hash = 53 * hash + Objects.hashCode(this.itsName);
            return hash;
        }
        
        
    }
}
