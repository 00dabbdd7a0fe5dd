/*
 * Builds the breadcrumb navigation bar and creates info panels. The bar is built once in the
 * constructor and returned by getNavigationPanel; its labels are refreshed when node events 10 or
 * 14 arrive while the current application has an application type. getInfoPanel builds a new panel
 * on each call.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.InfoPanel;
import se.ixtetia.wmultra.ixtetia_views.NavigationPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.GPColors;

public class NavigationController implements NodeSelectedObserver
{
    private final NavigationPanel itsNavPanel;

    public enum LabelType
    {
        BREADCRUMB,
        INFO
    }

    public NavigationController()
    {
        itsNavPanel = new NavigationPanel();
        itsNavPanel.setPreferredSize(new Dimension(0, 30));
        itsNavPanel.setLayout(new BoxLayout(itsNavPanel, BoxLayout.LINE_AXIS));
        // The bar starts with a single label reading Ultra.
        itsNavPanel.add(itsNavPanel.createLabel(null, "Ultra", false));
        itsNavPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        itsNavPanel.setBorder(null);
    }

    @Override
    public void nodeEvent(final int theEventType, TreeObjectNode theNode)
    {
        switch (theEventType)
        {
            case 10:
            case 14:
            {
                // endsWith matches every type ending in APPLICATION, ROOTAPPLICATION and
                // SCRIPTAPPLICATION included.
                if (ObjectModel.INSTANCE.getCurrentApplication().getType().endsWith("APPLICATION"))
                {
                    itsNavPanel.updateLabels();
                }
            }
            // Cases 10 and 14 fall through to this break, which only ends the switch.
            default:
                break;
        }
    }

    public Component getNavigationPanel()
    {
        return itsNavPanel;
    }

    public Component getInfoPanel()
    {
        InfoPanel anInfoPanel = new InfoPanel();
        anInfoPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());

        anInfoPanel.add(anInfoPanel.createLabel());

        return anInfoPanel;
    }
}
