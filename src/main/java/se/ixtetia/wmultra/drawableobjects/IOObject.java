/*
 * An abstract diagram component that owns ordered lists of input and output connection points and
 * keeps them in step with its own body. Moves, selection, default state, saving and restoring, hit
 * tests and drawing are all passed on to those points. It builds text by walking upstream: each
 * input's first connection line leads to the component feeding it, whose expression replaces the
 * input's name in this object's template. getExpression fills the pending pre- and post-statement
 * fields, and getPrestatement and getPoststatement gather and then clear them, so getExpression
 * has to run first. Multi objects grow or shrink by one input per 20-pixel drag step.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IxtetiaMath;

/**
 * Subclasses supply addInput() and addOutput(), which create the actual points; the helper
 * overloads below only colour, place and register them.
 */
public abstract class IOObject extends DrawableObject{
	protected JSONParser itsParser = null;
	
	/**
	 * List order matters: index positions become the 1-based numbers returned by the index
	 * lookups, and in the expression code the inputs at index 2 and later are treated as extra
	 * multi inputs.
	 */
	protected List<ConnectionPoint> itsInputPoints = new ArrayList<ConnectionPoint>();
	protected List<ConnectionPoint> itsOutputPoints = new ArrayList<ConnectionPoint>();
	
	/**
	 * Keyed by output name, but this class only ever reads the "OUT1" entry.
	 */
	protected Map<String, String> itsInExpressions = new HashMap<String, String>();
	/**
	 * Templates keyed by output connection name; getExpression replaces whole-word input
	 * connection names in them with upstream expressions.
	 */
	protected Map<String, String> itsExpressions = new HashMap<String, String>();
	
	/**
	 * Vertical offset from the top of the default image below which points are spread out by
	 * recalculateIOPointPosition.
	 */
	protected int itsPointStartPosition = 0;
	protected String itsPrestatement = "";
	protected String itsMultiPrestatement = "";
	/**
	 * Template for each input from index 2 on: "INx" becomes that input's upstream expression and
	 * "OUT1" becomes the expression built so far.
	 */
	protected String itsMultiExpression = "";
	protected String itsPoststatement = "";
	protected String itsMultiPoststatement = "";
	
	/**
	 * Boxed so that setMulti may store null, which isMulti reports as false.
	 */
	private Boolean isMulti = false;		
	/**
	 * Set by collectExpression when this object is an Application with at least one connected,
	 * visible input.
	 */
	private boolean isExpressionUsed = false;

	public IOObject(){
		itsParser = new JSONParser();
	}
	
	public void setMulti(Boolean theIsMulti){
		isMulti = theIsMulti;
	}
	
	public boolean isMulti(){
		if(isMulti == null){
			return false;
		} else{
			return isMulti;
		}
	}
	
	/**
	 * Same effect as setExpression: an existing template for that output is replaced.
	 */
	public void addExpression(String theExpressionOutputName, String theExpression){
		itsExpressions.put(theExpressionOutputName, theExpression);
	}
		
	public void setInExpression(String theExpressionInputName, String theExpression){
		itsInExpressions.put(theExpressionInputName, theExpression);
	}
	
	public void setExpression(String theExpressionOutputName, String theExpression){
		itsExpressions.put(theExpressionOutputName, theExpression);
	}
	
	/**
	 * Reads the "name" of the first object in the array stored under theResource; a missing key or
	 * an empty array throws instead of returning null.
	 */
	protected String getName(String theResource, JSONObject aResponse) {
		JSONArray aComponentArray= (JSONArray) aResponse.get(theResource);
		JSONObject anAppObject= (JSONObject)aComponentArray.get(0);
		return (String) anAppObject.get("name");
	}
	
	/**
	 * The menu is fetched once and then reused; the four items are hidden again on every call.
	 */
	public void setupMenu(MouseEvent e){
		if(itsMenu == null){
			itsMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
		}
		itsMenu.setItemMenuVisible("SETTINGS", false);
		itsMenu.setItemMenuVisible("TEMPLATE", false);
		itsMenu.setItemMenuVisible("ALARM", false);
		itsMenu.setItemMenuVisible("DELETE", false);
	}	
		
	/**
	 * Each point gets the same arguments as the body so it keeps its offset from it.
	 */
	public void move(int theXPos, int theYPos){
		super.move(theXPos, theYPos);
		for(DrawableObject anObject: itsInputPoints){
			anObject.move(theXPos, theYPos);
		}		
		for(DrawableObject anObject: itsOutputPoints){
			anObject.move(theXPos, theYPos);
		}	
	}
	
