/*
 * Wraps a drag-enabled object tree in a scroll pane and turns mouse input into selection,
 * application opening and a right-click menu. A left press replaces the model's selected nodes
 * with the clicked node and marks its drawable objects selected. A double press asks the model to
 * open qualifying application nodes. The inner PopupHandler fills a shared "TREEMENU" popup
 * according to the clicked node's type and user access. Both paths act only while the parameter
 * bank reports a login, and init must run after construction to show the tree and register it with
 * the object model.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.TreePath;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class ResourceTree extends JScrollPane
{
//region private variables
private JTree           itsTree;   
/**
 * Node under the most recent right-click, set by the popup handler; a left click does not change
 * it.
 */
private TreeObjectNode  itsSelectedObject                       = null;
/**
 * Gates only the right-click menu; left-click selection and double-click opening do not read it.
 */
private boolean         isEnabled                               = true;
//endregion

//region Public methods
/**
 * Constructor
 */
public ResourceTree()
{      
   createTree();
}

public void setEnabled(boolean theState)
{
   // Only the flag and the inner tree change; super is not called, so the scroll pane keeps its
   // own enabled state.
   isEnabled = theState;
   itsTree.setEnabled(isEnabled);
}

/**
 * Initialize the resource tree
 */
public void init()
{
  // Puts the tree into the viewport and hands it to the object model singleton, so the model can
  // reach the same JTree instance that receives user input.
  setBorder(null);
  setViewportView(itsTree);
  ObjectModel.INSTANCE.setTheResourceTree(itsTree);
}

public final void showNode(TreeObjectNode theNode)
{
   // A null node clears the selection instead of building a path.
   if(theNode == null)
   {
      itsTree.setSelectionPath(null);
   }
   else
   {
      // The path runs from the root to the node, so expanding and scrolling reveal every ancestor
      // of a nested node.
      TreePath aPath = new TreePath(theNode.getPath());
      itsTree.setSelectionPath(aPath);
      itsTree.expandPath(aPath);
      itsTree.scrollPathToVisible(aPath);
   }
   
}

/**
 * Forces a redraw of the resource tree.
 */
public final void refreshTree()
{
   // Revalidate and repaint only redraw the Swing component; the structure-changed event for the
   // current application is what makes the tree reread its nodes from the model.
   itsTree.revalidate();
   itsTree.repaint();
   ObjectModel.INSTANCE.fireTreeStructureChanged(ObjectModel.INSTANCE.getCurrentApplication());   
}
//endregion

//region Private methods

private void createTree()
{
   itsTree = new ObjectTree();
   // The handler registers its own mouse and key listeners on the tree in its constructor, so the
   // popup works without further wiring here.
   PopupHandler handler = new PopupHandler(itsTree);
   itsTree.add(handler.getPopup());
   itsTree.setDragEnabled(true);
   itsTree.setBackground(GPColors.Colors.BACKGROUND.getColor());
   itsTree.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
   itsTree.addMouseListener(new MouseAdapter()
   {
      @Override
      public void mousePressed(MouseEvent e)
      {
         // Clicks while not logged in are ignored entirely, leaving the selection unchanged.
         if(ParameterBankIO.INSTANCE.isLoggedIn())
         {
            // Selection is replaced, not accumulated: the model's list is emptied on every press,
            // even one that lands on empty space.
            ObjectModel.INSTANCE.clearSelectedNodes();
            int selRow = itsTree.getRowForLocation(e.getX(), e.getY());
            // On empty space getPathForLocation returns null, which clears the tree selection;
            // selRow is then -1 and nothing more happens.
            itsTree.setSelectionPath(itsTree.getPathForLocation(e.getX(), e.getY()));
            if(selRow != -1)
            {
               //Single click selects the node, double click opens an application that has DOs or is a script application
               if(e.getClickCount() == 1)
               {
                  // Assumes every node in the tree is a TreeObjectNode; any other node type would
                  // throw ClassCastException here.
                  TreeObjectNode aNode = (TreeObjectNode) itsTree.getLastSelectedPathComponent();                              
                  //Select the node and all its drawable objects
                  aNode.setAllDrawableObjectsAsSelected();
                  ObjectModel.INSTANCE.addToSelectedNodes(aNode);
               }
               else if(e.getClickCount() == 2)
               {
                  // The first press of a double click has already gone through the single-click
                  // branch, so the node is selected before it is opened.
                  TreeObjectNode aNode = (TreeObjectNode) itsTree.getLastSelectedPathComponent();
                  //If Application => Open application
                  if(aNode instanceof ApplicationNode && (aNode.hasDOs() || ((ApplicationNode)aNode).getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT))
                  {
                     // Opens only an ApplicationNode that either has DOs or has script type
                     // SCRIPTTYPE_SCRIPT; other nodes and empty non-script applications ignore
                     // double clicks.
                     ObjectModel.INSTANCE.openApplication(aNode);
                  }                  
               }
            }
         }
      }     
   });
}

