/*
 * A menu item that paints its own flat background and switches to hover colors while the mouse is
 * over it. Mouse events are handled here rather than by Swing. A click hides the owning popup and
 * runs the ItemMenuAction, while entering and exiting go through menuSelectionChanged.
 * setPopupMenu has to be called before any click, because it supplies the popup that is hidden. It
 * also passes that popup to the action as the menu whose observers are notified.
 */
package se.ixtetia.wmultra.menu;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

import se.ixtetia.wmultra.util.Constants;

public class ItemMenu extends JMenuItem implements INamedMenu
{
    private JPopupMenu itsPopupMenu = null;
    private ItemMenuAction itsAction = null;
    private String itsMenuname;
    private Constants.WMultraColor itsBackgroundColor     = Constants.WMultraColor.WHITE;
    /**
     * This is the color that is actually painted; itsBackgroundColor is the resting color it
     * returns to on exit or after a click.
     */
    private Constants.WMultraColor itsCurrentBackgroundColor = Constants.WMultraColor.WHITE;
    /**
     * Deselection resets this to black, not to a stored value, so the resting text color is always
     * black.
     */
    private Constants.WMultraColor itsTextColor           = Constants.WMultraColor.BLACK;
     private Constants.WMultraColor itsHoverColor           = Constants.WMultraColor.WHITE;
     private Constants.WMultraColor itsHoverTextColor       = Constants.WMultraColor.BLACK;
    private Dimension itsDimension = null;

    /**
     * theColor becomes the hover background and theTextColor the hover text; the resting
     * background is theBackgroundColor.
     */
    public ItemMenu(String theMenuName,
    		 ItemMenuAction theAction, Dimension theDimension,
            Constants.WMultraColor theBackgroundColor, Constants.WMultraColor theColor, Constants.WMultraColor theTextColor)
    {
        super(theAction);
        itsMenuname = theMenuName;
        itsAction = theAction;
        itsDimension = theDimension;
        // Non-opaque stops Swing from filling the background, so the fill in paintComponent is the
        // only one.
        setOpaque(false);
        itsBackgroundColor = theBackgroundColor;
         itsCurrentBackgroundColor =  theBackgroundColor;
         itsHoverColor = theColor;
        itsHoverTextColor = theTextColor;
    }

    public void setPopupMenu(JPopupMenu thePopupMenu)
    {
        itsPopupMenu = thePopupMenu;
        // The popup must implement IMenu, or this cast throws ClassCastException.
        itsAction.setMainMenu((IMenu) itsPopupMenu);
    }

    /**
     * An item is a leaf, so a path routed down to it ends here and nothing is added.
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu)
    {
    }

    public void setMenuVisible(boolean theBoolean)
    {
        // Disabling along with hiding means the click branch in processMouseEvent, which checks
        // isEnabled, can't fire.
        this.setEnabled(theBoolean);
        this.setVisible(theBoolean);
    }

    public void setMenuEnabled(boolean theBoolean)
    {
        this.setEnabled(theBoolean);
    }

    public String getMenuName()
    {
        return itsMenuname;
    }

    /**
     * Shows the hover colors while the item is selected and the normal colors otherwise.
     */
    public void menuSelectionChanged(boolean me)
    {
        if (!me)
        {
            itsCurrentBackgroundColor = itsBackgroundColor;
            itsTextColor       = Constants.WMultraColor.BLACK;
        }
        else
        {
            itsCurrentBackgroundColor = itsHoverColor;
           itsTextColor       = itsHoverTextColor;
        }
        this.repaint();
    }

    @Override
    protected void processMouseEvent(MouseEvent e)
    {
        // super.processMouseEvent is not called, so registered mouse listeners, including the
        // look-and-feel's press and release handling, never see these events.
        switch (e.getID())
        {
            case MouseEvent.MOUSE_CLICKED:
                if (this.isEnabled())
                {
                    // The popup is hidden before the action runs, so it is already closed when the
                    // action opens any dialog.
                    itsPopupMenu.setVisible(false);
                    itsAction.actionPerformed(new ActionEvent(this, 0, ""));
                    // The popup is gone and no exit event will follow, so reset to normal
                    // colors. The next enter then starts from hover.
                    itsCurrentBackgroundColor = itsBackgroundColor;
                    itsTextColor       = Constants.WMultraColor.BLACK;
                }
                break;
            case MouseEvent.MOUSE_ENTERED:
                menuSelectionChanged(true);
                break;
            case MouseEvent.MOUSE_EXITED:
                menuSelectionChanged(false);
                break;
        }
    }

    @Override
    public void paintComponent(Graphics g)
    {
        // The background is filled before super paints, so the label and icon are drawn over it.
        g.setColor(itsCurrentBackgroundColor.getColor());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(itsTextColor.getColor());
        super.paintComponent(g);
    }

    @Override
    public Dimension getPreferredSize()
    {
        // A new Dimension is returned each call, so a caller changing it leaves itsDimension
        // unchanged.
        return new Dimension((int) itsDimension.getWidth(), (int) itsDimension.getHeight());
    }
}