	public void setPos(int theXPos, int theYPos){
		super.setPos(theXPos, theYPos);
		for(DrawableObject anObject: itsInputPoints){
			anObject.setPos(theXPos, theYPos);
		}		
		for(DrawableObject anObject: itsOutputPoints){
			anObject.setPos(theXPos, theYPos);
		}
	}
	
	public void setDeltaPos(int theDeltaXPos, int theDeltaYPos){
		super.setDeltaPos(theDeltaXPos, theDeltaYPos);
		for(DrawableObject anObject: itsInputPoints){
			anObject.setDeltaPos(theDeltaXPos, theDeltaYPos);
		}		
		for(DrawableObject anObject: itsOutputPoints){
			anObject.setDeltaPos(theDeltaXPos, theDeltaYPos);
		}
	}
	
	public void moveDeltaPos(int theDeltaX, int theDeltaY){
		super.moveDeltaPos(theDeltaX, theDeltaY);
		for(DrawableObject anObject: itsInputPoints){
			anObject.moveDeltaPos(theDeltaX, theDeltaY);
		}		
		for(DrawableObject anObject: itsOutputPoints){
			anObject.moveDeltaPos(theDeltaX, theDeltaY);
		}
	}
	
	/**
	 * Also selects every line attached to any point, so the wires are highlighted together with
	 * the object.
	 */
	public void setSelected(){
		super.setSelected();
		for(ConnectionPoint anObject: itsInputPoints){
			List<ConnectionLine> aCLList = anObject.getConnectionLines();
			for(ConnectionLine aConnectionLine:aCLList){
				aConnectionLine.setSelected();
			}
		}
		for(ConnectionPoint anObject: itsOutputPoints){
			List<ConnectionLine> aCLList = anObject.getConnectionLines();
			for(ConnectionLine aConnectionLine:aCLList){
				aConnectionLine.setSelected();
			}
		}
	}
	
	/**
	 * Follows the first output point's line to the point at its far end, then to that point's
	 * owner and the owner's tree node.
	 */
	public TreeObjectNode getConnectedNode(){
		if(isConnected()){
			return getOutputPoint(0).getConnectionLine().getToConnectionPoint().getConnectionParent().getParentNode();
		} else{
			return null;
		}
	}
		
	/**
	 * False when there is no output point or the first one has no line.
	 */
	protected boolean isConnected(){	
		ConnectionPoint aCP = getOutputPoint(0);
		if(aCP != null){
			return (getOutputPoint(0).getConnectionLine() != null);
		}
		return false;
	}
	
	/**
	 * Assumes isConnected() is true; without an output point or a line this chain dereferences
	 * null.
	 */
	public ConnectionPoint getOtherConnectedConnectionPoint(){
		return getOutputPoint(0).getConnectionLine().getToConnectionPoint();
	}
	
	public ConnectionPoint getConnectedConnectionPoint(){
		return getOutputPoint(0);
	}
	
	/**
	 * Only acts when an output point exists: the body is shifted by (40, 20) and given height 40,
	 * and the output point is shifted by (77, 37) and shown in the graph again.
	 */
	public void detach(){
		ConnectionPoint aCP = getOutputPoint(0);
		if(aCP != null){
			setAttached(false);
			this.setDeltaPos(40, 20);
			setHeight(40);
			aCP.setDeltaPos(77,37);
			aCP.setVisibleInGraph(true);
		}
	}
	
	/**
	 * Points are tested before the body, so a click on a point that overlaps the body returns what
	 * the point reports, not the body.
	 */
	public DrawableObject getClickedObject(int x, int y) {
		DrawableObject anObject = null;
		for (DrawableObject anInput : itsInputPoints) {
			anObject = anInput.getClickedObject(x, y);
			if (anObject != null) {
				return anObject;
			}
		}
		for (DrawableObject anInput : itsOutputPoints) {
			anObject = anInput.getClickedObject(x, y);
			if (anObject != null) {
				return anObject;
			}
		}

		return super.getClickedObject(x, y);
	}
	
	public void setDefault(){
		super.setDefault();
		for(DrawableObject anObject: itsInputPoints){
			anObject.setDefault();
		}		
		for(DrawableObject anObject: itsOutputPoints){
			anObject.setDefault();
		}		
	}
	
	/**
	 * Only the upper bound is checked, so a negative index reaches List.get and throws.
	 */
	public ConnectionPoint getInputPoint(int theInputPoint){
		if(theInputPoint < itsInputPoints.size()){
			return itsInputPoints.get(theInputPoint);
		}
		else{
			return null;
		}
	}