/**
 * Owns the tree's context menu: it fetches the shared menu from MenuController, makes the tree its
 * invoker, and shows it at the pointer with items chosen per node type.
 */
class PopupHandler implements ActionListener, PopupMenuListener
{
   private final JTree           itsTree;
   private final MainMenu        itsComponentPopup;
   /**
    * Pointer position of the last popup trigger, in tree coordinates, reused both for hit-testing
    * and for placing the menu.
    */
   private Point                 itsMenuLocation;

   public PopupHandler(JTree theTree)
   {
      itsTree           = theTree;
      itsComponentPopup = MenuController.INSTANCE.getMenu("TREEMENU");
      itsComponentPopup.setInvoker(itsTree);
      // The ma field is assigned by its initializer before this constructor body runs, so the
      // listener added here is never null.
      itsTree.addMouseListener(ma);
      itsTree.addKeyListener(new KeyListener()
      {
         @Override
         public void keyTyped(KeyEvent theEvent)
         {
         }

         @Override
         public void keyPressed(KeyEvent theEvent)
         {
         }

         @Override
         public void keyReleased(KeyEvent theEvent)
         {
         }
      });
      itsComponentPopup.addPopupMenuListener(this);
   }

   private JMenuItem getMenuItem(String theMenuText, String theActionCommand)
   {
      //Uses a Java Type of menu item
      JMenuItem menuItem = new JMenuItem(theMenuText);
      menuItem.setActionCommand(theActionCommand);
      menuItem.addActionListener(this);
      
      return menuItem;
   }

   public JPopupMenu getPopup()
   {
      return itsComponentPopup;
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
   }   

