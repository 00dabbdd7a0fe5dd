/*
 * Shows a breadcrumb of the current application and its parent applications, separated by
 * non-clickable " >> " labels. updateLabels rebuilds the row from ObjectModel each time. Clicking
 * a name label makes that node the only selected node, opens it in ObjectModel and selects it in
 * the tree.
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
import se.ixtetia.wmultra.ixtetia_controllers.TreeController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.GPColors;

public class NavigationPanel extends JPanel
{
   private final List<NavLabel> itsLabels = new ArrayList<>();

   public NavigationPanel() {

   }

   /**
    * Only clickable labels get the hand cursor and the click listener; separators carry a null
    * tree object.
    */
   public NavLabel createLabel(TreeObjectNode theTreeObject, String theLabelText, boolean isClickable)
   {
     NavLabel aTmpLabel = new NavLabel(theLabelText, theTreeObject);
     aTmpLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());

     if (isClickable)
     {
       aTmpLabel.setCursor(new Cursor(Cursor.HAND_CURSOR));
       addListener(aTmpLabel);
     }
     return aTmpLabel;
   }
   
   public void updateLabels()
   {
      itsLabels.clear();
      removeAll();
      ApplicationNode anObject = ObjectModel.INSTANCE.getCurrentApplication();
      // Walks up from the current application, prepending a name and a separator each step so the
      // root ends up first; for root A with current child B the list becomes A, >>, B, >> before
      // the trailing separator is removed. The current application must not be null, and every
      // parent is cast to ApplicationNode.
      do
      {
         itsLabels.add(0, createLabel(null, " >> ", false));
         itsLabels.add(0,createLabel(anObject, anObject.getName(), true));
         anObject = (ApplicationNode)anObject.getParent();
      } while (anObject != null);

     itsLabels.remove(itsLabels.size() - 1); // remove trailing " >> "
      for (JLabel jLabel : itsLabels)
         add(jLabel);
      repaint();
      validate();
   }
   
   static class NavLabel extends JLabel {
     private TreeObjectNode itsTreeObject = null;

     public NavLabel(String theText, TreeObjectNode theTreeObject)
     {
       super(theText);
       setup();
       itsTreeObject = theTreeObject;
     }

     private void setup() 
     {
       setFont(WMultraBase.NAVIGATION_FONT);
     }

     public TreeObjectNode getTreeObject()
     {
       return itsTreeObject;
     }

   }

   private void addListener(JLabel theLabel)
   {
     theLabel.addMouseListener(new MouseAdapter()
     {

       @Override
       public void mouseClicked(MouseEvent evt)
       {
         Object anObject = evt.getSource();
         if (anObject instanceof NavLabel)
         {
           // Clearing first makes the clicked node the only selection; the model opens it before
           // the tree selection follows.
           ObjectModel.INSTANCE.clearSelectedNodes();
           NavLabel aNavLabel = (NavLabel) anObject;
           TreeObjectNode aNode = aNavLabel.getTreeObject();
           ObjectModel.INSTANCE.addToSelectedNodes(aNode);
           ObjectModel.INSTANCE.openApplication(aNode);
           TreeController.INSTANCE.selectNode(aNode);
         }
       }

       @Override
       public void mouseEntered(MouseEvent evt)
       {
       }

       @Override
       public void mouseExited(MouseEvent evt)
       {
       }
     });
   }
}
