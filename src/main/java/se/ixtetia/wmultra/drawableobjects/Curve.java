/*
 * Represents a cloned component drawn with a curve icon. Its update runs the inherited update,
 * shows the node's name and value, then rewrites the OUT1 expression so every "CURVE" becomes the
 * node's identifier. Its menu enables settings and delete, hides template and alarm, and opens at
 * once.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.util.IconLoader;

public class Curve extends ClonedComponent {

    public Curve() {
        super();
        setSymbolImage(IconLoader.loadBufferedImage("curveIcon.png"));
    }

    @Override
    public void addInput() {
        super.addInput();
    }

    @Override
    public void addOutput() {
        super.addOutput();
    }

    @Override
    public void update() {
        super.update();
        setTextToImages(itsNode.getName());
        setValueToImages(itsNode.getValue());
        // When there is no OUT1 entry, get returns null, replaceCurve returns null and null is
        // stored under OUT1.
        itsExpressions.put("OUT1", replaceCurve(itsExpressions.get("OUT1")));
    }

    @Override
    public void setupMenu(MouseEvent e) {
        if (itsMenu == null) {
            itsMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
        }
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("TEMPLATE", false);
        itsMenu.setItemMenuVisible("ALARM", false);
        itsMenu.setItemMenuVisible("DELETE", true);
        // Unlike ConnectionLine, this opens the menu itself as part of setup.
        itsMenu.showMenu(e);
    }
  

    /**
     * Plain substring replacement of every match: with identifier "C7", "CURVE(x)" becomes "C7(x)"
     * and "CURVES" becomes "C7S"; a null statement or identifier returns the statement unchanged.
     */
    private String replaceCurve(String theStatement) {
        String aNewStatement = theStatement;
        String anIdentifier = itsNode.getIdentifier();
        if (theStatement != null && anIdentifier != null) {
            aNewStatement = theStatement.replace("CURVE", anIdentifier);
        }
        return aNewStatement;
    }    
}