	/**
	 * Returns a 1-based position, and also returns 1 when the point is not found, so "first" and
	 * "absent" give the same answer.
	 */
	public int getInputPointIndex(DrawableObject theInputPoint){
		for (int i = 0; i < itsInputPoints.size(); i++) {
			if(itsInputPoints.get(i).equals(theInputPoint)){
				return i + 1;
			}
		}
		return 1;
	}
	
	/**
	 * 1-based position of the first input whose channel identifier matches; 0 means no match.
	 */
	public int getInputPointNumber(String theChannelIdentifier){
		for (int i = 0; i < itsInputPoints.size(); i++) {
			if(itsInputPoints.get(i).getChannelIdentifier().equals(theChannelIdentifier)){
				return i+1;
			}
		}
		return 0;
	}
	
	/**
	 * Returns 0 when the point is not an input of this object.
	 */
	public int getInputPointChannelIndex(DrawableObject theInputPoint){
		for (int i = 0; i < itsInputPoints.size(); i++) {
			if(itsInputPoints.get(i).equals(theInputPoint)){
				return itsInputPoints.get(i).getChannelIndex();
			}
		}
		return 0;
	}
	
	public String getInputPointChannelIdentifier(DrawableObject theInputPoint){
		for (int i = 0; i < itsInputPoints.size(); i++) {
			if(itsInputPoints.get(i).equals(theInputPoint)){
				return itsInputPoints.get(i).getChannelIdentifier();
			}
		}
		return "";
	}
		
	/**
	 * Returns the live list, so changes made by callers change this object's inputs.
	 */
	public List<ConnectionPoint> getInputPoints(){
		return itsInputPoints;
	}
	
	public ConnectionPoint getOutputPoint(int theOutputPoint){
		if(theOutputPoint < itsOutputPoints.size()){
			return itsOutputPoints.get(theOutputPoint);
		}
		else{
			return null;
		}
	}
	
	public int getOutputPointIndex(DrawableObject theOutputPoint){
		for (int i = 0; i < itsOutputPoints.size(); i++) {
			if(itsOutputPoints.get(i).equals(theOutputPoint)){
				return i + 1;
			}
		}
		return 1;
	}
	
	public int getOutputPointNumber(String theChannelIdentifier){
		for (int i = 0; i < itsOutputPoints.size(); i++) {
			if(itsOutputPoints.get(i).getChannelIdentifier().equals(theChannelIdentifier)){
				return i+1;
			}
		}
		return 0;
	}
	
	public int getOutputPointChannelIndex(DrawableObject theOutputPoint){
		for (int i = 0; i < itsOutputPoints.size(); i++) {
			if(itsOutputPoints.get(i).equals(theOutputPoint)){
				return itsOutputPoints.get(i).getChannelIndex();
			}
		}
		return 0;
	}
	
	public String getOutputPointChannelIdentifier(DrawableObject theOutputPoint){
		for (int i = 0; i < itsOutputPoints.size(); i++) {
			if(itsOutputPoints.get(i).equals(theOutputPoint)){
				return itsOutputPoints.get(i).getChannelIdentifier();
			}
		}
		return "";
	}
	
	public List<ConnectionPoint> getOutputPoints(){
		return itsOutputPoints;
	}
	
	public void removeAllInputPoints(){
		itsInputPoints.clear();
	}
	
	/**
	 * Only an attached object whose output leads to an ApplicationNode is detached from it;
	 * getConnectedNode gives null when not connected, and the instanceof check then fails.
	 */
	public void isToBeRemoved(){
		if(isAttached()){
			TreeObjectNode aConnectedNode = getConnectedNode();
			if(aConnectedNode instanceof ApplicationNode){
				((ApplicationNode)aConnectedNode).detachResourceObject(this);
			}
		}
	}
	
	//Removes the last input point and returns its connection lines
	public List<ConnectionLine> removeInput(){
		// Throws on an empty list; the removed point's lines are returned untouched so the caller
		// can dispose of them.
		ConnectionPoint aConnectionPoint = itsInputPoints.get(itsInputPoints.size()-1);
		itsInputPoints.remove(aConnectionPoint);
		return aConnectionPoint.getConnectionLines();
	}
	
	public void removeInput(ConnectionPoint theConnectionPoint){
		itsInputPoints.remove(theConnectionPoint);
	}
	
	public void removeOutput(ConnectionPoint theConnectionPoint){
		itsOutputPoints.remove(theConnectionPoint);
	}
	
	public void removeConnectionLines(){
		removeConnectionLines(getInputPoints());
		removeConnectionLines(getOutputPoints());
	}
	
