package se.ixtetia.wmultra;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

import se.ixtetia.wmultra.ixtetia_controllers.StatusBarController;
import se.ixtetia.wmultra.ixtetia_controllers.TextController;
import se.ixtetia.wmultra.ixtetia_controllers.TreeController;
import se.ixtetia.wmultra.util.GPColors;

/**
 * The whole window: west the system info over the tree and the info text, east the main panel
 * over the error pane, and the status bar below both. The controllers must exist (setupClient).
 */
public class GPPanel extends JComponent {

    private static final int STATUS_BAR_HEIGHT = 60;

    public GPPanel() {
        setLayout(new BorderLayout());

        JPanel aWestPanel = new JPanel(new BorderLayout());
        aWestPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
        aWestPanel.setPreferredSize(new Dimension(WMultraBase.WEST_PANEL_WIDTH, 0));
        JComponent anInfoPanel = (JComponent) WMultraBase.itsNavController.getInfoPanel();
        anInfoPanel.setPreferredSize(new Dimension(WMultraBase.WEST_PANEL_WIDTH, WMultraBase.NORTH_PANEL_HEIGHT));
        aWestPanel.add(anInfoPanel, BorderLayout.NORTH);
        JSplitPane aWestSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                TreeController.INSTANCE.getResourceTreeScrollPane(), TextController.INSTANCE.getTextAreaScrollPane());
        aWestSplitPane.setBorder(null);
        aWestSplitPane.setResizeWeight(0.7);
        aWestSplitPane.setOneTouchExpandable(true);
        aWestPanel.add(aWestSplitPane, BorderLayout.CENTER);

        // The error pane starts collapsed at the bottom until it is dragged up.
        JSplitPane anEastSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT,
                WMultraBase.getMainPanel(), TextController.INSTANCE.getErrorAreaScrollPane());
        anEastSplitPane.setBorder(null);
        anEastSplitPane.setResizeWeight(1.0);
        anEastSplitPane.setOneTouchExpandable(true);
        anEastSplitPane.setDividerLocation(10000);

        JSplitPane aMainSplitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, aWestPanel, anEastSplitPane);
        aMainSplitPane.setBorder(null);
        aMainSplitPane.setOneTouchExpandable(true);
        add(aMainSplitPane, BorderLayout.CENTER);
        // The status bar leaves its height to its parent: its row of 50 px buttons is shown.
        JPanel aStatusBar = StatusBarController.INSTANCE.getStatusBar();
        aStatusBar.setPreferredSize(new Dimension(0, STATUS_BAR_HEIGHT));
        add(aStatusBar, BorderLayout.SOUTH);
    }
}
