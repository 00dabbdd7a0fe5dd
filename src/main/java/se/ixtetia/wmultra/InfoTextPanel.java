/*
 * Builds a read-only text pane inside a borderless scroll pane, with a right-aligned clear button
 * below it. The panel only creates and exposes these widgets, so the code that takes the button
 * must attach the clearing action.
 */
package se.ixtetia.wmultra;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;

import se.ixtetia.wmultra.util.GPColors;

/**
 * The info text pane in a scroll pane, with the button that clears it below.
 */
public class InfoTextPanel extends JPanel {

    private final JTextPane itsInfoTextPane = new JTextPane();
    private final JButton itsClearButton = new JButton(WMultraBase.getResourceBundleString("CLEAR_MESSAGES"));

    public InfoTextPanel() {
        super(new BorderLayout());
        setBackground(GPColors.Colors.BACKGROUND.getColor());
        // Not editable, so text reaches the pane only through getInfoTextPane.
        itsInfoTextPane.setEditable(false);
        itsInfoTextPane.setBackground(GPColors.Colors.BACKGROUND.getColor());
        JScrollPane aScrollPane = new JScrollPane(itsInfoTextPane);
        aScrollPane.setBorder(null);
        add(aScrollPane, BorderLayout.CENTER);
        JPanel aButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        // Transparent, so the panel's background colour shows behind the button row.
        aButtonPanel.setOpaque(false);
        aButtonPanel.add(itsClearButton);
        add(aButtonPanel, BorderLayout.SOUTH);
    }

    public JTextPane getInfoTextPane() {
        return itsInfoTextPane;
    }

    public JButton getClearButton() {
        return itsClearButton;
    }
}