	/**
	 * For each line, the object on this point's side is detached if it is an IOObject, an
	 * Application on the far side detaches this object from its node, and then the line's node is
	 * removed from the model.
	 */
	private void removeConnectionLines(List<ConnectionPoint> theIOPoints){
		for(ConnectionPoint aConnectionPoint: theIOPoints){
			List<ConnectionLine> aConnectionLineList = aConnectionPoint.getConnectionLines();
			//Copy the lines since removing a node changes the list
			ConnectionLine[] anArray = getArray(aConnectionLineList);
			for(int i = 0; i < anArray.length; i++){
				ConnectionLine aConnectionLine = anArray[i];
				DrawableObject aDO;
				DrawableObject theOtherSide;
				// The ends are swapped by direction: on an output point this side is the line's
				// from end, on an input point it is the to end.
				if(aConnectionPoint.isOutput()){
					aDO = aConnectionLine.getFromConnectionPoint().getConnectionParent();
					theOtherSide = aConnectionLine.getToConnectionPoint().getConnectionParent();
				} else{
					aDO = aConnectionLine.getToConnectionPoint().getConnectionParent();
					theOtherSide = aConnectionLine.getFromConnectionPoint().getConnectionParent();
				}
				if(theOtherSide instanceof Application){
					Application aApp = (Application)theOtherSide;
					((ApplicationNode)aApp.getParentNode()).detachResourceObject(this);
				}
				if(aDO instanceof IOObject){
					((IOObject)aDO).detach();
				}
				ObjectModel.INSTANCE.removeNode(aConnectionLine.getParentNode());
			}
		}
	}
	
	/**
	 * Snapshot of the lines taken before any are removed, so the loop is not disturbed when
	 * removeNode changes the list.
	 */
	private ConnectionLine[] getArray(List<ConnectionLine> aConnectionLineList){
		ConnectionLine[] anArray = new ConnectionLine[aConnectionLineList.size()];
		for(int i = 0; i < aConnectionLineList.size(); i++){
			anArray[i] = aConnectionLineList.get(i);
		}
		return anArray;
	}
	
	public abstract void addInput();

	/**
	 * The body's connection colours are applied only when both are set; after appending, both
	 * lists are repositioned because the body height may have changed.
	 */
	public void addInput(ConnectionPoint theInput, boolean isVisibleInGraph) {
		ObjectImage anImage = getImage(Image_Type.DEFAULT);
		Color aConnectionColor = anImage.getConnectionColor();
		Color aConnectionBorderColor = anImage.getConnectionBorderColor();
		if (aConnectionColor != null && aConnectionBorderColor != null) {
			theInput.getImage(Image_Type.DEFAULT).setMainColor(aConnectionColor);
			theInput.getImage(Image_Type.DEFAULT).setBorderColor(aConnectionBorderColor);
		}
		theInput.setVisibleInGraph(isVisibleInGraph);
		
		itsInputPoints.add(theInput);
		recalculateAllIOPointPositions();
	}

	/**
	 * Every input point gets the same text, the node's name.
	 */
	protected void updateInput(String theKey, TreeObjectNode theValue) {
		for(ConnectionPoint aConnectionPoint:itsInputPoints){
			aConnectionPoint.setTextToImages(theValue.getName());
		}	
	}

	public abstract void addOutput();
	
	public void addOutput(ConnectionPoint theOutput, boolean isVisibleInGraph){
		ObjectImage anImage = getImage(Image_Type.DEFAULT);
		Color aConnectionColor = anImage.getConnectionColor();	
		Color aConnectionBorderColor = anImage.getConnectionBorderColor();
		if (aConnectionColor != null && aConnectionBorderColor != null) {
			theOutput.getImage(Image_Type.DEFAULT).setMainColor(aConnectionColor);
			theOutput.getImage(Image_Type.DEFAULT).setBorderColor(aConnectionBorderColor);
		}
		theOutput.setVisibleInGraph(isVisibleInGraph);
		itsOutputPoints.add(theOutput);
		recalculateAllIOPointPositions();
	}
	
	protected void updateOutput(String theKey, TreeObjectNode theValue) {
		for(ConnectionPoint aConnectionPoint:itsOutputPoints){
			aConnectionPoint.setTextToImages(theValue.getName());
		}	
	}
	
