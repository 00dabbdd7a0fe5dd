/*
 * A source object with no inputs and one digital output, OUT1, whose expression is the node's
 * numeric value written as a literal. update formats that value and copies the node's
 * result-display flag to the default, selected and ghost images. detach returns the object and its
 * output point to the unattached layout they are built with.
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

        setImage(Image_Type.DEFAULT, new ConstantImage());
        setImage(Image_Type.SELECTED, new ConstantSelectedImage());
        setImage(Image_Type.INVALID, new ConstantInvalidImage());
        setImage(Image_Type.GHOST, new ConstantGhostImage());
        setSymbolImage(IconLoader.loadBufferedImage("constantIcon.png"));

        addOutput();
    }

    @Override
    public final void update() {
        double aConstantValue = itsNode.getValue();

        // English symbols force "." as the decimal separator, and 340 fraction digits keep every
        // digit a double can show. The # pattern drops trailing zeros and grouping, so 2.0 becomes
        // "2" and 2.5 becomes "2.5".
        DecimalFormat df = new DecimalFormat("#.#", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
        df.setMaximumFractionDigits(340); 
        
        addExpression("OUT1", "" + df.format(aConstantValue));

        getImage(Image_Type.DEFAULT).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.SELECTED).setShowResValue(itsNode.getShowResValue());
        getImage(Image_Type.GHOST).setShowResValue(itsNode.getShowResValue());
    }

    //*** Menu interaction ** Begin
    @Override
    public final void setupMenu(MouseEvent e) {
        // Relies on the superclass to obtain itsMenu before the items are adjusted.
        super.setupMenu(e);
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("DELETE", true);

    }
    //*** Menu interaction ** End

    @Override
    public void addInput() {
    }

    @Override
    public void addOutput() {
        // Called from the constructor; the point sits at offset (77, 37), the same offset detach
        // restores.
        addOutput(new ConnectionPoint(this, new Output("OUT1", IOConnection.ConnectionType.DIGITAL, false), 77, 37), true);
    }

    @Override
    public void detach() {

        // Acts only when output 0 exists: it restores the object's unattached size and puts the
        // output back where addOutput placed it, visible in the graph.
        ConnectionPoint aCP = getOutputPoint(0);
        if( aCP != null ) {
            setAttached( false );
            setDeltaPos( 40, 20 );
            setHeight( 40 );
            aCP.setDeltaPos( 77, 37 );
            aCP.setVisibleInGraph(true);
        }

    }
  

}
