package se.ixtetia.wmultra.menu;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;

/**
 * Action that notifies the main menu observers with the item key.
 */
public class ItemMenuAction extends AbstractAction {


    /**
     * Menu
     */
    private IMenu itsMenu;
	/**
	 * The name of the action
	 */
	private final String itsKeyName;
    /**
     * The last part of the key name, after the final underscore
     */
    private final String itsKey;



	/**
	 * Creates a new menu.
	 *
     * @param theText
	 * @param theKeyName
     * @param icon
     * @param desc
     * @param mnemonic
	 */
	public ItemMenuAction(final String theText, final String theKeyName, final ImageIcon icon, final String desc, final Integer mnemonic) {
        super(theText, icon);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
		itsKeyName = theKeyName;
        final String[] aSplitKey = theKeyName.split("_");
        // The key is the text after the last underscore: "MENU_OPEN" gives "OPEN". A name without
        // an underscore is used whole.
        itsKey = aSplitKey[aSplitKey.length - 1];
	}

    /**
     * The main menu
     * @param theMenu IMenu
     */
    public void setMainMenu(IMenu theMenu) {
        itsMenu = theMenu;
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
     * @param e ActionEvent
     */
    public void actionPerformed(ActionEvent e) {
        // setMainMenu must have run first. Observers receive the short key, not the full key name.
        itsMenu.notifyObservers(itsKey);
    }
}