	//Adds or removes an input of a multi object when dragged more than 20 pixels
	public List<ConnectionLine> resize(int theYPos){
		if(!isMulti()){
			return null;
		}
		
		List<ConnectionLine> aRemovedCLList = null;
		
		ObjectImage aSelectedImage = getImage(Image_Type.SELECTED);
		int aMovedY = theYPos - (aSelectedImage.getYPos() + aSelectedImage.getDeltaYPos() + aSelectedImage.getHeight());
		if(aMovedY > 20){
			//Add input if possible. If possible also Input connection points needs to be added.
			if(changeAllHeights(20)){
				//Create input point
				addInput();
			}
		}
		else if(aMovedY < -20){
			//If possible remove last input connection point.
			ConnectionPoint aCP = getInputPoint(getInputPoints().size()-1);				
			if(aCP.getConnectionLine() == null){
				if(changeAllHeights(-20)){
					aRemovedCLList = removeInput();
				}
			}
		}
		// Output points are spread again over the changed height.
		recalculateIOPointPosition(itsOutputPoints);
		return aRemovedCLList;
	}
		
	/**
	 * Only grows. Example: from 60 to 105 gives 45/20 = 2 steps. A smaller target gives zero or a
	 * negative count, and the loop does not run.
	 */
	public void changeHeight(int theNewHeight){
		if(!isMulti()){
			return;
		}
		
		int aNumOfChanges = (theNewHeight-getHeight())/20;
		for(int i=0;i<aNumOfChanges;i++){
			if(changeAllHeights(20)){
				//Create input point
				addInput();
			}
		}
		recalculateIOPointPosition(itsOutputPoints);
	}
	
	public void recalculateAllIOPointPositions(){
		recalculateIOPointPosition(itsInputPoints);
		recalculateIOPointPosition(itsOutputPoints);
	}
	
	/**
	 * Splits the space below itsPointStartPosition into equal sections and centres one point in
	 * each. Example: height 100, start 20 and 4 points give a section of 20 and raw y values 30,
	 * 50, 70 and 90, each rounded by roundToTen and moved up 3. An empty list is skipped, which
	 * avoids dividing by zero.
	 */
	protected void recalculateIOPointPosition(List<ConnectionPoint> theIOPoints){
		if(theIOPoints.size() > 0){
			ObjectImage anImage = getImage(Image_Type.DEFAULT);
			int aSection = (anImage.getHeight() - itsPointStartPosition) / theIOPoints.size();
			int aRelPos = aSection / 2;
			int aYPos = aRelPos + itsPointStartPosition; 
			for (DrawableObject aDrawableObject : theIOPoints) {
				int aTmpPos = IxtetiaMath.INSTANCE.roundToTen(aYPos, 5);
				// All three image types get the same offset, so switching between default,
				// selected and invalid does not make a point jump.
				aDrawableObject.getImage(Image_Type.DEFAULT).setDeltaYPos(anImage.getDeltaYPos() + aTmpPos - 3);
				aDrawableObject.getImage(Image_Type.SELECTED).setDeltaYPos(anImage.getDeltaYPos() + aTmpPos - 3);
				aDrawableObject.getImage(Image_Type.INVALID).setDeltaYPos(anImage.getDeltaYPos() + aTmpPos - 3);
				aYPos += aSection;
			}
		}
	}
		
	/**
	 * A point showing INVALID keeps it, so error marking survives state changes.
	 */
	public void setConnectionPointImageType(Image_Type theImageType){
		for(DrawableObject anObject: itsInputPoints){
			if(!anObject.getCurrentImageType().equals(Image_Type.INVALID)){
				anObject.setCurrentImageType(theImageType);
			}
		}
		for(DrawableObject anObject: itsOutputPoints){
			if(!anObject.getCurrentImageType().equals(Image_Type.INVALID)){
				anObject.setCurrentImageType(theImageType);
			}
		}
	}
	
	public void setMultiPrestatement(String theMultiPrestatement){
		itsMultiPrestatement = theMultiPrestatement;
	}
	
	public void setPrestatement(String thePrestatement){
		itsPrestatement = thePrestatement;
	}
	
	public void setNewPrestatement(String theNewPrestatement){
		itsNewPrestatement = theNewPrestatement;
	}
	
	/**
	 * Recurses depth-first through each input's upstream component, adding their pending text
	 * before this object's. The pending text is then cleared so it is output once, even when a
	 * component is reached by two paths. It is empty unless getExpression has filled it.
	 */
	public String getPrestatement(String theResult) {
		if (itsInputPoints != null) {
			for (ConnectionPoint itsInputPoint : itsInputPoints) {
				IOObject aComponent = getFromComponent(itsInputPoint);
				if (aComponent != null) {
					theResult = aComponent.getPrestatement(theResult);				
				}
			}
			if(!itsNewPrestatement.equals("")){
				theResult = theResult + itsNewPrestatement;
				itsNewPrestatement = "";
			}
		}				
		return theResult;
	}
	
