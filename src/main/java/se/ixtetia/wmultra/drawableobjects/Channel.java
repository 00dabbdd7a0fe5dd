/*
 * Draws a channel with one input and one output connection point, and switches its display between
 * IN, OUT and BOTH depending on which side is wired. When a wire is added or removed,
 * connectionMade and connectionRemoved check the first input and output point. They then set the
 * IO type on the default and selected images, hide or show the unused point, and register the OUT1
 * expression. update copies the node's name, value, result flag and alarm and log flags into the
 * images. getConnectedNode and the two point getters follow the wired side to the object at the
 * other end of its line. A channel with an unwired input is forced to input-only when any drawable
 * object of its node has a wired input.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.util.List;

import se.ixtetia.wmultra.component.image.ObjectImage;
import se.ixtetia.wmultra.component.image.channel.ChannelGhostImage;
import se.ixtetia.wmultra.component.image.channel.ChannelImage;
import se.ixtetia.wmultra.component.image.channel.ChannelInvalidImage;
import se.ixtetia.wmultra.component.image.channel.ChannelSelectedImage;
import se.ixtetia.wmultra.nodes.ChannelNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

public class Channel extends IOObject {

    /**
     * Installs the four image states and the symbol icon, then creates the single points through
     * the final overrides below: IN1 at offset (37,37) and OUT1 at (77,37), the same offsets
     * detach restores.
     */
    public Channel() {
        setImage(Image_Type.DEFAULT, new ChannelImage());
        setImage(Image_Type.SELECTED, new ChannelSelectedImage());
        setImage(Image_Type.INVALID, new ChannelInvalidImage());
        setImage(Image_Type.GHOST, new ChannelGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("channelIcon.png"));

        addInput();
        addOutput();
    }

    @Override
    public void update() {
        // Name and value go to every image; the result flag below is not given to the INVALID
        // image.
        setTextToImages(itsNode.getName());
        setValueToImages(itsNode.getValue());

        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());
        // The casts mean itsNode must be a ChannelNode here.
        setHasAlarmInImages(((ChannelNode)itsNode).hasAlarm());
        setHasLogInImages(((ChannelNode)itsNode).hasLog());
    }

    /**
     * Only images that are ChannelImage instances get the flag; instanceof is also false for a
     * null image, so a state without an image is skipped.
     */
    public void setHasAlarmInImages(boolean hasAlarm) {
        ObjectImage anImage;
        for(Image_Type anImageType : Image_Type.values()){
            anImage = getImage(anImageType);
            if (anImage instanceof ChannelImage) {
                ((ChannelImage)anImage).hasAlarm(hasAlarm);
            }
        }
    }

    /**
     * Same filtering as setHasAlarmInImages, applied to the log flag.
     */
    public void setHasLogInImages(boolean hasLog) {
        ObjectImage anImage;
        for(Image_Type anImageType : Image_Type.values()){
            anImage = getImage(anImageType);
            if (anImage instanceof ChannelImage) {
                ((ChannelImage)anImage).hasLog(hasLog);
            }
        }
    }
    
    @Override
    public final void setupMenu(MouseEvent theEvent) {
        // After the base setup, SETTINGS, ALARM and DELETE are made visible.
        super.setupMenu(theEvent);

        itsMenu.setItemMenuVisible("SETTINGS",true);
        itsMenu.setItemMenuVisible("SETTINGS",true);
        itsMenu.setItemMenuVisible("ALARM",true);
        itsMenu.setItemMenuVisible("DELETE",true);
    }
    
    @Override
    public final void addInput() {
        addInput(new ConnectionPoint(this, new Input("IN1", IOConnection.ConnectionType.NONE, false),
                37, 37),
                true);
    }

    @Override
    public final void addOutput() {
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.NONE, false),
                77, 37),
                true);
    }

    /**
     * For an OUT channel the wire arrives at the input point, so the neighbour sits at the line's
     * from-end; otherwise the wire leaves from the output point and the to-end is used. A null
     * image, point, line or far point yields null.
     */
    @Override
    public TreeObjectNode getConnectedNode() {
        // The default image must be a ChannelImage or this cast throws.
        ChannelImage aChannelImage = (ChannelImage) getImage(Image_Type.DEFAULT);
        if (aChannelImage == null) {
            return null;
        }
        
        ConnectionPoint aCP;
        if (aChannelImage.getIOType() == ChannelImage.IO_Type.OUT) {
            aCP = getInputPoint(0);
        } else {
            aCP = getOutputPoint(0);
        }
        if (aCP == null) {
            return null;
        }

        ConnectionLine aCPLine = aCP.getConnectionLine();
        if (aCPLine == null) {
            return null;
        }
        
        if (aChannelImage.getIOType() == ChannelImage.IO_Type.OUT) {
            aCP = aCPLine.getFromConnectionPoint();
        } else {
            aCP = aCPLine.getToConnectionPoint();
        }
        if (aCP == null) {
            return null;
        }

        return aCP.getConnectionParent().getParentNode();
    }

    /**
     * Same walk as getConnectedNode but with no null checks, so the chosen point must already have
     * a connection line.
     */
    @Override
    public ConnectionPoint getOtherConnectedConnectionPoint() {
        ChannelImage aChannelImage = (ChannelImage) getImage(Image_Type.DEFAULT);
        if (aChannelImage.getIOType() == ChannelImage.IO_Type.OUT) {
            return getInputPoint(0).getConnectionLine().getFromConnectionPoint();
        } else {
            return getOutputPoint(0).getConnectionLine().getToConnectionPoint();
        }
    }

    /**
     * Returns the point on the wired side: input for OUT, output for IN and BOTH.
     */
    @Override
    public ConnectionPoint getConnectedConnectionPoint() {
        ChannelImage aChannelImage = (ChannelImage) getImage(Image_Type.DEFAULT);
        if (aChannelImage.getIOType() == ChannelImage.IO_Type.OUT) {
            return getInputPoint(0);
        } else {
            return getOutputPoint(0);
        }
    }

    /**
     * Restores the free-standing layout (delta position (40,20), height 40, the constructor's
     * point offsets), then makes the wired-side point visible: input for OUT, output otherwise.
     */
    @Override
    public void detach() {
        ChannelImage aDefaultImage = (ChannelImage) getImage(Image_Type.DEFAULT);           
        ConnectionPoint anInputCP = getInputPoint(0);
        ConnectionPoint anOutputCP = getOutputPoint(0);

        setAttached(false);
        setDeltaPos(40, 20);
        setHeight(40);
        anInputCP.setDeltaPos(37, 37);
        anOutputCP.setDeltaPos(77, 37);
        if (aDefaultImage.getIOType() == ChannelImage.IO_Type.OUT) {
            anInputCP.setVisibleInGraph(true);
        } else {
            anOutputCP.setVisibleInGraph(true);
        }
    }
    
    /* Input/Output */

    /**
     * Override this method in subclasses that need to know about this event. <br>
     * Make sure to call super.connectionMade() first in overriding method, to ensure setting of
     * visibility of connection point.
     */
    public void connectionMade(){
        final String anIdentifier = itsNode.getIdentifier();
        final List<ConnectionPoint> anInputCPList = getInputPoints();
        final List<ConnectionPoint> anOutputCPList = getOutputPoints();
        final ChannelImage aDefaultImage = (ChannelImage)getImage(Image_Type.DEFAULT);
        final ChannelSelectedImage aSelectedImage = (ChannelSelectedImage)getImage(Image_Type.SELECTED);
        
        // A wired input wins over a wired output: the channel becomes OUT, OUT1 reads the
        // identifier followed by " <- IN1", and the output point is hidden.
        if (!anInputCPList.isEmpty() && anInputCPList.get(0).hasConnection()) {
            aDefaultImage.setIOType(ChannelImage.IO_Type.OUT);
            aSelectedImage.setIOType(ChannelImage.IO_Type.OUT);
            addExpression("OUT1", anIdentifier + " <- IN1");
            anOutputCPList.get(0).setVisibleInGraph(false);
        } else if (!anOutputCPList.isEmpty() && anOutputCPList.get(0).hasConnection()) {
            aDefaultImage.setIOType(ChannelImage.IO_Type.IN);
            aSelectedImage.setIOType(ChannelImage.IO_Type.IN);
            addExpression("OUT1", anIdentifier);
            anInputCPList.get(0).setVisibleInGraph(false);
        }

        // check if IN is not connected and *INPUT* exists to change IO
        if (!anInputCPList.get(0).hasConnection() && inputExcists()) {
            // Reached after the branches above, so an unwired input overrides their result
            // whenever inputExcists finds a wired input; the check before this reads get(0), so
            // the input list must not be empty.
            setAsInputOnly();
        }

    }

    // make this channel an input only
   public void setAsInputOnly() {
        final String anIdentifier = itsNode.getIdentifier();
        final List<ConnectionPoint> anInputCPList = getInputPoints();
        final List<ConnectionPoint> anOutputCPList = getOutputPoints();
        final ChannelImage aDefaultImage = (ChannelImage)getImage(Image_Type.DEFAULT);
        final ChannelSelectedImage aSelectedImage = (ChannelSelectedImage)getImage(Image_Type.SELECTED);

        // Same result as the output-only branch of connectionMade, but applied without looking at
        // any connection state.
        aDefaultImage.setIOType(ChannelImage.IO_Type.IN);
        aSelectedImage.setIOType(ChannelImage.IO_Type.IN);
        addExpression("OUT1", anIdentifier);
        anInputCPList.get(0).setVisibleInGraph(false);

   }

    // check if *INPUT* exists
    private boolean inputExcists() {

        // Scans every drawable object of this channel's node and does not stop at the first hit.
        // Each object must be a Channel or the cast throws ClassCastException.
        boolean inputExcists = false;

        List<DrawableObject> allSiblingDOs = itsNode.getDrawableObjects();
        for (DrawableObject aDO : allSiblingDOs) {
            Channel aChannel = (Channel)aDO;
            if (aChannel.hasInputs()) {
                inputExcists = true;
            }            
        }

        return inputExcists;
    }


    /**
     * Override this method in subclasses that need to know about this event.
     */
    public void connectionRemoved(){
        // Recomputes the display from scratch after a wire is removed, again letting a wired input
        // win over a wired output.
        boolean hasInputs = false;
        boolean hasOutputs = false;
        final ChannelImage aDefaultImage = (ChannelImage)getImage(Image_Type.DEFAULT);
        final ChannelSelectedImage aSelectedImage = (ChannelSelectedImage)getImage(Image_Type.SELECTED);
        final List<ConnectionPoint> anInputCPList = getInputPoints();
        final List<ConnectionPoint> anOutputCPList = getOutputPoints();
        
        if (!anInputCPList.isEmpty() && anInputCPList.get(0).hasConnection()) {
            hasInputs = true;
        }

        if (!anOutputCPList.isEmpty() && anOutputCPList.get(0).hasConnection()) {
            hasOutputs = true;
        }
        // Set which type of channel is displayed.
        if (hasInputs) {
            // Input still wired: OUT, and the input point is shown again.
            aDefaultImage.setIOType(ChannelImage.IO_Type.OUT);
            aSelectedImage.setIOType(ChannelImage.IO_Type.OUT);
            anInputCPList.get(0).setVisibleInGraph(true);
        } else if (hasOutputs) {
            // Output still wired: IN, and the output point is shown again.
            aDefaultImage.setIOType(ChannelImage.IO_Type.IN);
            aSelectedImage.setIOType(ChannelImage.IO_Type.IN);
            anOutputCPList.get(0).setVisibleInGraph(true);
        } else {
            // Nothing wired: BOTH, with both points visible so either side can be wired next.
            aDefaultImage.setIOType(ChannelImage.IO_Type.BOTH);
            aSelectedImage.setIOType(ChannelImage.IO_Type.BOTH);
            anInputCPList.get(0).setVisibleInGraph(true);
            anOutputCPList.get(0).setVisibleInGraph(true);
        }

        // check if *INPUT* exists to change IO
        if (!isAttached()){
            // Unlike connectionMade, the input-only switch here also requires the channel to be
            // detached.
            if (!hasInputs ) {
                if (inputExcists()) {
                    setAsInputOnly();
                }
            }
        }
    }

    /**
     * Changes only the default and selected images; point visibility and expressions are left as
     * they are.
     */
    public void setImgType(ChannelImage.IO_Type theIOType) {
        final ChannelImage aDefaultImage = (ChannelImage)getImage(Image_Type.DEFAULT);
        final ChannelSelectedImage aSelectedImage = (ChannelSelectedImage)getImage(Image_Type.SELECTED);

        aDefaultImage.setIOType(theIOType);
        aSelectedImage.setIOType(theIOType);
    }
    /**
     * True only when a first input point exists and is connected; any further points are ignored.
     */
    public boolean hasInputs() {
        final List<ConnectionPoint> anInputCPList = getInputPoints();
        
        if (!anInputCPList.isEmpty() && anInputCPList.get(0).hasConnection()) {
            return true;
        }
       return false; 
    }
    /**
     * Output counterpart of hasInputs, with the same first-point-only rule.
     */
    public boolean hasOutputs() {
        final List<ConnectionPoint> anOutputCPList = getOutputPoints();
        
        if (!anOutputCPList.isEmpty() && anOutputCPList.get(0).hasConnection()) {
            return true;
        }
        return false;
    }

}
