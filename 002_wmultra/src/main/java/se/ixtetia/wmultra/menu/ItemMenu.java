package se.ixtetia.wmultra.menu;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import se.ixtetia.wmultra.util.Constants;

/**
 * A menu item that triggers an ItemMenuAction.
 */
public class ItemMenu extends JMenuItem implements INamedMenu {
    /**
     * Menu
     */
    private JPopupMenu itsPopupMenu = null;
    /**
     * A menu action
     */
    private ItemMenuAction itsAction = null;
    /**
     * The menu name
     */
    private final String itsMenuname;
    /**
     * Background color when not hover
     */
    private Constants.WMultraColor itsBackgroundColor = Constants.WMultraColor.WHITE;
    /**
     * Background color used for paint
     */
    private Constants.WMultraColor itsCurrentBackgroundColor = Constants.WMultraColor.WHITE;
    /**
     * Text color
     */
    private Constants.WMultraColor itsTextColor = Constants.WMultraColor.BLACK;
    /**
     * Background color when hover
     */
    private Constants.WMultraColor itsHoverColor = Constants.WMultraColor.WHITE;
    /**
     * Text color when hover
     */
    private Constants.WMultraColor itsHoverTextColor = Constants.WMultraColor.BLACK;
    /**
     * The item size
     */
    private final Dimension itsDimension;


    /**
     * Creates a new menu.
     *
     * @param theMenuName
     * @param theAction ItemMenuAction
     * @param theDimension Dimension
     * @param theBackgroundColor Color
     * @param theColor Color
     * @param theTextColor Color
     */
    public ItemMenu(final String theMenuName, final ItemMenuAction theAction, final Dimension theDimension, final Constants.WMultraColor theBackgroundColor, final Constants.WMultraColor theColor, final Constants.WMultraColor theTextColor) {
        // The action supplies the item's text, icon, description and mnemonic.
        super(theAction);
        itsMenuname = theMenuName;
        itsAction = theAction;
        itsDimension = theDimension;
        // Not opaque, because paintComponent fills the current background itself.
        this.setOpaque(false);
        itsBackgroundColor = theBackgroundColor;
        itsCurrentBackgroundColor = theBackgroundColor;
        // theColor and theTextColor are the hover colours. The normal text colour stays black.
        itsHoverColor = theColor;
        itsHoverTextColor = theTextColor;
    }


    /**
     * @see se.ixtetia.wmultra.menu.INamedMenu#setPopupMenu(javax.swing.JPopupMenu)
     * @param thePopupMenu JPopupMenu
     */
    public void setPopupMenu(JPopupMenu thePopupMenu) {
        itsPopupMenu = thePopupMenu;
        // The popup must implement IMenu, or the cast throws ClassCastException. Clicks on this
        // item notify that menu's observers.
        itsAction.setMainMenu((IMenu) itsPopupMenu);

    }

    /**
     * @see se.ixtetia.wmultra.menu.INamedMenu#addMenu(java.lang.String[], se.ixtetia.wmultra.menu.INamedMenu)
     * @param theMenuPath
     * @param theMenu INamedMenu
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu) {
    }

    /**
     * @see se.ixtetia.wmultra.menu.INamedMenu#setMenuVisible(boolean)
     * @param theBoolean
     */
    public void setMenuVisible(boolean theBoolean) {
        this.setVisible(theBoolean);
    }
    /**
     * @see se.ixtetia.wmultra.menu.INamedMenu#setMenuEnabled(boolean)
     * @param theBoolean
     */
    public void setMenuEnabled(boolean theBoolean) {
        this.setEnabled(theBoolean);
    }

    /**
     * @see se.ixtetia.wmultra.menu.INamedMenu#getMenuName()
     */
    public String getMenuName() {
        return itsMenuname;
    }


    /**
     * Toggles between the normal and the hover colors.
     * @see javax.swing.JMenuItem#menuSelectionChanged(boolean)
     * @param me
     */
    public void menuSelectionChanged(boolean me) {
        // The argument gives the state. Enter passes true and exit passes false, so the colours
        // follow the selection.
        if (!me) {
            itsCurrentBackgroundColor = itsBackgroundColor;
            // Normal text is always black, not a colour given at construction.
            itsTextColor = Constants.WMultraColor.BLACK;
        } else {
            itsCurrentBackgroundColor = itsHoverColor;
            itsTextColor = itsHoverTextColor;
        }
        this.repaint();
    }



    /**
     * @see java.awt.Component#processMouseEvent(java.awt.event.MouseEvent)
     * @param e MouseEvent
     */
    @Override
    protected void processMouseEvent(MouseEvent e) {
        // super.processMouseEvent is never called, so mouse listeners and the look-and-feel's
        // mouse handling do not see these events.
        int id = e.getID();
        switch ( id ) {
            case MouseEvent.MOUSE_CLICKED:
                // setPopupMenu must have run before a click, since itsPopupMenu is read here. The
                // popup is hidden before the action runs, so observers run with the menu already
                // closed.
                if (this.isEnabled()) {
                    // Close the menu
                    itsPopupMenu.setVisible(false);
                    // The action does not read the event, so id 0 and an empty command are enough.
                    this.itsAction.actionPerformed(new ActionEvent(this, 0, ""));
                    // Reset straight to the normal state so the next MOUSE_ENTERED shows the hover
                    // colours.
                    itsCurrentBackgroundColor = itsBackgroundColor;
                    itsTextColor = Constants.WMultraColor.BLACK;
                }
                break;
            case MouseEvent.MOUSE_ENTERED:
                this.menuSelectionChanged(true);
                break;
            case MouseEvent.MOUSE_EXITED:
                this.menuSelectionChanged(false);
                break;
            default:
                break;
        }
    }


    /**
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     * @param g java.awt.Graphics
     */
    @Override
    public void paintComponent(Graphics g) {
        Color aColor = itsCurrentBackgroundColor.getColor();
        g.setColor(aColor);
        g.fillRect(0, 0, this.getWidth(), this.getHeight());
        g.setColor(itsTextColor.getColor());
        super.paintComponent(g);
    }

    /**
     * @see java.awt.Component#getPreferredSize()
     * @return Dimension
     */
    @Override
    public Dimension getPreferredSize() {
        // A new Dimension on each call, so a caller changing the result does not resize the item.
        return new Dimension((int) itsDimension.getWidth(), (int) itsDimension.getHeight());
    }

}
