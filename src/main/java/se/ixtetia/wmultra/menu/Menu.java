/*
 * A top-level menu that routes additions on path index 2 to its SubMenus and toggles its own hover
 * colors. It opens its popup to its right and opens every SubMenu's popup along with it. SubMenu's
 * own setPopupMenuVisible does nothing, so this class opens and closes each child through
 * setPopupMenuVisible2.
 */
package se.ixtetia.wmultra.menu;

import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import se.ixtetia.wmultra.util.Constants;

public class Menu extends BaseMenu
{
    /**
     * menuSelectionChanged flips this on every call and ignores its argument, so enter and exit
     * calls must alternate to keep the colors in step.
     */
    private boolean itsColorToggle = false;
     private Constants.WMultraColor itsHoverColor = Constants.WMultraColor.WHITE;
    private Constants.WMultraColor itsTextHoverColor = Constants.WMultraColor.WHITE;
    private List<INamedMenu> itsPopupMenus = new ArrayList<INamedMenu>();

    public Menu(String theMenuName, int theBoxLayout, String label, Dimension theDimension, Constants.WMultraColor theHoverColor, ImageIcon theIcon, Constants.WMultraColor theTextHoverColor)
    {
        super(theBoxLayout, label, theDimension);
        itsMenuName = theMenuName;
        setIcon(theIcon);
        itsHoverColor = theHoverColor;
        itsTextHoverColor = theTextHoverColor;
    }

    /**
     * For example, {"Main","File","Recent"} forwards to the submenu named "Recent"; a path of
     * length two or an empty third entry adds theMenu here.
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu)
    {
        if ((theMenuPath.length > 2) && (!theMenuPath[2].equals("")))
        {
            for (INamedMenu aMenu : itsPopupMenus)
            {
                if (aMenu.getMenuName().equals(theMenuPath[2]))
                {
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        }
        else
        {
            // Anything added directly must be a JMenu, or this cast throws.
            addSubmenu((JMenu) theMenu);
        }
    }

    public JMenuItem addSubmenu(JMenu menuItem)
    {
        JMenuItem aJMenuItem = super.add(menuItem);
        // Setting popup visibility casts each entry to SubMenu, so only SubMenus should pass
        // through here.
        itsPopupMenus.add((INamedMenu) menuItem);
        return aJMenuItem;
    }

    public void setMenuVisible(boolean theD)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setMenuEnabled(boolean theD)
    {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void menuSelectionChanged(boolean me)
    {
        if (itsColorToggle)
        {
            itsBackgroundColor = Constants.WMultraColor.WHITE;
            itsTextColor       = Constants.WMultraColor.BLACK;
            itsColorToggle     = false;
        }
        else
        {
             itsBackgroundColor = itsHoverColor;
            itsTextColor       = itsTextHoverColor;
            itsColorToggle     = true;
        }
        this.repaint();
    }

    @Override
    public void setPopupMenuVisible(boolean b)
    {
        // The method acts only on a change, so a repeated call with the same value does nothing.
        if ((b != isPopupMenuVisible()))
        {
            // JPopupMenu.show needs the invoker's screen location, which a menu not on screen
            // can't give; in that case the popup is hidden instead.
            if ((b) && (isShowing()))
            {
                // Using x = width and y = 0 puts the popup flush with the menu's right edge,
                // top-aligned.
                getPopupMenu().show(this, getWidth(), 0);
                for (INamedMenu jMenu : itsPopupMenus)
                {
                    ((SubMenu) jMenu).setPopupMenuVisible2(b);
                }
            }
            else
            {
                // Closing also closes every submenu popup.
                getPopupMenu().setVisible(false);
                for (INamedMenu jMenu : itsPopupMenus)
                {
                    ((SubMenu) jMenu).setPopupMenuVisible2(false);
                }
            }
        }
    }
}
