/*
 * Draws an alarm block that starts with a digital input IN1 and output OUT1 and takes its
 * direction from the point that gets connected. update copies the node's value and names into the
 * images, then calls connectionMade. connectionMade sets the image IO type, builds the OUT1
 * expression and hides the unused point. connectionRemoved and detach show the points again and
 * restore offsets. getConnectedNode follows the line on the point in use to the node at its other
 * end.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.alarm.AlarmImage;
import se.ixtetia.wmultra.component.image.alarm.AlarmInvalidImage;
import se.ixtetia.wmultra.component.image.alarm.AlarmSelectedImage;
import se.ixtetia.wmultra.component.image.alarmGroup.AlarmGroupGhostImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

public final class Alarm extends IOObject{


	public Alarm() {
	setImage(Image_Type.DEFAULT, new AlarmImage());
	setImage(Image_Type.SELECTED, new AlarmSelectedImage());
	setImage(Image_Type.INVALID, new AlarmInvalidImage());
	setImage(Image_Type.GHOST, new AlarmGroupGhostImage());
	setSymbolImage(IconLoader.loadBufferedImage("alarmIcon.png"));
	addInput();
	addOutput();
	}
	@Override
	public void update()
	{
        // The value text goes to the default, selected and ghost images; the invalid image gets
        // only setValueToImages.
        setValueToImages(itsNode.getValue());
		getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getValue() + "");
		getImage(Image_Type.SELECTED).setShowResValue(itsNode.getValue() + "");
		getImage(Image_Type.GHOST).setShowResValue(itsNode.getValue() + "");

		TreeObjectNode aParentNode = (TreeObjectNode)itsNode.getParent();
		// Without a parent node neither the label nor the expression is set, since both are built
		// from the parent.
		if (aParentNode != null)
		{
			setTextToImages(aParentNode.getName() + "." + itsNode.getName());
			connectionMade();
		}
	}
	
	@Override
	public void setupMenu(MouseEvent theEvent)
	{
		super.setupMenu(theEvent);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);
	}
	@Override
	public void addInput(){
		addInput(new ConnectionPoint(this, new Input("IN1",IOConnection.ConnectionType.DIGITAL,false),37, 37),true);
	}
	
	@Override
	public void addOutput(){
		addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.DIGITAL, false),77,37),true);
	}
	@Override
	public void removeAllInputPoints()
	{
		super.removeAllInputPoints();
		// With no input left only OUT1 can carry a line, so both images are switched to IN.
		AlarmImage aDefaultImage = (AlarmImage)getImage(Image_Type.DEFAULT);
		AlarmSelectedImage aSelectedImage = (AlarmSelectedImage)getImage(Image_Type.SELECTED);
		aDefaultImage.setIOType(AlarmImage.IO_Type.IN);
		aSelectedImage.setIOType(AlarmImage.IO_Type.IN);
	}
	@Override
	public TreeObjectNode getConnectedNode() {
		AlarmImage anAlarmImage = (AlarmImage)getImage(Image_Type.DEFAULT);
		// Type OUT means IN1 is in use, so its line is followed back to its source point;
		// otherwise, including BOTH, OUT1's line is followed forward.
		if(anAlarmImage.getIOType() == AlarmImage.IO_Type.OUT){
			if(isConnected())
				return getInputPoint(0).getConnectionLine().getFromConnectionPoint().getConnectionParent().getParentNode();
		}else{
			if(isConnected())
				return getOutputPoint(0).getConnectionLine().getToConnectionPoint().getConnectionParent().getParentNode();
		}
		return null;
	}
	@Override
	public void detach()
	{
		ConnectionPoint aCP = null;
		AlarmImage aDefaultImage = (AlarmImage)getImage(Image_Type.DEFAULT);
		// A null point, for example after removeAllInputPoints, skips the whole reset.
		if(aDefaultImage.getIOType() == AlarmImage.IO_Type.OUT){
			aCP = getInputPoint(0);
		}else{
			aCP = getOutputPoint(0);
		}

		if(aCP != null){
			setAttached(false);
			setDeltaPos(40, 20);
			setHeight(40);
			// These are the same offsets addInput and addOutput use, so the point returns to where
			// it started.
			if(aDefaultImage.getIOType() == AlarmImage.IO_Type.OUT){
				aCP.setDeltaPos(37,37);
			}else{
				aCP.setDeltaPos(77,37);
			}
			aCP.setVisibleInGraph(true);
		}
	}
	public void connectionMade()
	{
		java.util.List<ConnectionPoint>anInputCPList = getInputPoints();
		java.util.List<ConnectionPoint>anOutputCPList = getOutputPoints();
		AlarmImage aDefaultImage = (AlarmImage)getImage(Image_Type.DEFAULT);
		AlarmSelectedImage aSelectedImage = (AlarmSelectedImage)getImage(Image_Type.SELECTED);
		
		// IN1 is checked first, so it decides the type when both points have lines. A line on IN1
		// sets type OUT and feeds IN1 into the node's BLOCKED value: with parent identifier P and
		// node identifier A, OUT1 becomes "P.A.BLOCKED <- IN1".
		if(!anInputCPList.isEmpty() && anInputCPList.get(0).hasConnection())
		{
			aDefaultImage.setIOType(AlarmImage.IO_Type.OUT);
			aSelectedImage.setIOType(AlarmImage.IO_Type.OUT);
			// Needs a parent node; update calls this only when one exists.
			TreeObjectNode aParentNode = (TreeObjectNode)itsNode.getParent();
			addExpression("OUT1", aParentNode.getIdentifier() + "." + itsNode.getIdentifier() + ".BLOCKED <- IN1");
			// OUT1 is used without an emptiness check, so the output point added in the
			// constructor must still exist.
			anOutputCPList.get(0).setVisibleInGraph(false);
		}
		else if(!anOutputCPList.isEmpty() && anOutputCPList.get(0).hasConnection())
		{
			aDefaultImage.setIOType(AlarmImage.IO_Type.IN);
			aSelectedImage.setIOType(AlarmImage.IO_Type.IN);
			TreeObjectNode aParentNode = (TreeObjectNode)itsNode.getParent();
			// A line on OUT1 only gives type IN and the plain path as the expression, for example
			// "P.A".
			addExpression("OUT1", aParentNode.getIdentifier() + "." + itsNode.getIdentifier());
			if(anInputCPList.size() > 0)
				anInputCPList.get(0).setVisibleInGraph(false);
		}
	}
	public void connectionRemoved()
	{
		boolean hasInputs = false;
		boolean hasOutputs = false;
		AlarmImage aDefaultImage = (AlarmImage)getImage(Image_Type.DEFAULT);
		AlarmSelectedImage aSelectedImage = (AlarmSelectedImage)getImage(Image_Type.SELECTED);
		
		java.util.List<ConnectionPoint>anInputCPList = getInputPoints();
		java.util.List<ConnectionPoint>anOutputCPList = getOutputPoints();
		
		if(!anInputCPList.isEmpty() && anInputCPList.get(0).hasConnection())
			hasInputs = true;
		if(!anOutputCPList.isEmpty() && anOutputCPList.get(0).hasConnection())
			hasOutputs = true;

		// IN1 again takes precedence; the point carrying the line is made visible, and with no
		// line left on either point the type returns to BOTH.
		if(hasInputs){
			aDefaultImage.setIOType(AlarmImage.IO_Type.OUT);
			aSelectedImage.setIOType(AlarmImage.IO_Type.OUT);
			anInputCPList.get(0).setVisibleInGraph(true);
		}else if(hasOutputs){
			aDefaultImage.setIOType(AlarmImage.IO_Type.IN);
			aSelectedImage.setIOType(AlarmImage.IO_Type.IN);
			anOutputCPList.get(0).setVisibleInGraph(true);
		}else{
			aDefaultImage.setIOType(AlarmImage.IO_Type.BOTH);
			aSelectedImage.setIOType(AlarmImage.IO_Type.BOTH);
			// the input points may have been removed by removeAllInputPoints
			if(!anInputCPList.isEmpty())
				anInputCPList.get(0).setVisibleInGraph(true);
			// As at connectionMade, the output point is assumed to be present.
			anOutputCPList.get(0).setVisibleInGraph(true);
		}
	}
}
