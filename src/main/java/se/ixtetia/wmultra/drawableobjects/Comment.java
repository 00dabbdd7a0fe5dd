/*
 * Draws a free-text comment on the diagram, using four image states plus a selected-background
 * image. It shows its node's comment text and sets up its own context menu.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.component.image.SelectedImage;
import se.ixtetia.wmultra.component.image.comment.CommentGhostImage;
import se.ixtetia.wmultra.component.image.comment.CommentImage;
import se.ixtetia.wmultra.component.image.comment.CommentInvalidImage;
import se.ixtetia.wmultra.component.image.comment.CommentSelectedImage;
import se.ixtetia.wmultra.nodes.CommentNode;
import se.ixtetia.wmultra.util.IconLoader;

public class Comment extends DrawableObject {

    public Comment() {
        setImage(Image_Type.DEFAULT, new CommentImage());
        setImage(Image_Type.SELECTED, new CommentSelectedImage());
        setImage(Image_Type.INVALID, new CommentInvalidImage());
        setImage(Image_Type.GHOST, new CommentGhostImage());        
        setImage(Image_Type.SELECTED_BACKGROUND, new SelectedImage());
        // Reuses the constant icon as its symbol.
        setSymbolImage(IconLoader.loadBufferedImage("constantIcon.png"));
    }

    /**
     * Sets the node's comment text to the images.
     */
    @Override
    public final void update() {
        // itsNode must be a CommentNode or the cast throws.
        setTextToImages(((CommentNode)itsNode).getComment());
    }

    /**
     * Sets the visibility of the menu items
     */
     @Override
    public final void setupMenu(MouseEvent e){
        // This does not call super.setupMenu. It fetches COMPONENTMENU from MenuController on
        // first use and keeps it in itsMenu.
        if (itsMenu == null) {
            itsMenu = MenuController.INSTANCE.getMenu("COMPONENTMENU");
        }
        
        // SETTINGS and DELETE are shown, while TEMPLATE and ALARM are hidden.
        itsMenu.setItemMenuVisible("SETTINGS", true);
        itsMenu.setItemMenuVisible("TEMPLATE", false);
        itsMenu.setItemMenuVisible("ALARM", false);
        itsMenu.setItemMenuVisible("DELETE", true);
    }
}
