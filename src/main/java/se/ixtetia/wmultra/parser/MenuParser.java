/*
 * Builds the application's menu tree from menyer.txt, read from the defaultFiles folder relative
 * to the code base. parse reads the file into rows, and parseMenus walks those rows in order.
 * While walking, it keeps the most recent MAINMENU, MENU and SUBMENU names as context, so each
 * later row is registered under the path those names form. Regex helpers pull keys, colours and
 * icons out of each row. Every built component goes to the shared MenuController, so the row order
 * in the file decides the hierarchy.
 */
package se.ixtetia.wmultra.parser;

import java.awt.Dimension;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.menu.ItemMenu;
import se.ixtetia.wmultra.menu.ItemMenuAction;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.menu.Menu;
import se.ixtetia.wmultra.menu.SubMenu;
import se.ixtetia.wmultra.util.Constants;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.IconLoader;

/**
 *
 * Construct menu from menyer.txt
 * MAINMENU~SUBMENU~MENUITEM~
 *
 */
public class MenuParser implements BaseParser {

    private static final Logger LOGGER = Logger.getLogger("global");
    private static final Pattern KEYWORDS_PATTERN = Pattern.compile(".*?(MENU|SUBMENU|MENUITEM|).*?");

    public void parse() {
        try {
            // The URL(context, spec) constructor resolves the path against
            // WMultraBase.itsCodeBase, so a code base URL without a trailing slash loses its last
            // path segment.
            final URL url
                    = new URL(WMultraBase.itsCodeBase, "defaultFiles/"
                            + "menyer.txt");
            LOGGER.log(Level.INFO, "MenuParser.parse, Parsing menu, Reading file: {0}", url.getPath());

            final List<String> aMenuyerFile = FileLoader.INSTANCE.readMenuFile(url);
            parseMenus(aMenuyerFile);
            LOGGER.log(Level.INFO, "MenuParser.parse, Menu parser, Finished parsing menus");

        } catch (MalformedURLException ex) {
            // Only a malformed URL is caught here; in that case nothing is read, nothing is
            // registered and the failure is only logged.
            LOGGER.log(Level.SEVERE, "MenuParser.parse", ex);
        }
    }

