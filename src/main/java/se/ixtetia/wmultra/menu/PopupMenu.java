/*
 * A popup menu that records each added item as an INamedMenu and routes path additions on index 1
 * to the matching item. It adds the menu directly when the path has no second entry or that entry
 * is empty. Unlike MainMenu it neither tells added menus their owner nor notifies observers.
 */
package se.ixtetia.wmultra.menu;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

public class PopupMenu extends JPopupMenu
{
    private List<INamedMenu> itsMenuItems = new ArrayList<INamedMenu>();

    @Override
    public JMenuItem add(JMenuItem theMenuItem)
    {
        // The item must implement INamedMenu, or the cast throws after Swing has already added it.
        super.add(theMenuItem);
        itsMenuItems.add((INamedMenu) theMenuItem);
        return theMenuItem;
    }

    public void addMenu(String[] theMenuPath, INamedMenu theMenu)
    {
        if ((theMenuPath.length > 1) && (!theMenuPath[1].equals("")))
        {
            for (INamedMenu aMenu : itsMenuItems)
            {
                if (aMenu.getMenuName().equals(theMenuPath[1]))
                {
                    // When no item matches the name, nothing is added.
                    aMenu.addMenu(theMenuPath, theMenu);
                }
            }
        }
        else
        {
            this.add((JMenuItem) theMenu);
        }
    }
}
