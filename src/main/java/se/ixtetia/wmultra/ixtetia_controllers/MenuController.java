/*
 * Keeps top-level menus by name and attaches item menus to them from paths separated by
 * underscores. addItemMenu matches the first path segment against each main menu's own menu name,
 * not the map key, and passes the full segment array to every match.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import se.ixtetia.wmultra.menu.INamedMenu;
import se.ixtetia.wmultra.menu.MainMenu;

public enum MenuController
{
    INSTANCE;

    private Map<String, MainMenu> itsMenus = new HashMap<>();

    public void addMainMenu(String aMainName, MainMenu aMainMenu)
    {
        itsMenus.put(aMainName, aMainMenu);
    }

    public void addItemMenu(String theMenuPath, INamedMenu theMenu)
    {
        // File_Open splits into File and Open; an empty path, or one that starts with an
        // underscore, yields an empty first segment and is ignored.
        String[] aMenus = theMenuPath.split("_");
        if (!aMenus[0].equals(""))
        {
            Set<Map.Entry<String, MainMenu>> aSet = itsMenus.entrySet();
            for (Map.Entry<String, MainMenu> entry : aSet)
            {
                if (entry.getValue().getMenuName().equals(aMenus[0]))
                {
                    entry.getValue().addMenu(aMenus, theMenu);
                }
            }
        }
    }

    public MainMenu getMenu(String theMenu)
    {
        return itsMenus.get(theMenu);
    }
}
