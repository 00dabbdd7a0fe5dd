/*
 * Draws a time component with two digital outputs and no inputs. The constructor creates both
 * output points, and once the node has a parent, update() sets OUT1 to the node identifier and
 * OUT2 to that identifier followed by .TIMELEFT.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.component.image.time.TimeGhostImage;
import se.ixtetia.wmultra.component.image.time.TimeImage;
import se.ixtetia.wmultra.component.image.time.TimeInvalidImage;
import se.ixtetia.wmultra.component.image.time.TimeSelectedImage;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.IconLoader;

public class Calendar extends IOObject {

    public Calendar() {
        setImage(Image_Type.DEFAULT, new TimeImage());
        setImage(Image_Type.SELECTED, new TimeSelectedImage());
        setImage(Image_Type.INVALID, new TimeInvalidImage());
        setImage(Image_Type.GHOST, new TimeGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("timeIcon.png"));
        addOutput();
    }

    @Override
    public final void update() {
        setTextToImages(itsNode.getName());
        TreeObjectNode aParentNode = (TreeObjectNode) itsNode.getParent();
        // Expressions are set only once the node sits under a parent; without one, only the label
        // is refreshed.
        if (aParentNode != null) {
            setTextToImages(itsNode.getName());

            // Node T, for example, gives "T" on OUT1 and "T.TIMELEFT" on OUT2.
            addExpression("OUT1", itsNode.getIdentifier());
            addExpression("OUT2", itsNode.getIdentifier() + ".TIMELEFT");
        }
    }

    @Override
    public void setAttached(boolean isAttached) {
    }

    @Override
    public final void setupMenu(MouseEvent e) {
        super.setupMenu(e);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);
    }

    @Override
    public void addInput() {
    }
    
    @Override
    public void addOutput() {
        // Both outputs sit at x 77, stacked 10 pixels apart at y 37 and 47.
        addOutput(new ConnectionPoint(this, new Output("OUT1",
                IOConnection.ConnectionType.DIGITAL, false),
                77, 37), true);
        addOutput(new ConnectionPoint(this, new Output("OUT2",
                IOConnection.ConnectionType.DIGITAL, false),
                77, 47), true);
    }    
}
