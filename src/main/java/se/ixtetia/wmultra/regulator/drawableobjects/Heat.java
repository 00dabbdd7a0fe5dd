/*
 * A regulator drawing object drawn through HeatImage, with one image per state: default, selected,
 * invalid and ghost. Both offset setters push the same shift into all four images so switching
 * state never moves the picture; update does nothing, and setupMenu shows the shared component
 * menu.
 */
package se.ixtetia.wmultra.regulator.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.regulator.image.HeatImage;

public class Heat extends RegulatorObject {

	/**
	 * Konstruktor.
	 */
	public Heat() {
		setImage(DrawableObject.Image_Type.DEFAULT, new HeatImage());
		setImage(DrawableObject.Image_Type.SELECTED, new HeatImage());
		setImage(DrawableObject.Image_Type.INVALID, new HeatImage());
		setImage(DrawableObject.Image_Type.GHOST, new HeatImage());
	}

	/**
	 * Every state has its own image instance, so each must receive the x offset to stay aligned
	 * with the others.
	 */
	@Override
	public void setDeltaX(int theDeltaX) {
		itsImages.get(DrawableObject.Image_Type.DEFAULT).setDeltaXPos(theDeltaX);
		itsImages.get(DrawableObject.Image_Type.SELECTED).setDeltaXPos(theDeltaX);
		itsImages.get(DrawableObject.Image_Type.INVALID).setDeltaXPos(theDeltaX);
		itsImages.get(DrawableObject.Image_Type.GHOST).setDeltaXPos(theDeltaX);
	}

	@Override
	public void setDeltaY(int theDeltaY) {
		itsImages.get(DrawableObject.Image_Type.DEFAULT).setDeltaYPos(theDeltaY);
		itsImages.get(DrawableObject.Image_Type.SELECTED).setDeltaYPos(theDeltaY);
		itsImages.get(DrawableObject.Image_Type.INVALID).setDeltaYPos(theDeltaY);
		itsImages.get(DrawableObject.Image_Type.GHOST).setDeltaYPos(theDeltaY);
	}

	@Override
	public void update() {

	}

	/**
	 * Makes the settings and delete items visible on the shared component menu before showing it
	 * at the event.
	 */
	@Override
	public void setupMenu(MouseEvent e) {
		MainMenu aMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
		aMenu.setItemMenuVisible("SETTINGS", true);
		aMenu.setItemMenuVisible("DELETE", true);
		aMenu.showMenu(e);
	}
}