    /**
     * Walks the rows once, top to bottom, keeping the three name variables as the running context.
     * Each row kind clears the deeper levels, so a new MAINMENU or MENU does not inherit a stale
     * submenu. Example: rows MAINMENU File, MENU Edit, SUBMENU Sub, MENUITEM Open register Edit
     * under File, Sub under File_Edit, and Open under File_Edit_Sub with resource key
     * File_Edit_Sub_Open.
     */
    private void parseMenus(final List<String> fileContent) {
        String aMainName = "";
        String aMenuName = "";
        String aSubMenuName = "";

        int i = 0;
        while (i < fileContent.size()) {
            final String row = fileContent.get(i);
            // The anchored checks below decide which branch runs. Each one needs its keyword at
            // the start of the row followed by whitespace, so a MENUITEM row never passes the MENU
            // check and a row runs at most one branch.
            if (containsKeyword(row)) {
                
                // Fix main menu
                if (Pattern.compile("^MAINMENU\\s{1,}.*?").matcher(row).matches()) {
                    // A new main menu starts a fresh context, so items below it are not filed
                    // under the previous main menu's menus.
                    aMenuName = "";
                    aSubMenuName = "";                    
                    String aMenuItemKey = "";
                    
                    aMainName = getMenuKey(row, "MAINMENU");
                    final MainMenu aMainMenu = new MainMenu(aMainName);
                    MenuController.INSTANCE.addMainMenu(aMainName, aMainMenu);
                }

                // Fix menu
                if (Pattern.compile("^MENU\\s{1,}.*?").matcher(row).matches()) {
                    // Only the submenu level is cleared; the main-menu name stays as the parent,
                    // so this menu's path is just the main-menu name.
                    aSubMenuName = "";                    
                    String aMenuItemKey = "";
                    
                    aMenuName = getMenuKey(row, "MENU");
                    // The display text is looked up in the resource bundle as path plus name; for
                    // example, menu Edit under main menu File uses File_Edit.
                    final String aMenuPath = getMenuPath(aMainName, "", "");

                    // The leading space keeps this from matching inside TEXT_HOVER_COLOR, which
                    // getTextHoverColor reads separately.
                    Constants.WMultraColor aHoverColor = getColor(" HOVER_COLOR", row);
                    final Constants.WMultraColor aTextHoverColor = getTextHoverColor(row);
                    final ImageIcon anIcon = IconLoader.loadImageIcon(getIcon(row));

                    final Menu aMenu = new Menu(aMenuName, 2, 
                            WMultraBase.getResourceBundleString(aMenuPath + "_" + aMenuName), new Dimension(155, 20), aHoverColor, 
                            anIcon, aTextHoverColor);                
                    MenuController.INSTANCE.addItemMenu(aMenuPath, aMenu);
                }

                // Fix submenu
                if (Pattern.compile("^SUBMENU\\s{1,}.*?").matcher(row).matches()) {
                    String aMenuItemKey = "";
                    
                    aSubMenuName = getMenuKey(row, "SUBMENU");
                    final String aMenuPath = getMenuPath(aMainName, aMenuName, "");
                    
                    // The leading space keeps " COLOR" from matching the tail of HOVER_COLOR or
                    // TEXT_HOVER_COLOR on the same row.
                    Constants.WMultraColor aColor = getColor(" COLOR", row);
                    final SubMenu aSubmenu = new SubMenu(aSubMenuName, 3, 
                            WMultraBase.getResourceBundleString(aMenuPath + "_" + aSubMenuName), new Dimension(171, 20), aColor);
                    MenuController.INSTANCE.addItemMenu(aMenuPath, aSubmenu);
                }

                // Fix items
                if (Pattern.compile("^MENUITEM\\s{1,}.*?").matcher(row).matches()) {
                    final String aMenuItemKey = getMenuKey(row, "MENUITEM");
                    // Items hang under the full current context. If no SUBMENU has appeared since
                    // the last MENU, getMenuPath drops the empty level and gives File_Edit rather
                    // than File_Edit_.
                    final String aMenuPath = getMenuPath(aMainName, aMenuName, aSubMenuName);
                    final String aFullMenuPath = aMenuPath + "_" + aMenuItemKey;

                    final Constants.WMultraColor aColor = getColor(" COLOR", row);
                    final Constants.WMultraColor aHoverColor = getColor(" HOVER_COLOR", row);
                    final Constants.WMultraColor aTextHoverColor = getTextHoverColor(row);
                    final ImageIcon anIcon = IconLoader.loadImageIcon(getIcon(row));

                    LOGGER.log(Level.INFO, "MenuParser.parseMenus, Menu item: {0}", WMultraBase.getResourceBundleString(aFullMenuPath)
                            + ":" + aFullMenuPath);

                    final ItemMenuAction aPopupAction = new ItemMenuAction(WMultraBase.getResourceBundleString(aFullMenuPath), aFullMenuPath, anIcon, null,  null);
                    final ItemMenu aComponentMenu = new ItemMenu(aMenuItemKey, aPopupAction, new Dimension(170, 20), aColor, aHoverColor, aTextHoverColor);
                    LOGGER.log(Level.INFO, "MenuParser.parseMenus, Adding menu item: {0}", aComponentMenu.getText());
                    // Items start disabled unless the user access type is CONFIG.
                    aComponentMenu.setEnabled(WMultraBase.itsUserAccess == WMultraBase.UserAccessType.CONFIG);
                    MenuController.INSTANCE.addItemMenu(aMenuPath, aComponentMenu);
                }
            }
            i++;
        }
    }    