	public void setPoststatement(String thePoststatement){
		itsPoststatement = thePoststatement;
	}
	
	/**
	 * Works the same way as getPrestatement, for post-statements.
	 */
	public String getPoststatement(String theResult) {
		if (itsInputPoints != null) {
			for (ConnectionPoint itsInputPoint : itsInputPoints) {
				IOObject aComponent = getFromComponent(itsInputPoint);
				if (aComponent != null) {
					theResult = aComponent.getPoststatement(theResult);				
				}
			}
			if(!itsNewPoststatement.equals("")){
				theResult = theResult + itsNewPoststatement;
				itsNewPoststatement= "";
			}
		}				
		return theResult;
	}
	
	/**
	 * Each input is marked as visited before its upstream component is searched, and meeting a
	 * marked input returns true. The marks are cleared after a full pass, so the same object can
	 * be checked again later.
	 */
	public boolean checkForLoop(boolean isLoop){
		if (itsInputPoints != null) {
			for (ConnectionPoint itsInputPoint : itsInputPoints) {
				if(itsInputPoint.isVisited()){
					return true;
				}
				itsInputPoint.setVisited(true);
				IOObject aComponent = getFromComponent(itsInputPoint);
				if (aComponent != null) {
					isLoop = isLoop || aComponent.checkForLoop(false);
				}
			}
			for (ConnectionPoint itsInputPoint : itsInputPoints) {
				itsInputPoint.setVisited(false);
			}
		}
		return isLoop;
	}
	
	/**
	 * A missing entry gives an empty string rather than null.
	 */
	public String getInExpression(String theOutPutName) {
		String anInExpression = itsInExpressions.get(theOutPutName);
		if (anInExpression != null) {
			return anInExpression;
		} else {
			return "";
		}		
	}
	
	public void setExpressionAsUsed(boolean theExpressionUsed){
		isExpressionUsed = theExpressionUsed;
	}
	
	public boolean isExpressionUsed(){
		return isExpressionUsed;
	}
	
	public void setMultiExpression(String theMultiExpression){
		itsMultiExpression = theMultiExpression;
	}
	
	/**
	 * Working copies that getExpression rebuilds on each call; other objects read them through
	 * getPrestatement, getPoststatement and createPoststatement.
	 */
	private String itsNewExpression = "";
	protected String itsNewInExpression = "";
	private String itsNewPrestatement = "";
	private String itsNewPoststatement = "";
	
	public String getNewInExpression(){
		return itsNewInExpression;
	}
	
	/**
	 * Puts each connected, visible input's collected text in front of the text so far. Example:
	 * own text X with inputs from A then B gives B + A + X, so later inputs come first.
	 */
	public String collectExpression(){
		itsNewInExpression = getInExpression("OUT1");
		for (ConnectionPoint anInputPoint : itsInputPoints) {
			if (anInputPoint.isVisibleInGraph()) {
				IOObject aFromIOObject = getFromComponent(anInputPoint);				
				if (aFromIOObject != null) {
					itsCollectedExpression = aFromIOObject.collectExpression();
					if(this instanceof Application){
						setExpressionAsUsed(true);
					}
					itsNewInExpression = itsCollectedExpression + itsNewInExpression;					
				}
			}
		}		
		return itsNewInExpression;
	}
	
