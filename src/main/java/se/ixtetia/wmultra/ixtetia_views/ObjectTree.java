/*
 * Displays the shared ObjectModel.INSTANCE as a tree, with an accent-colored line style, a tooltip
 * registration and its own cell renderer. Expanding or collapsing a row writes that open state
 * back into the TreeObjectNode itself. The renderer builds a new panel and label for each cell and
 * picks the icon, border and text color from the node's type string and, for applications, from
 * the modified flag and script and run status. Every node reaching this tree must be a
 * TreeObjectNode, since the listener and renderer cast without checking.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreePath;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;

public class ObjectTree extends JTree {

    public ObjectTree() {

        // Initialize the tree with the model
        super(ObjectModel.INSTANCE);
      	
        // Register the tool tip manager
      	ToolTipManager.sharedInstance().registerComponent(this);

        // Set the custom cell renderer
      	setCellRenderer(new ComponentRenderer());

        // Set the custom TreeUI
      	setUI(new IxtetiaTreeUI());

      	// add listener when tree expand/collapse
      	addTreeExpansionListener(treeExpandListener);
    }
    
    /**
     * Field initializers run after the super call but before the rest of the constructor body, so
     * this listener already exists when the constructor registers it.
     */
    TreeExpansionListener treeExpandListener = new TreeExpansionListener() {
		
		@Override
		public void treeExpanded(TreeExpansionEvent event) {
			// The last path component is the row that changed; its flag mirrors what the user sees
			// in the tree.
			TreePath path = event.getPath();
			TreeObjectNode node = (TreeObjectNode) path.getLastPathComponent();
			node.setIsOpenInTree(true);
		}
		
		@Override
		public void treeCollapsed(TreeExpansionEvent event) {
			TreePath path = event.getPath();
			TreeObjectNode node = (TreeObjectNode) path.getLastPathComponent();
			node.setIsOpenInTree(false);
		}
	};

	/** **********************************************************************************************
	 * Custom Tree UI to use own line color for browser tree
	 * 
	 *********************************************************************************************** */
	private class IxtetiaTreeUI extends BasicTreeUI {
		/**
		 * Both line painters only swap in the accent color; geometry is left as BasicTreeUI
		 * computes it.
		 */
		@Override
		protected void paintVerticalLine(Graphics g, JComponent c, int x, int top, int bottom) {
			g.setColor(GPColors.Colors.ACCENT_COLOR.getColor());
			g.drawLine(x, top, x, bottom);
		}  
		@Override
		protected void paintHorizontalLine(Graphics g, JComponent c, int y, int left, int right) {
			g.setColor(GPColors.Colors.ACCENT_COLOR.getColor());
			g.drawLine(left, y, right, y);
		}
	}

	/** **********************************************************************************************
	 * Custom tree cell renderer to handle status icon and script status
	 * <BR>
	 *********************************************************************************************** */
	private class ComponentRenderer extends DefaultTreeCellRenderer {

		public ComponentRenderer() {
			// This font is copied into every cell label through getFont.
			setFont(new Font("Helvetica", Font.PLAIN, 12));
		}

		@Override
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
			// A fresh label is built per call instead of configuring the renderer itself, so none
			// of the DefaultTreeCellRenderer selection styling applies.
			TreeObjectNode aTreeObjectNode = (TreeObjectNode) value;
			JLabel aLabel = new JLabel(aTreeObjectNode.getName());
			aLabel.setFont(getFont());
			Dimension aSize = aLabel.getPreferredSize();
			// The size is fixed before the icon is set, so the extra 30 pixels must hold icon and
			// text together; a text of 80 by 16 becomes 110 by 16.
			Dimension aNewSize = new Dimension((int) (aSize.getWidth() + 30), (int) aSize.getHeight());
			aLabel.setMinimumSize(aNewSize);
			aLabel.setPreferredSize(aNewSize);

			JPanel aPanel = new JPanel();
			aPanel.setLayout(new BorderLayout());
			aPanel.add(aLabel);
			// Selection is shown only by the panel background, which fills the whole returned
			// cell.
			if (sel) {
				aPanel.setBackground(GPColors.Colors.ACCENT_COLOR.getColor());
			}
			else {
				aPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
			}

			// Types not listed here fall to default and use the node's own small icon.
			switch (aTreeObjectNode.getType()) {

			case "IOUNIT":
			case "INIOCHANNEL":
			case "OUTIOCHANNEL":
				aLabel.setIcon(aTreeObjectNode.getSmallIcon());
				// Both branches set the same FOREGROUND color.
				if (ObjectModel.INSTANCE.getCurrentApplication() == ObjectModel.INSTANCE.getRoot()) {
					aLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
				}
				else {
					aLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
				}
				break;

			case "ROOTAPPLICATION":
				// A modified application is marked with a one-pixel dashed border around its
				// label.
				if (((ApplicationNode)aTreeObjectNode).isModified()) {
					aLabel.setBorder(BorderFactory.createDashedBorder(GPColors.Colors.FOREGROUND.getColor(), 1f, 2f, 2f, false));
				}
				aLabel.setIcon(IconLoader.loadImageIcon("UltraBase.png"));
				aLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
				break;

			case "SUBAPPLICATION":
			case "SUBSCRIPTAPPLICATION":
				ImageIcon aSubImageIcon = IconLoader.loadImageIcon("SubAppl.png");
				if (((ApplicationNode)aTreeObjectNode).isModified()) {
					aLabel.setBorder(BorderFactory.createDashedBorder(GPColors.Colors.FOREGROUND.getColor(), 1f, 2f, 2f, false));
				}
				aLabel.setIcon(aSubImageIcon);
				aLabel.setForeground(getTextColor(aTreeObjectNode));
				break;

			case "MAINAPPLICATION":
			case "SCRIPTAPPLICATION":
				// Main and script applications show a status icon instead of a fixed image; see
				// getApplicationIcon.
				ImageIcon anImageIcon = getApplicationIcon(aTreeObjectNode);
				if (((ApplicationNode)aTreeObjectNode).isModified()) {
					aLabel.setBorder(BorderFactory.createDashedBorder(GPColors.Colors.FOREGROUND.getColor(), 1f, 2f, 2f, false));
				}
				aLabel.setIcon(anImageIcon);
				aLabel.setForeground(getTextColor(aTreeObjectNode));
				break;

			default:
				aLabel.setIcon(aTreeObjectNode.getSmallIcon());
				aLabel.setForeground(getTextColor(aTreeObjectNode));
				break;

			}
			// The panel, not the label, is returned, so the background covers the cell.
			return aPanel;
		}

		/** **************************************************************************************<BR>
		 * Get color for node depending on node application and its parents<BR>
		 * 
		 * @param theNode The node for which text color shall be generated<BR>
		 * @return Color label color after evaluation of status
		 * ************************************************************************************** */
		private Color getTextColor(TreeObjectNode theNode) {
			// Status is read from the node's main application; every path through both switches,
			// including nodes without an ApplicationNode main application, returns the FOREGROUND
			// color.
			TreeObjectNode aMainApplication = theNode.getMainApplication();
			if (aMainApplication instanceof ApplicationNode) {
				ApplicationNode anApplication = (ApplicationNode) aMainApplication;
				ApplicationNode.SCRIPT_STATUS aSS = anApplication.getScriptStatus();
				ApplicationNode.RUN_STATUS aRS = anApplication.getRunStatus();
				switch(aSS) {
				default:
					return GPColors.Colors.FOREGROUND.getColor();
					
				case OK:
				case REPARSE:
					switch (aRS) {
					case STOPPED: return GPColors.Colors.FOREGROUND.getColor();
					case PAUSED: 
						return GPColors.Colors.FOREGROUND.getColor();

					case RUNNING: return GPColors.Colors.FOREGROUND.getColor();
					}
				}
			}
			return GPColors.Colors.FOREGROUND.getColor();
		}

		/** **************************************************************************************<BR>
		 * Get icon for node depending on its script and run status<BR>
		 * 
		 * @param theNode The node for which the icon shall be generated<BR>
		 * @return ImageIcon status icon, or null if the node is no application
		 * ************************************************************************************** */
		private ImageIcon getApplicationIcon(TreeObjectNode theNode) {
			// A script status other than OK or REPARSE gives the fail icon; OK or REPARSE is then
			// mapped by run status, so OK with PAUSED yields StatusPause12.png. A run status
			// outside the three cases, or a node that is not an ApplicationNode, reaches the final
			// null.
			if (theNode instanceof ApplicationNode) {
				ApplicationNode anApplication = (ApplicationNode) theNode;
				ApplicationNode.SCRIPT_STATUS aSS = anApplication.getScriptStatus();
				switch(aSS) {
				default: return IconLoader.loadImageIcon("status/StatusFail12.png");
				case OK:
				case REPARSE:
					ApplicationNode.RUN_STATUS aRS = anApplication.getRunStatus();
					switch (aRS) {
					case STOPPED: return IconLoader.loadImageIcon("status/StatusStop12.png");
					case PAUSED: return IconLoader.loadImageIcon("status/StatusPause12.png");
					case RUNNING: return IconLoader.loadImageIcon("status/StatusPlay12.png");
					}
				}
			}
			return null;
		}
	}
}
