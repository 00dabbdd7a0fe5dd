/*
 * Draws an alarm-group block with a single digital output OUT1 and no input, since addInput adds
 * nothing. update pushes the node value into the images. Once the node has a parent, update also
 * shows the node's name and sets OUT1's expression to the node identifier alone, such as "G" for
 * identifier G. detach puts OUT1 back at its starting offset and shows it again.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.alarmGroup.AlarmGroupGhostImage;
import se.ixtetia.wmultra.component.image.alarmGroup.AlarmGroupImage;
import se.ixtetia.wmultra.component.image.alarmGroup.AlarmGroupInvalidImage;
import se.ixtetia.wmultra.component.image.alarmGroup.AlarmGroupSelectedImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

public final class AlarmGroup extends IOObject {

	public AlarmGroup() {
		setImage(Image_Type.DEFAULT, new AlarmGroupImage());
		setImage(Image_Type.SELECTED, new AlarmGroupSelectedImage());
		setImage(Image_Type.INVALID, new AlarmGroupInvalidImage());
		setImage(Image_Type.GHOST, new AlarmGroupGhostImage());
		setSymbolImage(IconLoader.loadBufferedImage("alarmGroup.png"));
		addInput();
		addOutput();
	}

	@Override
	public final void update() {
		setValueToImages(itsNode.getValue());
		TreeObjectNode aParentNode = (TreeObjectNode) itsNode.getParent();
		if (aParentNode != null) {
			setTextToImages(itsNode.getName());
			addExpression("OUT1", itsNode.getIdentifier());
		}
	}

	@Override
	public final void setupMenu(MouseEvent e) {
		super.setupMenu(e);
		itsMenu.setItemMenuVisible("SETTINGS", true);
		itsMenu.setItemMenuVisible("DELETE", true);
	}

	/**
	 * Left empty so the constructor's addInput call creates no input point.
	 */
	@Override
	public void addInput() {
	}

	@Override
	public void addOutput() {
		addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.DIGITAL, false), 77, 37), true);
	}

	@Override
	public void detach() {
		// A null point skips the reset.
		ConnectionPoint aCP = getOutputPoint(0);
		if (aCP != null) {
			setAttached(false);
			setDeltaPos(40, 20);
			setHeight(40);
			aCP.setDeltaPos(77, 37);
			aCP.setVisibleInGraph(true);
		}
	}
}
