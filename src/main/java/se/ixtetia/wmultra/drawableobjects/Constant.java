/*
 * Models a constant block with a single digital output OUT1 and no inputs. Its update reads the
 * value from its tree node, shows it on the images and stores it as the OUT1 expression in plain
 * decimal form. Detaching resets the block's size and offset and moves the output back to its
 * standalone place.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import se.ixtetia.wmultra.component.image.constant.ConstantGhostImage;
import se.ixtetia.wmultra.component.image.constant.ConstantImage;
import se.ixtetia.wmultra.component.image.constant.ConstantInvalidImage;
import se.ixtetia.wmultra.component.image.constant.ConstantSelectedImage;
import se.ixtetia.wmultra.util.IconLoader;

public class Constant extends IOObject {

    public Constant() {
        super();
        setImage(DrawableObject.Image_Type.DEFAULT, new ConstantImage());
        setImage(DrawableObject.Image_Type.SELECTED, new ConstantSelectedImage());
        setImage(DrawableObject.Image_Type.INVALID, new ConstantInvalidImage());
        setImage(DrawableObject.Image_Type.GHOST, new ConstantGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("constantIcon.png"));
        addOutput();
    }
        
    public final void update() {
        double aConstantValue = itsNode.getValue();
        // English symbols give a '.' decimal separator, and the pattern has no grouping, so 2.0
        // becomes "2" and 0.125 becomes "0.125"; 340 fraction digits is the DecimalFormat limit
        // for doubles, so the value is not rounded to the one decimal the pattern alone would
        // allow.
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setMaximumFractionDigits(340);
        setValueToImages(aConstantValue);
        addExpression("OUT1", "" + df.format(aConstantValue));
    }
        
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
        // OUT1 sits at offset (77, 37); detach uses the same offset to put it back.
        addOutput(new ConnectionPoint(this,
                new Output("OUT1", IOConnection.ConnectionType.DIGITAL, false),
                77, 37), true);
    }

    @Override
    public void detach() {
        ConnectionPoint aCP = getOutputPoint(0);
        // Does nothing when the block has no output point; otherwise it restores the unattached
        // size and offset and makes the output visible again.
        if (aCP != null) {
            setAttached(false);
            setDeltaPos(40, 20);
            setHeight(40);
            aCP.setDeltaPos(77, 37);
            aCP.setVisibleInGraph(true);
        }
    }
}