	/**
	 * Builds the expression for one output by replacing each connected, visible input's name with
	 * the upstream expression for the output it is wired from. Calling getExpression upstream also
	 * resets that component's working fields, which the pre- and post-statement steps then read.
	 */
	public String getExpression(String theOutput) {
		//Start with replacing the outgoing expression
				
		//get current outgoing expression
		itsNewExpression = itsExpressions.get(theOutput);
		// An output with no template starts from an empty string, so only the pre- and
		// post-statements can add anything.
		if(itsNewExpression == null){
			itsNewExpression = "";
		}
		itsNewPrestatement = itsPrestatement;
		itsNewPoststatement = itsPoststatement;
		
		//First get the INPUT expression
		itsNewInExpression = getInExpression("OUT1");
			
		for (int j = 0; j < itsInputPoints.size(); j++) {
			ConnectionPoint anInputPoint = itsInputPoints.get(j);
			if (anInputPoint.isVisibleInGraph()) {
				IOObject aFromIOObject = getFromComponent(anInputPoint);				
				if (aFromIOObject != null) {
					String aInputConnectionName = anInputPoint.getIOConnection().getConnectionName();
					String aOutputConnectionName = getFromCPName(anInputPoint);
					
					// Example: template "IN1 + IN2" and multi template "OUT1 + INx" with inputs
					// giving a, b and c produce "a + b", then "a + b + c" for the third input.
					if (j >= 2 && !itsMultiExpression.equals("")) {
						String aNewMultiExpression = itsMultiExpression.replace("INx", aFromIOObject.getExpression(aOutputConnectionName));
						itsNewExpression= aNewMultiExpression.replace("OUT1",itsNewExpression);
					} else {
						// quoteReplacement stops '$' and '\' in upstream text from being read as
						// group references, and the word boundaries keep a name such as IN1 from
						// matching inside IN10.
						itsNewExpression = itsNewExpression.replaceAll("\\b" + aInputConnectionName + "\\b",
								Matcher.quoteReplacement(aFromIOObject.getExpression(aOutputConnectionName)));
					}
					// N_INPUTS becomes the total input count, hidden inputs included.
					itsNewExpression = itsNewExpression.replace("N_INPUTS", String.valueOf(itsInputPoints.size()));					
				} else {					
					//Unconnected input: flag the script as erroneous
					anInputPoint.setSelected();
					// A visible input with no upstream component marks the point and the global
					// script error state, and records the owner's name and the point's cell
					// position.
					anInputPoint.setErrorState(true);
					WMultraBase.setErrorInScript(true);
					WMultraBase.itsErrorInScriptText = "Parent name:" + getParentNode().getName()
							+ " input pos: " + getXYPos(anInputPoint);
				}
			}
		}

		//Add statements here if set
		if(!itsPrestatement.equals("")){
			createPrestatement();
		}
		if(!itsPoststatement.equals("")){
			createPoststatement();
		}
		
		return itsNewExpression;
	}
	
	/**
	 * Converts pixel position to cell coordinates by integer division; on any exception the
	 * point's toString text is kept.
	 */
	private String getXYPos(ConnectionPoint theInputPoint){
		String aPosString = theInputPoint.toString();
		try{
			aPosString = "x:" + (theInputPoint.getXPos()/WMultraBase.CELL_WIDTH) + 
					", y:" + (theInputPoint.getYPos()/WMultraBase.CELL_HEIGHT);
		}
		catch(Exception e){
			
		}
		return aPosString;
	}
	
	/**
	 * Name of the upstream output connection feeding this input; any missing link in the chain
	 * gives an empty string.
	 */
	protected String getFromCPName(ConnectionPoint theConnectionPoint) {
		String aName = "";
		try {//May be null
			aName = theConnectionPoint.getConnectionLine().getFromConnectionPoint().getIOConnection().getConnectionName();
		} catch (Exception e) {

		}
		return aName;
	}
			
	/**
	 * Inputs at index 0 and 1, and every input when there is no multi template, just have their
	 * names replaced in the pending prestatement. From index 2 on, a multi copy is appended: INx
	 * becomes the upstream expression, the upstream output name becomes the finished expression,
	 * and N_MULTI becomes the 0-based index, which is 2 for the third input. The names of all the
	 * other inputs are then replaced.
	 */
	private void createPrestatement() {
		//Go through each input and replace prestatement variables. Needs to contain all updated components and ip references.
		for (int i = 0; i < itsInputPoints.size();i++) {
			ConnectionPoint anInputPoint = itsInputPoints.get(i);
			IOObject aFromIOObject = getFromComponent(anInputPoint);
			if (aFromIOObject != null) {
				String aInputConnectionName = anInputPoint.getIOConnection().getConnectionName();
				String aOutputConnectionName = getFromCPName(anInputPoint);
				
				//If Multi and not first
				if(i>=2 && !itsMultiPrestatement.equals("")){
					//Replace INx from 
					String aNewMultiExpression = itsMultiPrestatement.replace("INx", aFromIOObject.getExpression(aOutputConnectionName));
					itsNewPrestatement = itsNewPrestatement + aNewMultiExpression.replace(aOutputConnectionName, itsNewExpression);
					itsNewPrestatement = itsNewPrestatement.replace("N_MULTI", String.valueOf(i));
					//Need to update all other inputs also
					for(int j = 0; j < itsInputPoints.size();j++){
						if(i != j){
							ConnectionPoint anIP = itsInputPoints.get(j);
							IOObject aFIOO = getFromComponent(anIP);
							if (aFIOO != null) {
								String aICN = anIP.getIOConnection().getConnectionName();
								String aOCN = getFromCPName(anIP);
								itsNewPrestatement = itsNewPrestatement.replaceAll("\\b" + aICN + "\\b", Matcher.quoteReplacement(aFIOO.getExpression(aOCN)));	
							}
						}
					}
				} else{ //Not multi or first and multi
					itsNewPrestatement = itsNewPrestatement.replaceAll("\\b" + aInputConnectionName + "\\b", Matcher.quoteReplacement(aFromIOObject.getExpression(aOutputConnectionName)));
				}
			}
		}
	}
	