   /**
    * Routed from press, release and click because platforms report the popup trigger on different
    * events; isPopupTrigger lets only one of them open the menu.
    */
   private MouseListener ma = new MouseAdapter()
   {
      private void showPopup(MouseEvent e)
      {
         if(ParameterBankIO.INSTANCE.isLoggedIn() && isEnabled)
         {
            if(e.isPopupTrigger())
            {       
               itsMenuLocation = e.getPoint();
               TreePath path   = itsTree.getPathForLocation(itsMenuLocation.x, itsMenuLocation.y);    
               // A right-click outside any node consumes the event and shows no menu.
               if(path == null)
               {
                  e.consume();
                  return;
               }

               itsSelectedObject = (TreeObjectNode) path.getLastPathComponent();          
               // Every item starts hidden so items shown for a previous node type do not carry
               // over to this one.
               hideAllMenus();   
               // Items are shown for all users but enabled only for CONFIG access; for example, a
               // non-CONFIG user right-clicking a CHANNEL sees SETTINGS, TREEALARM and DELETEINPB
               // greyed out.
               boolean canEnable = WMultraBase.itsUserAccess == WMultraBase.UserAccessType.CONFIG;
               switch (itsSelectedObject.getType()) 
               {
                  // I/O unit nodes and the root application fall through to show with every item
                  // still hidden.
                  case "IOUNITNODE":
                  case "IOUNIT":
                     
                  break;
                  case "IONODE":
                     itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                     itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                     break;
                  case "INIOCHANNEL":
                  case "OUTIOCHANNEL":
                     itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                     itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                     break;
                  case "CHANNEL":
                  case "INCHANNEL":
                  case "OUTCHANNEL":
                     itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                     itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREEALARM", true);
                     itsComponentPopup.setItemMenuEnable("TREEALARM", canEnable);
                     itsComponentPopup.setItemMenuVisible("DELETEINPB", true); 
                     itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                     break;
                  case "MAINAPPLICATION":
                  case "SUBAPPLICATION":
                     itsComponentPopup.setItemMenuVisible("TREESUBAPPLICATION", true);
                     itsComponentPopup.setItemMenuEnable("TREESUBAPPLICATION", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREESUBSCRIPTAPPLICATION", true);
                     itsComponentPopup.setItemMenuEnable("TREESUBSCRIPTAPPLICATION", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREECHANNEL", true);
                     itsComponentPopup.setItemMenuEnable("TREECHANNEL", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREEPARAMETER", true);
                     itsComponentPopup.setItemMenuEnable("TREEPARAMETER", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREEINCHANNEL", true);
                     itsComponentPopup.setItemMenuEnable("TREEINCHANNEL", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREEOUTCHANNEL", true);
                     itsComponentPopup.setItemMenuEnable("TREEOUTCHANNEL", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREECONSTANT", true);
                     itsComponentPopup.setItemMenuEnable("TREECONSTANT", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREETIMESCHEDULE", true);                    
                     itsComponentPopup.setItemMenuEnable("TREETIMESCHEDULE", canEnable);                    
                     itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                     itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                     itsComponentPopup.setItemMenuVisible("DELETEINPB", true);   
                     itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                     break;
                  case "SCRIPTAPPLICATION":
                  case "SUBSCRIPTAPPLICATION":
                     itsComponentPopup.setItemMenuVisible("TREESUBAPPLICATION", true);
                     itsComponentPopup.setItemMenuEnable("TREESUBAPPLICATION", canEnable);
                     itsComponentPopup.setItemMenuVisible("TREESUBSCRIPTAPPLICATION", true);
                     itsComponentPopup.setItemMenuEnable("TREESUBSCRIPTAPPLICATION", canEnable);
                     itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                     itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                     itsComponentPopup.setItemMenuVisible("DELETEINPB", true);
                     itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                     break;
                  case "ROOTAPPLICATION":
                     break;
                  // Any type not listed gets SETTINGS and DELETEINPB.
                  default:
                     itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                     itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                     itsComponentPopup.setItemMenuVisible("DELETEINPB", true); 
                     itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                     break;
               }
               // The menu is shown for every node that was hit, even when the chosen case left all
               // items hidden.
               itsComponentPopup.show(itsTree, itsMenuLocation.x, itsMenuLocation.y);              
            }
         }         
      }
      
      private void hideAllMenus()
      {        
         // Must cover every item name used in showPopup's switch, or an item shown once would stay
         // visible for later nodes.
         itsComponentPopup.setItemMenuVisible("SETTINGS", false);
         itsComponentPopup.setItemMenuVisible("TREESUBAPPLICATION", false);
         itsComponentPopup.setItemMenuVisible("TREESUBSCRIPTAPPLICATION", false);
         itsComponentPopup.setItemMenuVisible("TREECHANNEL", false);
         itsComponentPopup.setItemMenuVisible("TREEPARAMETER", false);
         itsComponentPopup.setItemMenuVisible("TREEINCHANNEL", false);
         itsComponentPopup.setItemMenuVisible("TREEOUTCHANNEL", false);
         itsComponentPopup.setItemMenuVisible("TREECONSTANT", false);
         itsComponentPopup.setItemMenuVisible("TREETIMESCHEDULE", false); 
         itsComponentPopup.setItemMenuVisible("TREEALARM", false);
         itsComponentPopup.setItemMenuVisible("DELETEINPB", false);
      }

      @Override
      public void mousePressed(MouseEvent e)
      {
         showPopup(e);
      }

      @Override
      public void mouseReleased(MouseEvent e)
      {
         showPopup(e);
      }

      @Override
      public void mouseClicked(MouseEvent e)
      {
         showPopup(e);
      }
   };

   //region Implementation of PopupMenuListener
   @Override
   public void popupMenuWillBecomeVisible(PopupMenuEvent e)
   {
   }

   @Override
   public void popupMenuCanceled(PopupMenuEvent e)
   {
   }

   @Override
   public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
   {
   }

   //endregion
}
//endregion
}
