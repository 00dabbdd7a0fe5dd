/*
 * Shows a modal yes/no dialog describing one login by its name, user name and URL. On Yes, the
 * login goes into the caller's favourites list and the whole list is written out through
 * FileLoader. On No, the dialog closes and neither the list nor the file changes.
 */
package se.ixtetia.wmultra;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import se.ixtetia.wmultra.util.FileLoader;

/**
 * Asks whether a login is to be kept among the favourites. Yes adds it, or replaces the equal
 * entry when it is an update, and saves the list.
 */
public class FavouriteDialog extends JDialog
{
    public enum Type
    {
        NEW, UPDATE
    }

    public FavouriteDialog(final Type theType, Frame theParent, final List<LoginData> theFavourites, final LoginData theLoginData)
    {
        super(theParent, WMultraBase.getResourceBundleString("FAVOURITE"), true);
        // Selected type index 1 shows the domain. Any other index shows the module name and module
        // address, joined by a space.
        String aName = theLoginData.getSelectedTypeIndex() == 1 ? theLoginData.getDomain() : theLoginData.getModuleName() + " " + theLoginData.getModuleAddress();
        // Only UPDATE adds its enum name, so the title reads e.g. "… (UPDATE):". The html tags let
        // the br tags split the label into three lines.
        JLabel aLabel = new JLabel("<html>" + WMultraBase.getResourceBundleString("FAVOURITE") + (theType == Type.UPDATE ? " (" + theType + ")" : "")
                + ":<br>" + aName + "<br>" + theLoginData.getUserName() + " " + theLoginData.getUrl() + "</html>");
        aLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        JButton aYesButton = new JButton(WMultraBase.getResourceBundleString("YES"));
        aYesButton.addActionListener(evt -> {
            // remove drops the first entry equal to this login, if there is one. add then appends
            // it, so an update replaces the old entry at the end of the list and a new login is
            // never listed twice.
            theFavourites.remove(theLoginData);
            theFavourites.add(theLoginData);
            // The full list is saved on every Yes before the dialog closes.
            FileLoader.INSTANCE.saveLoginData(theFavourites);
            dispose();
        });
        JButton aNoButton = new JButton(WMultraBase.getResourceBundleString("NO"));
        aNoButton.addActionListener(evt -> dispose());
        JPanel aButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        aButtonPanel.add(aYesButton);
        aButtonPanel.add(aNoButton);
        getContentPane().add(aLabel, BorderLayout.CENTER);
        getContentPane().add(aButtonPanel, BorderLayout.SOUTH);
        pack();
    }
}
