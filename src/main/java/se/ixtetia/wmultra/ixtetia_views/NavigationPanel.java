/*
 * Shows the path from the root application down to the current application of ObjectModel.INSTANCE
 * as a row of name labels joined by " >> " separator labels. Clicking a name label makes its node
 * the only selected node and opens it through the same shared model. The panel does not watch the
 * model itself, so updateLabels must be called whenever the current application changes.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.GPColors;

public class NavigationPanel extends JPanel {

	/**
	 * Labels in display order, root first; cleared and refilled on every updateLabels call.
	 */
	private final List<NavLabel> itsLabels = new ArrayList<>();

	/**
	 * Only clickable labels get the hand cursor and a click listener; separators pass a null node
	 * and false.
	 */
	public NavLabel createLabel(TreeObjectNode theTreeObject, String theLabelText, boolean isClickable) {

		NavLabel aTmpLabel = new NavLabel(theLabelText, theTreeObject);
		aTmpLabel.setForeground(GPColors.Colors.FOREGROUND.getColor() );

		if (isClickable) {
			aTmpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
			addListener(aTmpLabel);
		}
		return aTmpLabel;
    }

    public void updateLabels() {

		// Both the list and the panel's children are emptied, or the previous path would stay
		// visible beside the new one.
		itsLabels.clear();
		removeAll();

    	ApplicationNode anObject = ObjectModel.INSTANCE.getCurrentApplication();

		// Walks parent links upward, inserting at index 0 so the root ends up first; for root R
		// with current child A the list becomes [R, >>, A, >>]. The loop runs at least once, so
		// the later remove always has an element; every parent must be an ApplicationNode or the
		// cast fails.
		do {
	        itsLabels.add(0, createLabel(null, " >> ", false));
	        itsLabels.add(0, createLabel(anObject, anObject.getName(), true));
	        anObject = (ApplicationNode) anObject.getParent();

		} while (anObject != null);
		// Drop the trailing separator
		itsLabels.remove(itsLabels.size()-1);

		for (JLabel lNavLabel : itsLabels) {
			add(lNavLabel);
		}
		// Children changed, so the panel is repainted and revalidated to lay out the new labels.
		this.repaint();
		this.validate();
	}

    static class NavLabel extends JLabel {

    	private TreeObjectNode itsTreeObject = null;

		public NavLabel(String theText, TreeObjectNode theTreeObject) {
			super(theText);
			setup();
			itsTreeObject = theTreeObject;
		}

		private void setup() {
			this.setFont(WMultraBase.NAVIGATION_FONT);
		}
		public TreeObjectNode getTreeObject() { return itsTreeObject; }
	}

    private void addListener(JLabel theLabel) {
		theLabel.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseClicked(MouseEvent evt) {
				Object anObject = evt.getSource();
				if (anObject instanceof NavLabel) {
					// Clearing before adding leaves the clicked node as the sole selection when
					// openApplication runs.
					ObjectModel.INSTANCE.clearSelectedNodes();
					NavLabel aNavLabel = (NavLabel) anObject;
					TreeObjectNode aNode = aNavLabel.getTreeObject();
					ObjectModel.INSTANCE.addToSelectedNodes(aNode);
					ObjectModel.INSTANCE.openApplication(aNode);
				}
			}

			@Override
			public void mouseEntered(MouseEvent evt) {
			}

			@Override
			public void mouseExited(MouseEvent evt) {
			}
		});
	}
}
