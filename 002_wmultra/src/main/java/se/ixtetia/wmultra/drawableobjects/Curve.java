/*
 * A ClonedComponent for curves. After the shared update, it shows the node's name and value on its
 * images and rewrites the OUT1 expression so its CURVE placeholder names this node.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.util.IconLoader;

public class Curve extends ClonedComponent {

	public Curve() {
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
        public void update(){
            // super.update must run first because it fills itsExpressions; if OUT1 is absent, null
            // is stored back, since replaceCurve passes null through.
            super.update();
            setTextToImages(itsNode.getName());
            setValueToImages(itsNode.getValue());
            itsExpressions.put("OUT1", replaceCurve(itsExpressions.get("OUT1")));
        }

        //*** Menu interaction ** Begin
    @Override
	public void setupMenu(MouseEvent e) {
		
			// Fetched once and reused; unlike the other objects, this method also shows the menu
			// itself.
			if (itsMenu == null) {
				itsMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
			}
			itsMenu.setItemMenuVisible("SETTINGS", true);
			itsMenu.setItemMenuVisible("TEMPLATE", false);
			itsMenu.setItemMenuVisible("LOCKAPP", false);
            itsMenu.setItemMenuVisible("ALARM", false);
			itsMenu.setItemMenuVisible("DELETE", true);
			itsMenu.showMenu( e );

	}

    // Substitutes the CURVE placeholder in an expression with the node's identifier
    private String replaceCurve( String theStatement ){
        // Every occurrence is replaced, e.g. "CURVE(x)" with identifier "c7" gives "c7(x)"; a
        // missing identifier leaves the text unchanged.
        String aNewStatement = theStatement;
        String anIdentifier = itsNode.getIdentifier();
        if( theStatement != null && anIdentifier != null  ){
        	aNewStatement = theStatement.replace( "CURVE", anIdentifier );
        }

        return aNewStatement;
    }


    //*** Menu interaction ** End


}
