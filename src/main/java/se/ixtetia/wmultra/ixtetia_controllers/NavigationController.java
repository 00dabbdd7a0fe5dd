/*
 * Builds the top navigation strip and keeps its labels in step with the open application by
 * listening for node events. The constructor creates the panel once, with a height taken from
 * WMultraBase, a horizontal box layout and a single starting label. nodeEvent later asks that same
 * panel to refresh its labels. getInfoPanel, unlike getNavigationPanel, builds a new panel on each
 * call.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BoxLayout;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.InfoPanel;
import se.ixtetia.wmultra.ixtetia_views.NavigationPanel;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedObserver;
import se.ixtetia.wmultra.ixtetia_views.NodeSelectedSubject;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.util.GPColors;

public class NavigationController implements NodeSelectedObserver {
    
    private final NavigationPanel itsNavPanel;
    
    public enum LabelType {
        BREADCRUMB,
        INFO;
    }
    
    public NavigationController() {
        itsNavPanel = new NavigationPanel();
        itsNavPanel.setPreferredSize(new Dimension(0, WMultraBase.NORTH_PANEL_HEIGHT));
        itsNavPanel.setLayout(new BoxLayout(itsNavPanel, BoxLayout.LINE_AXIS));
        itsNavPanel.add(itsNavPanel.createLabel(null, "Ultra", false));
        itsNavPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        itsNavPanel.setBorder(null);
    }
     
    /**
     * Other event types fall through the switch with no effect. For the two handled events,
     * getCurrentApplication() must return a node, or the type check throws a NullPointerException.
     */
    @Override
    public void nodeEvent(int theEventType) {
        switch (theEventType) {
            case NodeSelectedSubject.APPLICATION_OPENED:
            case NodeSelectedSubject.APPLICATION_RELOADED:
                // Only the opened and reloaded events refresh, and only for types ending in APPLICATION,
                // which includes ROOTAPPLICATION and SUBSCRIPTAPPLICATION.
                if (ObjectModel.INSTANCE.getCurrentApplication().getType().endsWith("APPLICATION")) {itsNavPanel.updateLabels();}
                break;
        }
    }
    
    public Component getNavigationPanel() {
        return itsNavPanel;
    }
    
    /**
     * A fresh InfoPanel with one label is returned on every call, so two calls give two separate
     * panels, and no reference to either is kept here.
     */
    public Component getInfoPanel() {
        InfoPanel anInfoPanel = new InfoPanel();
        anInfoPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        anInfoPanel.add(anInfoPanel.createLabel());
        return anInfoPanel;
    }
}
