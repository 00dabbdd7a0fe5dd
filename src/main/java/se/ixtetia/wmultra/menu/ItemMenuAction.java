/*
 * Turns a menu click into a notification on the owning IMenu, keyed by the last
 * underscore-separated part of the key name. For the DELETEINPB key it first guards the deletion.
 * It refuses, with a message, when the first selected tree node or that node's parent is an
 * application that is not stopped. Otherwise it asks for confirmation. setMainMenu must have
 * supplied the menu before actionPerformed runs.
 */
package se.ixtetia.wmultra.menu;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class ItemMenuAction extends AbstractAction
{
    private IMenu itsMenu;
    private final String itsKey;
   private final String itsKeyName;

    public ItemMenuAction(String theText, String theKeyName, ImageIcon icon, String desc, Integer mnemonic)
    {
        super(theText, icon);
        putValue(SHORT_DESCRIPTION, desc);
        putValue(MNEMONIC_KEY, mnemonic);
       itsKeyName = theKeyName;
        String[] aSplitKey = theKeyName.split("_");
        // For example, "MENU_EDIT_DELETEINPB" splits into MENU, EDIT and DELETEINPB, giving the
        // key "DELETEINPB"; a name with no underscore is its own key.
        itsKey = aSplitKey[aSplitKey.length - 1];
    } // end of ItemMenuAction

    public void setMainMenu(IMenu theMenu)
    {
        itsMenu = theMenu;
    } // end of setMainMenu

    public void actionPerformed(ActionEvent e)
    {
        if (itsKey.equals("DELETEINPB"))
        {
        	// Only the first selected node is checked; with nothing selected the checks are
        	// skipped and the observers are still notified.
        	List<TreeObjectNode> aSelectedNodes = ObjectModel.INSTANCE.getSelectedNodes();
	        if (aSelectedNodes.size() > 0)
            {
            	TreeObjectNode aSelectedNode = aSelectedNodes.get(0);
            	String aName = aSelectedNode.getName();
                if ((aSelectedNode instanceof ApplicationNode) && (((ApplicationNode)aSelectedNode).getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED))
                {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("THIS_APPLICATION_IS_RUNNING,_YOU_CAN_NOT_DELETE") + " " + aName + ".");
                    return;
                }
                // A node inside a running application is protected too, not just the application
                // node itself.
                if ((aSelectedNode.getParent() instanceof ApplicationNode) && (((ApplicationNode)aSelectedNode.getParent()).getRunStatus() != ApplicationNode.RUN_STATUS.STOPPED))
                {
                    JOptionPane.showMessageDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING,_YOU_CAN_NOT_DELETE") + " " + aName + ".");
                    return;
                }
                int n = JOptionPane.showConfirmDialog(WMultraBase.itsFrame, WMultraBase.getResourceBundleString("REMOVE_OBJECT") + " " + aName + "?", WMultraBase.getResourceBundleString("REMOVE"), JOptionPane.YES_NO_OPTION);

                // Any answer other than Yes, including closing the dialog, cancels without
                // notifying.
                if (n != JOptionPane.YES_OPTION)
                {
                    return;
                }
            }
        }
        // This is reached for every other key and for a confirmed or selection-less delete.
        itsMenu.notifyObservers(itsKey);
    } // end of actionPerformed
}