	/**
	 * Scratch value holding the most recent upstream result inside collectExpression.
	 */
	private String itsCollectedExpression;
	
	/**
	 * Uses each upstream component's itsNewExpression field, which is the result of its most
	 * recent getExpression call. Visibility is not checked, so a hidden input uses whatever that
	 * component last produced, or an empty string if it never ran.
	 */
	private void createPoststatement() {
		//Take generated expressions from each component and add to elements
		//Loop Inputs and get Expressions
		for (ConnectionPoint aConnectionPoint : itsInputPoints) {
			IOObject aFromComponent = getFromComponent(aConnectionPoint);
			if (aFromComponent != null) {
				itsNewPoststatement = itsNewPoststatement.replaceAll(
						"\\b" + aConnectionPoint.getIOConnection().getConnectionName() + "\\b",
						Matcher.quoteReplacement(aFromComponent.itsNewExpression));
			}
		}
	}
	
	/**
	 * Only the first line of the point counts; its source owner is cast to IOObject, so any other
	 * type throws ClassCastException. A point with no lines gives null.
	 */
	protected IOObject getFromComponent(ConnectionPoint theConnectionPoint){
		List<ConnectionLine> aConnectionLines = theConnectionPoint.getConnectionLines();
		for(Iterator iterator = aConnectionLines.iterator(); iterator.hasNext(); ){
			final ConnectionLine aConnectionLine = (ConnectionLine)iterator.next();
			return (IOObject)(aConnectionLine.getFromConnectionPoint().getConnectionParent());			
		}
		return null;
	}	
	
	/**
	 * Points are drawn after the body, so they appear on top, and nothing is drawn while the body
	 * is hidden or shows its OPEN image.
	 */
	public void draw(Graphics g) {	
		super.draw(g);
		if(isVisibleInGraph && getCurrentImageType() != Image_Type.OPEN){	
			Graphics2D g2 = (Graphics2D)g;
			for (DrawableObject anObject : itsInputPoints) {
				if(anObject.isVisibleInGraph && anObject.getCurrentImageType() != Image_Type.OPEN){
					anObject.getImage(anObject.getCurrentImageType()).draw(g2);
				}
			}
			for (DrawableObject anObject : itsOutputPoints) {
				if(anObject.isVisibleInGraph && anObject.getCurrentImageType() != Image_Type.OPEN){
					anObject.getImage(anObject.getCurrentImageType()).draw(g2);
				}
			}
		}
	}
	
	public boolean isInput(ConnectionPoint thePoint){
		return itsInputPoints.contains(thePoint);
	}
	
	public boolean isOutput(ConnectionPoint thePoint){
		return itsOutputPoints.contains(thePoint);
	}
		
	/**
	 * Returns the point itself, unlike getClickedObject, which returns whatever the point reports.
	 */
	public DrawableObject getClickedConnection(int x, int y){			
		for(DrawableObject anObject: itsInputPoints ){
			if(anObject.getClickedObject(x, y) != null){
				return anObject;
			}
		}
		for(DrawableObject anObject: itsOutputPoints ){
			if(anObject.getClickedObject(x, y) != null){
				return anObject;
			}
		}
		return null;
	}
	
	/**
	 * Points are saved together with the body so that restoreState and restoreToPrevPos bring both
	 * back to the same moment.
	 */
	public void saveState(){
		super.saveState();
		for (DrawableObject anObject : itsInputPoints) {
			anObject.saveState();
		}
		for (DrawableObject anObject : itsOutputPoints) {
			anObject.saveState();
		}
	}
	
	
	public void restoreState(){
		super.restoreState();
		for (DrawableObject anObject : itsInputPoints) {
			anObject.restoreState();
		}
		for (DrawableObject anObject : itsOutputPoints) {
			anObject.restoreState();
		}
	}
	
	public void restoreToPrevPos(){
		super.restoreToPrevPos();
		for (DrawableObject anObject : itsInputPoints) {
			anObject.restoreToPrevPos();
		}
		for (DrawableObject anObject : itsOutputPoints) {
			anObject.restoreToPrevPos();
		}
	}
	
}
