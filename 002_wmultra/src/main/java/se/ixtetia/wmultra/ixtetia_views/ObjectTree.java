/*
 * Displays ObjectModel as a JTree, passing the model singleton straight in as the tree model.
 * Expanding or collapsing a row stores the open state on its TreeObjectNode, and a custom UI draws
 * the connecting lines in the accent colour. A renderer builds a fresh panel per row, highlighting
 * the model's first selected node and picking an icon from node type and, for applications, script
 * and run status. setFilterText hands text to the renderer, which sets each node's filter
 * visibility from the root down.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.util.Enumeration;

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

public class ObjectTree extends JTree
{
  private final ComponentRenderer itsComponentRenderer;
  public ObjectTree()
  {
    super(ObjectModel.INSTANCE);

    // A JTree shows cell tooltips only once registered with the shared ToolTipManager.
    ToolTipManager.sharedInstance().registerComponent(this);
    itsComponentRenderer = new ComponentRenderer();
    setCellRenderer(itsComponentRenderer);

    setUI(new IxtetiaTreeUI());

    // The listener field's initializer runs before this constructor body, so it is not null here.
    addTreeExpansionListener(treeExpandListener);
  }
  
  /**
   * Keeps each node's open flag in step with the tree, so expansion state lives on the model
   * nodes.
   */
  TreeExpansionListener treeExpandListener = new TreeExpansionListener() {
    @Override
    public void treeExpanded(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        TreeObjectNode node = (TreeObjectNode)path.getLastPathComponent();
        node.setIsOpenInTree(true);
    }

    @Override
    public void treeCollapsed(TreeExpansionEvent event) {
        TreePath path = event.getPath();
        TreeObjectNode node = (TreeObjectNode)path.getLastPathComponent();
        node.setIsOpenInTree(false);
    }
  };

  
  /**
   * Only the line colour changes; line positions still come from BasicTreeUI.
   */
  private class IxtetiaTreeUI extends BasicTreeUI {

        @Override
        protected void paintVerticalLine(
            Graphics g, JComponent c, int x, int top, int bottom)
        {
            g.setColor(GPColors.Colors.ACCENT_COLOR.getColor());
            g.drawLine(x, top, x, bottom);
        }

        @Override
        protected void paintHorizontalLine(
            Graphics g, JComponent c, int y, int left, int right)
        {
            g.setColor(GPColors.Colors.ACCENT_COLOR.getColor());
            g.drawLine(left, y, right, y);
        }
    }
  
  public void setFilterText(String theFilterText)
  {
    itsComponentRenderer.filter(theFilterText);
  }
  
  private class ComponentRenderer extends DefaultTreeCellRenderer
  {
    private String itsFilterText = "";
    
    public ComponentRenderer()
    {
        super();
        setFont(new Font("Helvetica", Font.PLAIN, 12));
    }
    
    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
      boolean expanded, boolean leaf, int row, boolean hasFocus) 
    {
      TreeObjectNode aTreeObjectNode = (TreeObjectNode)value;
      // A new label and panel are built for each row painted; highlighting follows the model's
      // selection, not the sel flag.
      JLabel aLabel = new JLabel(aTreeObjectNode.getName());
      aLabel.setFont(getFont());
      Dimension aSize = aLabel.getPreferredSize();
      // The label is 30 pixels wider than its text; e.g. text 70 wide gives a 100-wide label.
      Dimension aNewSize = new Dimension((int)(aSize.getWidth() + 30), (int)aSize.getHeight());
      aLabel.setMinimumSize(aNewSize);
      aLabel.setPreferredSize(aNewSize);
      
      
      JPanel aPanel = new JPanel();
      aPanel.setLayout(new BorderLayout());
      aPanel.add(aLabel);
      
      TreeObjectNode aSelectedTON = ObjectModel.INSTANCE.getFirstSelectedNode();
        
      
      // Rows match the selected node by index and type rather than identity, so any node sharing
      // both is highlighted.
      if (aSelectedTON != null &&
          aTreeObjectNode.getIndex() ==  aSelectedTON.getIndex() && 
          aTreeObjectNode.getType().equals(aSelectedTON.getType()))
      {
        aPanel.setBackground(GPColors.Colors.ACCENT_COLOR.getColor());
      }
      else
      {
        aPanel.setBackground(GPColors.Colors.BACKGROUND.getColor());
      }
      
      // Start checking type and set the Appropriate Icons
      switch (aTreeObjectNode.getType())
      {
        case "IOUNIT":
        case "INIOCHANNEL":
        case "OUTIOCHANNEL":
        {
          aLabel.setIcon(aTreeObjectNode.getSmallIcon());

          if (ObjectModel.INSTANCE.getCurrentApplication() == ObjectModel.INSTANCE.getRoot())
          {
            aLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
          }
          else
          {
            aLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
          }
          break;
        }
        case "ROOTAPPLICATION":
        {
          checkIfModified(aTreeObjectNode, aLabel);
          aLabel.setIcon(IconLoader.loadImageIcon("UltraBase.png"));
          aLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
          break;
        }
        case "SUBAPPLICATION":
        case "SUBSCRIPTAPPLICATION":
        {
          ImageIcon aSubImageIcon = IconLoader.loadImageIcon("SubAppl.png");
          checkIfModified(aTreeObjectNode, aLabel);
          aLabel.setIcon(aSubImageIcon);
          aLabel.setForeground(getTextColor(aTreeObjectNode));
          break;
        }
        case "MAINAPPLICATION":
        case "SCRIPTAPPLICATION":
        {
          ImageIcon anImageIcon = getApplicationIcon(aTreeObjectNode);
          checkIfModified(aTreeObjectNode, aLabel);
          aLabel.setIcon(anImageIcon);
          aLabel.setForeground(getTextColor(aTreeObjectNode));
          break;
        }
        default:
        {
          aLabel.setIcon(aTreeObjectNode.getSmallIcon());
          aLabel.setForeground(getTextColor(aTreeObjectNode));
        }
      } // switch
      
      return aPanel;
    } //getTreecellrenderer
    
    /**
     * Every node below the root is reset to visible before flags are recomputed, so results for
     * earlier text don't linger.
     */
    private void filter(String theFilterText)
    {
      itsFilterText = theFilterText;
      TreeObjectNode aRoot = ObjectModel.INSTANCE.getRoot();
      resetVisibility(aRoot);
      containsMatchingChild(aRoot);
    }

    private boolean containsMatchingChild(TreeObjectNode node)
    {
      // A node matches if its lowercased or raw name contains the text and it is visible in the
      // tree; e.g. "io" matches "IOUnit" through the lowercased form. A non-matching node stays
      // visible when any descendant matches.
      boolean isMatching = (node.getName().toLowerCase().contains(itsFilterText) ||
                            node.getName().contains(itsFilterText)) &&
                            node.isVisibleInTree();
      Enumeration<? extends TreeObjectNode> e = node.getChildren();
      while(e.hasMoreElements())
        isMatching |= containsMatchingChild(e.nextElement());
      node.setVisibleInFilter(isMatching);
      return isMatching;
    }

    /**
     * Children are reset depth-first; the node passed in is left unchanged.
     */
    private void resetVisibility(TreeObjectNode node)
    {
      Enumeration<? extends TreeObjectNode> e = node.getChildren();
      while (e.hasMoreElements())
      {
        TreeObjectNode aN = e.nextElement();
        resetVisibility(aN);
        aN.setVisibleInFilter(true);
      }
    }
    
    private void checkIfModified(TreeObjectNode theTreeObjectNode, JLabel theLabel)
    {
      // The cast relies on callers passing only application-type nodes, as the switch cases do.
      if (((ApplicationNode)theTreeObjectNode).isModified())
        theLabel.setBorder(BorderFactory.createDashedBorder(GPColors.Colors.FOREGROUND.getColor(), 1, 2, 2, false));
    }

    private Color getTextColor(TreeObjectNode theNode)
    {
      ApplicationNode anApplication = theNode.getMainApplication();
      if (anApplication != null)
      {
        ApplicationNode.SCRIPT_STATUS aSS = anApplication.getScriptStatus();
        ApplicationNode.RUN_STATUS aRS = anApplication.getRunStatus();
        switch (aSS)
        {
           case OK:
           case REPARSE:
              switch (aRS)
              {
                 case STOPPED:
                    return GPColors.Colors.FOREGROUND.getColor();
                 case PAUSED:
                    return GPColors.Colors.FOREGROUND.getColor();
                 case RUNNING:
                    return GPColors.Colors.FOREGROUND.getColor();
                 default:
                    break;
              }
              break;
           default:
              return GPColors.Colors.FOREGROUND.getColor();
         }                  
      }
      return GPColors.Colors.FOREGROUND.getColor();
    }

    private ImageIcon getApplicationIcon(TreeObjectNode theNode)
    {
      // OK or REPARSE picks a stop, pause or play icon from the run status, any other script
      // status the fail icon; non-applications and an unlisted run status give null, so no icon
      // shows.
      if (theNode instanceof ApplicationNode)
      {
        ApplicationNode anApplication = (ApplicationNode) theNode;
        ApplicationNode.SCRIPT_STATUS aSS = anApplication.getScriptStatus();
        switch (aSS)
        {
          case OK:
          case REPARSE:
            ApplicationNode.RUN_STATUS aRS = anApplication.getRunStatus();
            switch (aRS)
            {
              case STOPPED:
                return IconLoader.loadImageIcon("status/StatusStop12.png");
              case PAUSED:
                return IconLoader.loadImageIcon("status/StatusPause12.png");
              case RUNNING:
                return IconLoader.loadImageIcon("status/StatusPlay12.png");
              default:
                break;
            }
            break;
          default:
            return IconLoader.loadImageIcon("status/StatusFail12.png");
        }                  
      }
      return null;
    }
}
}
