/*
 * A right-click popup menu that keeps its own list of named items beside Swing's children and
 * routes path-based additions to the matching item. It also broadcasts a chosen item's key to
 * registered observers. showMenu records the mouse position when it opens the popup, and
 * notifyObservers later passes that position with the key. Lookups go by menu name. Visibility and
 * enabling apply to every item with that name, but getItemMenu returns only the first.
 */
package se.ixtetia.wmultra.menu;

import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class MainMenu extends JPopupMenu implements IMenu
{
    /**
     * This list mirrors items added through add; each must implement INamedMenu, or the cast there
     * throws after Swing has already added it.
     */
    private List<INamedMenu> itsMenuItems = new ArrayList<INamedMenu>();
    private String             itsMenuName      = "";
    /**
     * A raw list of MenuSelectedObserver; observers are notified in registration order.
     */
    private ArrayList          itsObservers;
    /**
     * These are coordinates relative to the component the popup was triggered on; both are 0 until
     * the first trigger.
     */
    private int itsObjectXPos = 0;
    private int itsObjectYPos = 0;

    public MainMenu(String theName)
    {
        itsMenuName = theName;
        itsObservers = new ArrayList();
    }

    public final String getMenuName()
    {
        return itsMenuName;
    }

    @Override
    public final JMenuItem add(JMenuItem theMenuItem)
    {
        super.add(theMenuItem);
        itsMenuItems.add((INamedMenu) theMenuItem);
        return theMenuItem;
    }

    public final List<INamedMenu> getMenuItems()
    {
        return itsMenuItems;
    }

    public final INamedMenu getItemMenu(String theMenuName)
    {
        for (INamedMenu anItemMenu : itsMenuItems)
        {
            if (anItemMenu.getMenuName().equals(theMenuName))
            {
                return anItemMenu;
            }
        }
        // Returns null when no item has that name.
        return null;
    }

    public final void setItemMenuVisible(String theMenuName, boolean theBoolean)
    {
        for (INamedMenu anItemMenu : itsMenuItems)
        {
            if (anItemMenu.getMenuName().equals(theMenuName))
            {
                anItemMenu.setMenuVisible(theBoolean);
            }
        }
    }

    public final void setItemMenuEnable(String theMenuName, boolean theBoolean)
    {
        for (INamedMenu anItemMenu : itsMenuItems)
        {
            if (anItemMenu.getMenuName().equals(theMenuName))
            {
                anItemMenu.setMenuEnabled(theBoolean);
            }
        }
    }

    /**
     * Index 1 of the path names the item at this level. For example, {"Main","File"} forwards to
     * the item named "File", and {"Main"} or {"Main",""} adds here; index 0 is not read.
     */
    public void addMenu(String[] theMenuPath, INamedMenu theMenu)
    {
        // Every added menu is told that this popup owns it, however deep it ends up, so its clicks
        // notify this menu's observers.
        theMenu.setPopupMenu(this);
        if ((theMenuPath.length > 1) && (!theMenuPath[1].equals("")))
        {
            for (INamedMenu aMenu : itsMenuItems)
            {
                // If no item matches, the new menu is not added anywhere.
                if (aMenu.getMenuName().equals(theMenuPath[1]))
                {
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        }
        else
        {
            this.add((JMenuItem) theMenu);
        }
    }

    public final void registerObserver(MenuSelectedObserver o)
    {
        itsObservers.add(o);
    }

    public final void removeObserver(MenuSelectedObserver o)
    {
        // Only the first occurrence is removed; an unregistered observer is ignored.
        int i = itsObservers.indexOf(o);
        if (i >= 0)
        {
            itsObservers.remove(i);
        }
    }

    public final void notifyObservers(String theSymbol)
    {
        for (int i = 0; i < itsObservers.size(); i++)
        {
            MenuSelectedObserver observer = (MenuSelectedObserver) itsObservers.get(i);
            observer.menuSelected(theSymbol, itsObjectXPos, itsObjectYPos);
        }
    }

    public void showMenu(MouseEvent e)
    {
        // Whether press or release is the trigger depends on the platform; events that are not
        // triggers are ignored and leave the stored position unchanged.
        if (e.isPopupTrigger())
        {
            itsObjectXPos = e.getX();
            itsObjectYPos = e.getY();
            this.show(e.getComponent(), e.getX(), e.getY());
        }
    }
}
