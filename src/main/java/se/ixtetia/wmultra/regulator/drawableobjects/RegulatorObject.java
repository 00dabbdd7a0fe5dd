/*
 * Drawable regulator object with one image per display state: default, selected, invalid and
 * ghost. Offsets are applied to all four together, so switching state does not shift the picture.
 * Its label comes from the attached node's name, and setupMenu opens the shared component menu.
 */
package se.ixtetia.wmultra.regulator.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.regulator.image.RegulatorObjectImage;
import se.ixtetia.wmultra.util.IconLoader;

public class RegulatorObject extends DrawableObject {
    public RegulatorObject() {
        // Each state gets its own image instance, so per-image settings stay independent.
        // Subclasses overwrite these entries after this constructor runs.
        setImage(Image_Type.DEFAULT, new RegulatorObjectImage());
        setImage(Image_Type.SELECTED, new RegulatorObjectImage());
        setImage(Image_Type.INVALID, new RegulatorObjectImage());
        setImage(Image_Type.GHOST, new RegulatorObjectImage());
    }

    public void setSymbolImage(String theSymbolName) {
        // The symbol is loaded by name from the relative symbollibs directory.
        setSymbolImage(IconLoader.loadBufferedImage("../symbollibs/", theSymbolName));
    }

    public void setDeltaX(int theDeltaX) {
        itsImages.get(Image_Type.DEFAULT).setDeltaXPos(theDeltaX);
        itsImages.get(Image_Type.SELECTED).setDeltaXPos(theDeltaX);
        itsImages.get(Image_Type.INVALID).setDeltaXPos(theDeltaX);
        itsImages.get(Image_Type.GHOST).setDeltaXPos(theDeltaX);
    }

    public void setDeltaY(int theDeltaY) {
        itsImages.get(Image_Type.DEFAULT).setDeltaYPos(theDeltaY);
        itsImages.get(Image_Type.SELECTED).setDeltaYPos(theDeltaY);
        itsImages.get(Image_Type.INVALID).setDeltaYPos(theDeltaY);
        itsImages.get(Image_Type.GHOST).setDeltaYPos(theDeltaY);
    }

    @Override
    public void update() {
        // Requires an attached node, whose name is passed to the images as their text.
        setTextToImages(itsNode.getName());
    }

    @Override
    public void setupMenu(MouseEvent e) {
        final MainMenu aMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
        aMenu.setItemMenuVisible("SETTINGS", true);
        aMenu.setItemMenuVisible("DELETE", true);
        aMenu.showMenu(e);
    }
}
