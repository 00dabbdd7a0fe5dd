/*
 * Wraps an ObjectTree in a scroll pane and places it under a filter row (label, text field, clear
 * button) in a panel that init builds and getResourcePane returns. The constructor builds only the
 * tree and its popup handler, so init must run before the filter controls or the panel exist.
 * Typing in the filter or clearing it calls setFilter, which refreshes the tree and re-shows the
 * model's selected nodes. setFilter then re-arms the updateChannels flag, which lets expanding an
 * application node force a channel update. Mouse presses select nodes in ObjectModel or open
 * applications, and popup triggers show the shared TREEMENU with items chosen by the clicked
 * node's type and the user's access.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreePath;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.MenuController;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.customcomponents.BlackButton;
import se.ixtetia.wmultra.menu.MainMenu;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class ResourceTree extends JScrollPane {

    /**
     * The tree shown in this pane's viewport; init also registers it with ObjectModel.
     */
    private ObjectTree itsTree;
    /**
     * Node under the last popup trigger, set by PopupHandler just before the menu is shown.
     */
    private TreeObjectNode itsSelectedObject = null;
    
    /**
     * Local copy of the enabled state; the popup handler reads it and shows no menu while it is
     * false.
     */
    private boolean isEnabled = true;
    
    /**
     * While false, expanding an ApplicationNode skips forceUpdateOfChannels. The filter listeners
     * clear it before calling setFilter, whose showNode expansions would otherwise trigger
     * updates, and setFilter sets it back to true at its end.
     */
    private boolean updateChannels = true;

    /**
     * Builds only the tree and its popup; the filter row and the outer panel are created later by
     * init.
     */
    public ResourceTree() {
        createTree();
    }

    /**
     * Keeps the flag and the tree in step; the filter field and clear button are left as they are.
     */
    @Override
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
        itsTree.setEnabled(isEnabled);
    }

    /**
     * Must be called before setFilter or getResourcePane, because both use components that
     * initComponents creates; the clear button starts disabled because the field starts empty.
     */
    public void init() {
        setBorder(null);
        setViewportView(itsTree);
        ObjectModel.INSTANCE.setTheResourceTree(itsTree);
        initComponents();
        itsClearButton.setEnabled(false);
        itsFilterTextField.addKeyListener(new KeyListener() {
            @Override public void keyTyped(KeyEvent ke) { }
            @Override public void keyPressed(KeyEvent ke) {}
            // Runs on every key release, so each typed or deleted character reapplies the filter
            // with the field's full current text.
            @Override public void keyReleased(KeyEvent ke) {
                updateChannels = false;
                setFilter(itsFilterTextField.getText());
            }
        });
        itsClearButton.addActionListener(new ActionListener() {
            @Override public void actionPerformed(ActionEvent ae) {
                updateChannels = false;
                itsFilterTextField.setText("");
                setFilter(itsFilterTextField.getText());
            }
        });
    }

    /**
     * Values captured by saveScrollPosition: itsScrollXPos holds the vertical bar's value and
     * itsScrollYPos the horizontal bar's value.
     */
    private int itsScrollXPos = 0;
    private int itsScrollYPos = 0;

    public void saveScrollPosition() {
        itsScrollXPos = verticalScrollBar.getValue();
        itsScrollYPos = horizontalScrollBar.getValue();
    }
    /**
     * Writes each bar back to the value saveScrollPosition read from that same bar; before any
     * save, both are 0.
     */
    public void restoreScrollPosition() {
        verticalScrollBar.setValue(itsScrollXPos);
        horizontalScrollBar.setValue(itsScrollYPos);    }

    /**
     * The selection is cleared first, so a null or empty list leaves nothing selected. A path is
     * built for every node from its root path, but only the first is selected, expanded and
     * scrolled into view; given nodes A and B, only A is shown.
     */
    public final void showNode(List<TreeObjectNode> theNodes) {
        itsTree.clearSelection();

        if (theNodes == null || theNodes.isEmpty()) {
            return;
        }

        TreePath[] aTreePathArray = new TreePath[theNodes.size()];
        for (int i = 0; i < aTreePathArray.length; i++) {
            aTreePathArray[i] = new TreePath(theNodes.get(i).getPath());
        }
        itsTree.setSelectionPath(aTreePathArray[0]);
        itsTree.expandPath(aTreePathArray[0]);
        itsTree.scrollPathToVisible(aTreePathArray[0]);
    }

    /**
     *
     * @param fireEvent Force a tree structure change event to be fired.
     */
    public final void refreshTree(boolean fireEvent) {
        // Lays out and redraws the tree in place; without fireEvent the model is not asked to
        // report a structure change.
        itsTree.revalidate();
        itsTree.repaint();
        if (fireEvent) {
            ObjectModel.INSTANCE.fireTreeStructureChanged(ObjectModel.INSTANCE.getCurrentApplication());
        }
    }

    private void createTree()
    {
        // Every component the tree holds is later cast to TreeObjectNode by the listeners below.
        itsTree = new ObjectTree();

        PopupHandler handler = new PopupHandler(itsTree);

        // The shared popup is added to the tree as a child component, in addition to PopupHandler
        // making the tree its invoker.
        itsTree.add(handler.getPopup());

        itsTree.setDragEnabled(true);
        itsTree.setBackground(GPColors.Colors.BACKGROUND.getColor());
        itsTree.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        // Never vetoes an expansion; for application nodes it forces a channel update only when
        // updateChannels is true, that is, when the expansion does not come from a filter change.
        itsTree.addTreeWillExpandListener(new TreeWillExpandListener() {
            @Override
            public void treeWillExpand(TreeExpansionEvent event) throws ExpandVetoException {
                TreePath path = event.getPath();
                TreeObjectNode node = (TreeObjectNode) path.getLastPathComponent();
                if (node instanceof ApplicationNode) {
                    if (updateChannels) {
                        WMultraBase.forceUpdateOfChannels((ApplicationNode) node);
                    }
                }
            }

            @Override
            public void treeWillCollapse(TreeExpansionEvent tee) throws ExpandVetoException {
            }
        });

        itsTree.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // Presses are ignored until the user is logged in; after that, every press clears
                // the model's selection, even a press outside any row.
                if (!ParameterBankIO.INSTANCE.isLoggedIn()) return;
                ObjectModel.INSTANCE.clearSelectedNodes();
                // check if in tree region, if not, do nothing
                itsTree.setSelectionPath(itsTree.getPathForLocation(e.getX(), e.getY()));
                // getRowForLocation returns -1 when the point is not on a row, and that skips all
                // of the selection handling below.
                int selRow = itsTree.getRowForLocation(e.getX(), e.getY());
                if (selRow != -1) {
                    TreeObjectNode aNode = (TreeObjectNode) itsTree.getLastSelectedPathComponent();
                    // A double click first arrives as a press with count 1, so the node is already
                    // selected in the model before the count-2 press is handled.
                    if (e.getClickCount() == 1) {
                        aNode.setAllDrawableObjectsAsSelected();
                        ObjectModel.INSTANCE.addToSelectedNodes(aNode);
                    } else if (e.getClickCount() == 2) {
                        // An unlocked application opens only if it has drawable objects or is a
                        // script application, and otherwise nothing happens. A locked application
                        // or any other node type goes to the else branch, which selects it and
                        // clears the filter.
                        if (aNode instanceof ApplicationNode && !aNode.isLocked()) {
                            if (aNode.hasDOs() || ((ApplicationNode) aNode).getScriptType() == ApplicationNode.SCRIPT_TYPE.SCRIPTTYPE_SCRIPT) {
                                ObjectModel.INSTANCE.openApplication(aNode);
                            }
                        } else {
                            aNode.setAllDrawableObjectsAsSelected();
                            ObjectModel.INSTANCE.addToSelectedNodes(aNode);
                            // Here updateChannels is still true, so if setFilter's showNode
                            // expands an application node, that expansion forces a channel update.
                            itsFilterTextField.setText("");
                            setFilter(itsFilterTextField.getText());
                        }
                    }
                }
            }
        });
    }

    /**
     * The filter is applied and the tree refreshed with a structure change before the model's
     * selected nodes are expanded and scrolled to, so they stay visible under the new filter.
     * updateChannels is reset afterwards, so only expansions made inside this call skip channel
     * updates. The clear button state comes from the field, not the argument: "ab" enables it and
     * "" disables it.
     */
    public void setFilter(String theFilterText) {
        itsTree.setFilterText(theFilterText);
        refreshTree(true);
        // Make sure selected nodes are shown!
        showNode(ObjectModel.INSTANCE.getSelectedNodes());
        updateChannels = true;
        itsClearButton.setEnabled(!itsFilterTextField.getText().equals(""));
    }

    private JPanel itsTreePanel;
    private JTextField itsFilterTextField;
    private JButton itsClearButton;
    /**
     * Builds a two-row grid. Row 0 holds the label, then the text field (the only cell with
     * horizontal weight, so it takes the spare width), then the 19x18 clear button. Row 1 holds
     * this scroll pane across all three columns, filling both directions.
     */
    private void initComponents() {
        itsTreePanel = new JPanel();
        itsTreePanel.setBackground(new Color(45, 47, 56));
        itsTreePanel.setLayout(new GridBagLayout());

        JLabel aTextLabel = new JLabel();
        aTextLabel.setForeground(new Color(255, 255, 255));
        aTextLabel.setText(WMultraBase.getResourceBundleString("FILTER")+":");
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 0);
        itsTreePanel.add(aTextLabel, gridBagConstraints);
        
        itsFilterTextField = new JTextField();
        itsFilterTextField.setBorder(null);
        itsFilterTextField.setText("");
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 1;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.insets = new Insets(5, 5, 5, 2);
        itsTreePanel.add(itsFilterTextField, gridBagConstraints);

        itsClearButton = new BlackButton();
        itsClearButton.setIcon(new ImageIcon(getClass().getResource("/images/cancel.png")));
        itsClearButton.setPreferredSize(new Dimension(19, 18));
        itsClearButton.setMargin(new Insets(0, -3, 0, 0));
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 2;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.insets = new Insets(5, 0, 5, 2);
        itsTreePanel.add(itsClearButton, gridBagConstraints);
 
        gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        gridBagConstraints.gridwidth = 3;
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        itsTreePanel.add(this, gridBagConstraints);
    }
    
    /**
     * Returns null until init has run.
     */
    public JPanel getResourcePane() {
        return itsTreePanel;
    }

    /**
     * Owns the tree's popup menu. It attaches the mouse listener that shows the menu, registers
     * itself as the menu's popup listener, and sets the outer isEnabled-guarded itsSelectedObject.
     */
    class PopupHandler implements ActionListener, PopupMenuListener {

        private final JTree itsTree;
        private final MainMenu itsComponentPopup;

        /**
         * Point of the last popup trigger, in tree coordinates.
         */
        private Point itsMenuLocation;

        public PopupHandler(JTree tree) {
            itsTree = tree;

            // The menu comes from MenuController, so item visibility and enablement set here stay
            // on that menu between shows.
            itsComponentPopup = MenuController.INSTANCE.getMenu("TREEMENU");
            itsComponentPopup.setInvoker(itsTree);

            itsTree.addMouseListener(ma);
            itsTree.addKeyListener(new KeyListener() {
                @Override
                public void keyTyped(KeyEvent theEvent) {
                }
                @Override
                public void keyPressed(KeyEvent theEvent) {
                }
                @Override
                public void keyReleased(KeyEvent theEvent) {
                }
            });

            itsComponentPopup.addPopupMenuListener(this);
        }

        /**
         * Builds an item whose action command is delivered to this handler's actionPerformed.
         */
        private JMenuItem getMenuItem(String theMenuText, String theActionCommand) {
            JMenuItem menuItem = new JMenuItem(theMenuText);
            menuItem.setActionCommand(theActionCommand);
            menuItem.addActionListener(this);
            return menuItem;
        }

        public JPopupMenu getPopup() {
            return itsComponentPopup;
        }

        @Override public void actionPerformed(ActionEvent e) {
        }

        private MouseListener ma = new MouseAdapter() {
            // Called from pressed, released and clicked because isPopupTrigger is true on
            // different events on different platforms; any event that is not a trigger does
            // nothing.
            private void showPopup(MouseEvent e) {
                if (!ParameterBankIO.INSTANCE.isLoggedIn()) return;
                if( !isEnabled ) {
                    return;
                }
                
                if( e.isPopupTrigger() ) {
                    itsMenuLocation = e.getPoint();
                    TreePath path = itsTree.getPathForLocation(itsMenuLocation.x, itsMenuLocation.y);
                    if ( path == null ) {
                        // A trigger outside any row is consumed and shows no menu.
                        e.consume();
                        return;
                    }
                    itsSelectedObject = (TreeObjectNode)path.getLastPathComponent();
                    // Every item the switch below can show is hidden first, so nothing from the
                    // previously clicked node's type carries over.
                    hideAllMenus();
                    
                    // Items are shown to any logged-in user, but only CONFIG access enables them.
                    boolean canEnable = false;
                    if( WMultraBase.itsUserAccess == WMultraBase.UserAccessType.CONFIG) {
                        canEnable = true;
                    }
                    // Locking hides the add-child items of application nodes but not SETTINGS or
                    // DELETEINPB. For example, a locked MAINAPPLICATION opened by a non-CONFIG
                    // user shows only those two items, both disabled.
                    boolean isLocked = itsSelectedObject.isLocked();
                    
                    switch( itsSelectedObject.getType() ) {
                        case ("CHANNEL"):
                        case ("INCHANNEL"):
                        case ("OUTCHANNEL"):
                            itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                            itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREEALARM", true);
                            itsComponentPopup.setItemMenuEnable("TREEALARM", canEnable);
                            itsComponentPopup.setItemMenuVisible("DELETEINPB", true);
                            itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                        break;
                        case ("INIOCHANNEL"):
                        case ("OUTIOCHANNEL"):
                            itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                            itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                        break;
                        case ("MAINAPPLICATION"):
                        case ("SUBAPPLICATION"):
                            itsComponentPopup.setItemMenuVisible("TREESUBAPPLICATION", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREESUBAPPLICATION", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREESUBSCRIPTAPPLICATION", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREESUBSCRIPTAPPLICATION", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREECHANNEL", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREECHANNEL", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREEPARAMETER", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREEPARAMETER", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREEINCHANNEL", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREEINCHANNEL", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREEOUTCHANNEL", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREEOUTCHANNEL", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREECONSTANT", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREECONSTANT", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREETIMESCHEDULE", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREETIMESCHEDULE", canEnable);
                            itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                            itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                            itsComponentPopup.setItemMenuVisible("DELETEINPB", true);
                            itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                        break;
                        case ("SCRIPTAPPLICATION"):
                        case ("SUBSCRIPTAPPLICATION"):
                            itsComponentPopup.setItemMenuVisible("TREESUBAPPLICATION", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREESUBAPPLICATION", canEnable);
                            itsComponentPopup.setItemMenuVisible("TREESUBSCRIPTAPPLICATION", !isLocked);
                            itsComponentPopup.setItemMenuEnable("TREESUBSCRIPTAPPLICATION", canEnable);
                            itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                            itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                            itsComponentPopup.setItemMenuVisible("DELETEINPB", true);
                            itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                        break;
                        case ("IONODE"):
                            itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                            itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                        break;
                        // These types leave every item hidden, yet the menu is still shown below.
                        case ("ROOTAPPLICATION"):
                        case ("IOUNITNODE"):
                        case ("IOUNIT"):
                        break;
                        // Any type not listed above gets SETTINGS and DELETEINPB.
                        default:
                            itsComponentPopup.setItemMenuVisible("SETTINGS", true);
                            itsComponentPopup.setItemMenuEnable("SETTINGS", canEnable);
                            itsComponentPopup.setItemMenuVisible("DELETEINPB", true);
                            itsComponentPopup.setItemMenuEnable("DELETEINPB", canEnable);
                    }

                    itsComponentPopup.show(itsTree, itsMenuLocation.x, itsMenuLocation.y);
                }
            }
            // Hides all eleven item keys that the switch in showPopup can make visible.
            private void hideAllMenus() {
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
            @Override public void mousePressed(MouseEvent e) { showPopup(e); }
            @Override public void mouseReleased(MouseEvent e) { showPopup(e); }
            @Override public void mouseClicked(MouseEvent e) { showPopup(e); }
        };

        @Override public void popupMenuWillBecomeVisible(PopupMenuEvent e) { }
        @Override public void popupMenuWillBecomeInvisible(PopupMenuEvent e) { }
        @Override public void popupMenuCanceled(PopupMenuEvent e) { }
    }
}