    /**
     * Finds the first occurrence of the given key followed by whitespace, '=', whitespace and a
     * token, then maps the token to a WMultraColor constant by enum name. Whitespace is required
     * on both sides of '=', so HOVER_COLOR=RED is not recognised. A missing key, a one-character
     * token or a name that is not a constant all fall back to WHITE.
     */
    private Constants.WMultraColor getColor(final String theColorType, final String theRow) {
        // 1. Junk  
        // 2. Key
        // 3. White space
        // 4. '='
        // 5. White space
        // 6. Value
        // 7. Junk
        final Pattern p = Pattern.compile("(.*?)(" + theColorType + ")(\\s{1,})(=)(\\s{1,})([a-zA-Z_1-9]+)(.*?)");
        final Matcher m = p.matcher(theRow);
        if (m.matches()) {
            if (m.groupCount() == 7) {
                if (m.group(6).length() > 1) {
                    try {
                        return Constants.WMultraColor.valueOf(m.group(6));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return Constants.WMultraColor.WHITE;
    }

    /**
     * Uses the same matching rules as getColor, but for the fixed TEXT_HOVER_COLOR key, and
     * defaults to BLACK instead of WHITE.
     */
    private Constants.WMultraColor getTextHoverColor(final String theRow) {
        // 1. Junk  
        // 2. Key
        // 3. White space
        // 4. '='
        // 5. White space
        // 6. Value
        // 7. Junk
        final Pattern p = Pattern.compile("(.*?)(TEXT_HOVER_COLOR)(\\s{1,})(=)(\\s{1,})([a-zA-Z_1-9]+)(.*?)");
        final Matcher m = p.matcher(theRow);
        if (m.matches()) {
            if (m.groupCount() == 7) {
                if (m.group(6).length() > 1) {
                    try {
                        return Constants.WMultraColor.valueOf(m.group(6));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return Constants.WMultraColor.BLACK;
    }

    /**
     * Returns the text between the double quotes after ICON = ; for example, ICON = "open.png"
     * gives open.png, because the lazy group stops at the next quote. A missing entry or a name
     * shorter than two characters gives the empty string, which is then passed to IconLoader.
     */
    private String getIcon(final String theRow) {
        // 1. Junk  
        // 2. Icon
        // 3. White space
        // 4. '='
        // 5. White space
        // 6. Delimiter: "
        // 7. Icon name
        // 8. Delimiter: "
        // 9. Junk
        final Pattern p = Pattern.compile("(.*?)(ICON)(\\s{1,})(=)(\\s{1,})(\")(.*?)(\")(.*?)");
        final Matcher m = p.matcher(theRow);
        if (m.matches()) {
            if (m.groupCount() == 9) {
                if (m.group(7).length() > 1) {
                    try {
                        return m.group(7);
                    } catch (Exception e) {
                    }
                }
            }
        }
        return "";
    }

    /**
     * Joins the non-empty names with underscores, then strips the leading underscore that appears
     * when the main-menu name is empty. For example, ("", "Edit", "Sub") gives _Edit_Sub and then
     * Edit_Sub; three empty names give the empty string.
     */
    private String getMenuPath(final String aMainMenuName, final String aMenuName, final String aSubMenuName) {

        String aTmpKey = "";

        if (!aMainMenuName.equals("")) {
            aTmpKey += aMainMenuName;
        }

        if (!aMenuName.equals("")) {
            aTmpKey += "_" + aMenuName;
        }

        if (!aSubMenuName.equals("")) {
            aTmpKey += "_" + aSubMenuName;
        }

        if (aTmpKey.startsWith("_")) {
            aTmpKey = aTmpKey.substring(1);
        }

        return aTmpKey;
    }    

    /**
     * Returns the run of letters after the first occurrence of the keyword plus whitespace. A
     * digit or underscore ends the key, so MENUITEM Open2 gives Open. A key shorter than two
     * letters, or no match at all, returns null.
     */
    private String getMenuKey(String theRow, final String theMenu) {
        // 1: Junk
        // 2: theMenu
        // 3: whitespace
        // 4: Menu key
        // 5: Junk
        final Pattern p = Pattern.compile("(.*?)(" + theMenu + ")(\\s{1,})([a-zA-Z]+)(.*?)");
        final Matcher m = p.matcher(theRow);
        if (m.matches()) {
            if (m.groupCount() == 5) {
                if (m.group(4).length() > 1) {
                    return m.group(4);
                }
            }
        }
        return null;
    }

    private boolean containsKeyword(String theRow) {
        return KEYWORDS_PATTERN.matcher(theRow).matches();
    }
}
