package se.ixtetia.wmultra.ixtetia_controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static se.ixtetia.wmultra.StandIn.find;
import static se.ixtetia.wmultra.StandIn.login;
import static se.ixtetia.wmultra.StandIn.onEdt;
import static se.ixtetia.wmultra.StandIn.shown;
import static se.ixtetia.wmultra.StandIn.waitFor;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javafx.application.Platform;
import javafx.embed.swing.JFXPanel;
import javafx.scene.Parent;
import javafx.scene.web.WebEngine;
import javafx.scene.web.WebView;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.MenuElement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.tree.TreePath;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import se.ixtetia.wmultra.InfoTextPanel;
import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.component.image.ConnectionLineImage;
import se.ixtetia.wmultra.drawableobjects.ConnectionLine;
import se.ixtetia.wmultra.drawableobjects.ConnectionPoint;
import se.ixtetia.wmultra.drawableobjects.DrawableObject;
import se.ixtetia.wmultra.drawableobjects.IOObject;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.ixtetia_views.GridPanel;
import se.ixtetia.wmultra.ixtetia_views.NavigationPanel;
import se.ixtetia.wmultra.menu.ItemMenu;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.ConnectionLineNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;
import se.ixtetia.wmultra.util.AStarNode;
import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * The model, the tree and the grid editor in the whole window against the stand-in. Its graph
 * files place Heating (App_2) on the root grid between AI1 and AO1, and in Heating: Supply
 * temperature (Chn_2) wired to Calculation (App_3, input Temp = channel 6), Setpoint (Chn_4) at
 * 80,300 and Run hours (Chn_5) at 80,420 wired to the ADD block "19" at 320,360. A block's body
 * lies 40 right of and 20 below its position.
 */
public class GridControllerTest {

    private JFrame itsFrame;
    private GridPanel itsGrid;
    private JTree itsTree;
    private ApplicationNode itsHeating;

    @Before
    public void setUp() throws Throwable {
        itsFrame = login("admin");
        onEdt(() -> {
            // A fixed size keeps the layout, and so the tree rows and grid points the tests press
            // on, the same every run.
            itsFrame.setSize(1400, 900);
            itsFrame.setVisible(true);
        });
        itsGrid = find(itsFrame, GridPanel.class, null);
        itsTree = find(itsFrame, JTree.class, null);
        itsHeating = ObjectModel.INSTANCE.getApplication(2);
    }

    @After
    public void tearDown() throws Throwable {
        // The model is cleared after the frame goes so the next login builds its tree anew.
        onEdt(() -> {
            itsFrame.dispose();
            ObjectModel.INSTANCE.clearModel();
        });
    }

    @Test
    public void theGraphFilesPlaceTheBlocksAndTheConnectionsAreRoutedAroundThem() throws Throwable {
        ApplicationNode aRoot = ObjectModel.INSTANCE.getRoot();
        // Order as ObjectModel.getChildren gives it, so a change of that order breaks these
        // strings.
        assertEquals("[Heating, Outdoor temperature, Local IO]", names(aRoot));
        assertEquals("[Calculation, Heating alarms, Office hours, Run hours, Setpoint, Supply temperature, Valve, Heating curve]", names(itsHeating));
        assertEquals("[High supply temperature]", names(node(itsHeating, "Chn_2")));
        assertEquals("[AI1, AO1]", names(node(aRoot, "IOUnit_1")));
        // the root's connection AI1 -> Chn_2 ends at Heating's port for its input channel
        assertEquals(new Point(400, 240), pos(itsHeating));
        // Connection points are looked up by channel number: 2 is the port for Supply
        // temperature's channel.
        ConnectionLine aLine = itsHeating.getConnectionPoint(2).getConnectionLine();
        // The line starts at the block of AI1, the first drawable object of IOChn_1.
        assertSame(node(aRoot, "IOChn_1").getObject(0), aLine.getFromConnectionPoint().getConnectionParent());
        // An empty path means no route was found, since path turns a missing route into an empty
        // list.
        assertFalse(path(aLine).isEmpty());

        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        assertEquals(new Point(320, 360), pos(node(itsHeating, "19")));
        // Only Heating's direct connection-line children that have a drawable object count.
        assertEquals(4, lines(itsHeating).size());
        // Run hours put straight between Setpoint and the ADD block moved to its right
        drag(center(node(itsHeating, "19")), new Point(620, 340));
        drag(center(node(itsHeating, "Chn_5")), new Point(380, 340));
        // Same y as Setpoint at 80,300, so Run hours now sits straight in the path from Setpoint
        // to the moved ADD block.
        assertEquals(new Point(320, 300), pos(node(itsHeating, "Chn_5")));
        Rectangle aBody = body(node(itsHeating, "Chn_5").getObject(0));
        List<AStarNode> aRoute = path(((IOObject) node(itsHeating, "Chn_4").getObject(0)).getOutputPoint(0).getConnectionLine());
        // routed again to the ADD block's new place, and around Run hours
        assertTrue(aRoute.get(aRoute.size() - 1).x > aBody.getMaxX());
        for (AStarNode aStep : aRoute) {
            assertFalse(aStep.x + "," + aStep.y, aBody.contains(aStep.x, aStep.y));
        }
    }

    @Test
    public void aLineThatCannotBeRoutedIsHiddenAndReported() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        // the ADD block above Valve and Run hours left of Valve leave Run hours' line no way in
        drag(center(node(itsHeating, "19")), new Point(650, 70));
        drag(center(node(itsHeating, "Chn_5")), new Point(570, 130));
        ConnectionLine aLine = ((IOObject) node(itsHeating, "Chn_5").getObject(0)).getOutputPoint(0).getConnectionLine();
        // The line is kept but not drawn, its end point shows INVALID and the info panel carries
        // the program's message.
        assertFalse(aLine.isVisibleInGraph());
        assertEquals(DrawableObject.Image_Type.INVALID, aLine.getToConnectionPoint().getCurrentImageType());
        assertTrue(infoText().contains("En koppling kunde inte ritas ut!"));
    }

    @Test
    public void theTreeSelectsAndOpensAndTheBreadcrumbOpensTheRootAgain() throws Throwable {
        TreeObjectNode aChannel = node(ObjectModel.INSTANCE.getRoot(), "Chn_1");
        // A single left press selects the channel in the model and draws its block as SELECTED.
        mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(aChannel), MouseEvent.BUTTON1, 1);
        assertEquals(List.of(aChannel), ObjectModel.INSTANCE.getSelectedNodes());
        assertEquals(DrawableObject.Image_Type.SELECTED, aChannel.getObject(0).getCurrentImageType());

        // A click count of 2 on Heating's row opens it as the current application.
        mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(itsHeating), MouseEvent.BUTTON1, 2);
        assertSame(itsHeating, ObjectModel.INSTANCE.getCurrentApplication());
        NavigationPanel aBreadcrumb = find(itsFrame, NavigationPanel.class, null);
        StringBuilder aText = new StringBuilder();
        // The breadcrumb is a row of labels; their texts joined must read Root, separator,
        // Heating.
        for (Component aLabel : aBreadcrumb.getComponents()) {
            aText.append(((JLabel) aLabel).getText());
        }
        assertEquals("Root >> Heating", aText.toString());
        // A click on the Root label, at 1,1 inside it, opens the root again.
        mouse(find(aBreadcrumb, JLabel.class, "Root"), MouseEvent.MOUSE_CLICKED, new Point(1, 1), MouseEvent.BUTTON1, 1);
        assertSame(ObjectModel.INSTANCE.getRoot(), ObjectModel.INSTANCE.getCurrentApplication());
    }

    @Test
    public void theMenusCreateThroughTheDialogPagesAndCancellingRemovesTheNewBlock() throws Throwable {
        // the tree menu's new channel: the page creates it under Heating
        mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(itsHeating), MouseEvent.BUTTON3, 1);
        choose("TREEMENU", "TREECHANNEL");
        script(page(), "document.getElementById('Name').value = 'Flow'; save();");
        // The page's save() creates the channel through the program; the test waits for it to
        // appear in the model.
        waitFor(() -> names(itsHeating).contains("Flow"));

        // the grid menu's new sub application lands on the grid where the menu was opened
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        // A right press on the grid opens its menu; where it was pressed decides where the new
        // block goes.
        mouse(itsGrid, MouseEvent.MOUSE_PRESSED, new Point(930, 430), MouseEvent.BUTTON3, 1);
        choose("APPLICATIONMENU", "SUBAPPLICATION");
        script(page(), "document.getElementById('Name').value = 'Boiler'; save();");
        // The new sub application is given the next application identifier, App_4.
        waitFor(() -> node(itsHeating, "App_4") != null);
        assertEquals("Boiler", node(itsHeating, "App_4").getName());
        // 880,420 is 11 steps of 80 and 7 steps of 60, the grid corner at or above-left of the
        // press point 930,430.
        assertEquals(new Point(880, 420), pos(node(itsHeating, "App_4")));

        // a new curve block, its page cancelled after a garbage collection
        int aBlocks = itsHeating.getChildCount();
        mouse(itsGrid, MouseEvent.MOUSE_PRESSED, new Point(930, 700), MouseEvent.BUTTON3, 1);
        choose("APPLICATIONMENU", "CURVE");
        WebEngine aPage = page();
        // The curve block joins Heating as soon as its page shows, before any save.
        assertEquals(aBlocks + 1, itsHeating.getChildCount());
        // A garbage collection before cancel() checks that the page still reaches the program
        // afterwards; the block count must then drop back.
        System.gc();
        script(aPage, "cancel();");
        waitFor(() -> itsHeating.getChildCount() == aBlocks);
    }

    @Test
    public void theMouseSelectsBoxesMovesOnTheGridStepsRefusesOverlapsAndDeletes() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        TreeObjectNode aSetpoint = node(itsHeating, "Chn_4");
        TreeObjectNode aRunHours = node(itsHeating, "Chn_5");
        // A drag over empty grid from 40,290 to 200,500 boxes both blocks at x 80 (y 300 and 420).
        drag(new Point(40, 290), new Point(200, 500));
        assertEquals(Set.of(aSetpoint, aRunHours), Set.copyOf(ObjectModel.INSTANCE.getSelectedNodes()));
        // both move by whole steps of 80 and 60: the pointer went 160,300 from 140,340
        drag(center(aSetpoint), new Point(300, 640));
        // Setpoint's body centre is 140,340; to 300,640 is 160,300, two steps of 80 and five of
        // 60, so 80,300 becomes 240,600 and Run hours 80,420 becomes 240,720.
        assertEquals(new Point(240, 600), pos(aSetpoint));
        assertEquals(new Point(240, 720), pos(aRunHours));
        // onto the ADD block: refused, Setpoint stays
        click(new Point(10, 10));
        drag(center(aSetpoint), center(node(itsHeating, "19")));
        assertEquals(new Point(240, 600), pos(aSetpoint));
        // Ctrl adds Run hours to the selection; Delete takes both off the grid
        click(center(aSetpoint));
        // The Ctrl press reaches the listeners before the second click, so that click adds Run
        // hours instead of replacing the selection.
        key(KeyEvent.VK_CONTROL, KeyEvent.CHAR_UNDEFINED, InputEvent.CTRL_DOWN_MASK);
        click(center(aRunHours));
        key(KeyEvent.VK_DELETE, (char) KeyEvent.VK_DELETE, 0);
        // Delete takes the blocks off the grid: neither node has a drawable object left.
        assertFalse(aSetpoint.hasDOs() || aRunHours.hasDOs());
        // the hint under the pointer; the arrow down at the bottom of the grid makes it longer
        Point aCalculation = center(node(itsHeating, "App_3"));
        assertEquals("Script application", itsGrid.getToolTipText(new MouseEvent(itsGrid, MouseEvent.MOUSE_MOVED, 0, 0, aCalculation.x, aCalculation.y, 0, false)));
        // With the bar at its maximum, a press on the down arrow grows the application by one step
        // of 60.
        int aHeight = itsHeating.getHeight();
        JScrollBar aBar = ((JScrollPane) SwingUtilities.getAncestorOfClass(JScrollPane.class, itsGrid)).getVerticalScrollBar();
        onEdt(() -> aBar.setValue(aBar.getMaximum()));
        for (Component anArrow : aBar.getComponents()) {
            if (anArrow instanceof BasicArrowButton && ((BasicArrowButton) anArrow).getDirection() == SwingConstants.SOUTH) {
                mouse(anArrow, MouseEvent.MOUSE_PRESSED, new Point(1, 1), MouseEvent.BUTTON1, 1);
            }
        }
        assertEquals(aHeight + 60, itsHeating.getHeight());
    }

    @Test
    public void anOutputHeldOverAnotherBlockIsDrawnInTheInvalidColour() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        DrawableObject aValve = node(itsHeating, "Chn_3").getObject(0);
        // held by its body above the line, and moved 320 left and 240 down onto the ADD block
        Point aBody = new Point(aValve.getXPos() + 50, aValve.getYPos() + 25);
        mouse(itsGrid, MouseEvent.MOUSE_PRESSED, aBody, MouseEvent.BUTTON1, 1);
        // One drag at the press point, then two at the target, as in drag, but with no release
        // yet.
        mouse(itsGrid, MouseEvent.MOUSE_DRAGGED, aBody, MouseEvent.BUTTON1, 0);
        Point anAdd = new Point(aBody.x - 320, aBody.y + 240);
        mouse(itsGrid, MouseEvent.MOUSE_DRAGGED, anAdd, MouseEvent.BUTTON1, 0);
        mouse(itsGrid, MouseEvent.MOUSE_DRAGGED, anAdd, MouseEvent.BUTTON1, 0);
        // While it is held over the ADD block, the block shows INVALID.
        assertEquals(DrawableObject.Image_Type.INVALID, aValve.getCurrentImageType());
        BufferedImage anImage = new BufferedImage(2000, 2000, BufferedImage.TYPE_INT_ARGB);
        onEdt(() -> aValve.draw(anImage.getGraphics()));
        // A pixel 2,2 inside the drawn block must be strongly red with almost no green.
        Color aBackground = new Color(anImage.getRGB(aValve.getXPos() + 2, aValve.getYPos() + 2), true);
        assertTrue(aBackground.toString(), aBackground.getRed() > 200 && aBackground.getGreen() < 20);
        // The release ends the drag, so the held state does not carry into tearDown.
        mouse(itsGrid, MouseEvent.MOUSE_RELEASED, anAdd, MouseEvent.BUTTON1, 0);
    }

    @Test
    public void connectingRefusesInToInOutToOutAndLoops() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        IOObject anAdd = (IOObject) node(itsHeating, "19").getObject(0);
        ApplicationNode aCalculation = (ApplicationNode) node(itsHeating, "App_3");
        ConnectionPoint aTemp = aCalculation.getConnectionPoint(6);
        ConnectionPoint anOut = aCalculation.getConnectionPoint(7);
        // Input to input, then output to output: both are refused, so the count stays at 4.
        drag(center(aTemp), center(anAdd.getInputPoint(1)));
        drag(center(((IOObject) node(itsHeating, "Chn_4").getObject(0)).getOutputPoint(0)), center(anOut));
        assertEquals(4, lines(itsHeating).size());
        // Calculation -> ADD is made; ADD -> Calculation would close a loop and is taken away
        drag(center(anOut), center(anAdd.getInputPoint(0)));
        assertSame(anOut, anAdd.getInputPoint(0).getConnectionLine().getFromConnectionPoint());
        // ADD's output back to Calculation's input would close a loop: a message says so and, once
        // answered, the line is taken away.
        drag(center(anAdd.getOutputPoint(0)), center(aTemp));
        assertTrue(answer(JOptionPane.OK_OPTION).contains(" loop "));
        waitFor(() -> aTemp.getConnectionLines().isEmpty());
    }

    @Test
    public void treeNodesDroppedOnTheGridArePlacedOrRefusedAndAnAttachedOneDetaches() throws Throwable {
        onEdt(() -> ObjectModel.INSTANCE.openApplication(itsHeating));
        // The grid controller is read from a static field of WMultraBase, since the test drops
        // resources on it directly.
        GridController aGrid = (GridController) field("itsGridController");
        ApplicationNode aCalculation = (ApplicationNode) node(itsHeating, "App_3");
        Point aTemp = center(aCalculation.getConnectionPoint(6));
        // The IO unit, a root channel and Valve, already on Heating's grid, are each selected and
        // dropped at 900,700; all three are refused and their messages collect in the info panel.
        for (String anIdentifier : new String[] {"IOUnit_1", "Chn_1", "Chn_3"}) {
            mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(node(ObjectModel.INSTANCE.getRoot(), anIdentifier)), MouseEvent.BUTTON1, 1);
            onEdt(() -> aGrid.resourceDropped(new Point(900, 700)));
        }
        assertTrue(infoText().contains("It is not allowed to place the same output Channel on the grid more than once.\n"
                + "A resource must be placed on its parents grid.\nAn IO-Unit can not be place on the grid."));
        // Setpoint dropped on Calculation's input: a second block, attached to the input
        TreeObjectNode aSetpoint = node(itsHeating, "Chn_4");
        mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(aSetpoint), MouseEvent.BUTTON1, 1);
        // Dropped on Calculation's Temp port, Setpoint gets a second drawable object, attached to
        // that input.
        onEdt(() -> aGrid.resourceDropped(aTemp));
        DrawableObject anAttached = aSetpoint.getObject(1);
        assertTrue(anAttached.isAttached());
        assertSame(anAttached, aCalculation.getConnectionPoint(6).getConnectionLine().getFromConnectionPoint().getConnectionParent());
        // Dragging the attached block away detaches it.
        drag(center(anAttached), new Point(560, 700));
        assertFalse(anAttached.isAttached());
    }

    @Test
    public void deleteInPbAsksFirstAndIsRefusedWhileTheParentRuns() throws Throwable {
        TreeObjectNode aRunHours = node(itsHeating, "Chn_5");
        mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(aRunHours), MouseEvent.BUTTON3, 1);
        choose("TREEMENU", "DELETEINPB");
        // The question names the node; a Yes starts the delete.
        assertEquals(WMultraBase.getResourceBundleString("REMOVE_OBJECT") + " Run hours?", answer(JOptionPane.YES_OPTION));
        // deleted in the bank and in the model, then the window is enabled again
        waitFor(() -> node(itsHeating, "Chn_5") == null && !ParameterBankIO.INSTANCE.existInPB(aRunHours) && itsTree.isEnabled());

        // RUN is put to Heating in the bank, and the node is read again so it knows it runs.
        ParameterBankIO.INSTANCE.putData("{CMD APPLICATION(2){Cmd=\"RUN\";}}");
        itsHeating.updateNodeFromPB();
        mouse(itsTree, MouseEvent.MOUSE_PRESSED, row(node(itsHeating, "Chn_4")), MouseEvent.BUTTON3, 1);
        choose("TREEMENU", "DELETEINPB");
        assertEquals(WMultraBase.getResourceBundleString("PARENT_APPLICATION_IS_RUNNING,_YOU_CAN_NOT_DELETE") + " Setpoint.",
                answer(JOptionPane.OK_OPTION));
        // Refused: Setpoint is still in the model.
        assertNotNull(node(itsHeating, "Chn_4"));
    }

    // ---- what a user does

    private void click(Point thePoint) throws Throwable {
        mouse(itsGrid, MouseEvent.MOUSE_PRESSED, thePoint, MouseEvent.BUTTON1, 1);
        mouse(itsGrid, MouseEvent.MOUSE_RELEASED, thePoint, MouseEvent.BUTTON1, 1);
    }

    /** A press, drag steps that end on theTo, and a release, which counts no click after a drag (as on X11). */
    private void drag(Point theFrom, Point theTo) throws Throwable {
        // A first drag event at the press point, then two at theTo, then the release with click
        // count 0.
        mouse(itsGrid, MouseEvent.MOUSE_PRESSED, theFrom, MouseEvent.BUTTON1, 1);
        mouse(itsGrid, MouseEvent.MOUSE_DRAGGED, theFrom, MouseEvent.BUTTON1, 0);
        mouse(itsGrid, MouseEvent.MOUSE_DRAGGED, theTo, MouseEvent.BUTTON1, 0);
        mouse(itsGrid, MouseEvent.MOUSE_DRAGGED, theTo, MouseEvent.BUTTON1, 0);
        mouse(itsGrid, MouseEvent.MOUSE_RELEASED, theTo, MouseEvent.BUTTON1, 0);
    }

    private static void mouse(Component theTarget, int theId, Point thePoint, int theButton, int theClicks) throws Throwable {
        // The popup trigger is set only on a right-button press, the event the tests use to open
        // menus.
        boolean isPopup = theId == MouseEvent.MOUSE_PRESSED && theButton == MouseEvent.BUTTON3;
        onEdt(() -> theTarget.dispatchEvent(new MouseEvent(theTarget, theId, System.currentTimeMillis(), 0, thePoint.x, thePoint.y,
                theClicks, isPopup, theButton)));
    }

    /** Presses theKey on the grid; Ctrl stays down until the next key. */
    private void key(int theKey, char theChar, int theModifiers) throws Throwable {
        // The event goes straight to the grid's key listeners, not through focus, so the grid
        // needs no keyboard focus.
        KeyEvent anEvent = new KeyEvent(itsGrid, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), theModifiers, theKey, theChar);
        onEdt(() -> {
            for (KeyListener aListener : itsGrid.getKeyListeners()) {
                aListener.keyPressed(anEvent);
            }
        });
    }

    /** Chooses the item theKey of the open popup theMenu; a dialog it opens keeps the EDT. */
    private static void choose(String theMenu, String theKey) throws Throwable {
        ItemMenu[] anItem = new ItemMenu[1];
        // The item is found on the event thread and must be enabled before it is clicked.
        onEdt(() -> anItem[0] = item(MenuController.INSTANCE.getMenu(theMenu), theKey));
        assertTrue(anItem[0].isEnabled());
        // Queued with invokeLater, so a modal dialog the item opens holds the event thread while
        // the test thread goes on and polls.
        SwingUtilities.invokeLater(anItem[0]::doClick);
    }

    private static ItemMenu item(MenuElement theMenu, String theKey) {
        // Depth first through the sub-elements, going into a JMenu through its popup; the first
        // ItemMenu with theKey as menu name wins, else null.
        for (MenuElement anElement : theMenu.getSubElements()) {
            if (anElement instanceof ItemMenu && theKey.equals(((ItemMenu) anElement).getMenuName())) {
                return (ItemMenu) anElement;
            }
            ItemMenu aFound = item(anElement instanceof JMenu ? ((JMenu) anElement).getPopupMenu() : anElement, theKey);
            if (aFound != null) {
                return aFound;
            }
        }
        return null;
    }

    /** Closes the question or message that is shown with theAnswer; returns its text. */
    private static String answer(int theAnswer) throws Throwable {
        JOptionPane[] aPane = new JOptionPane[1];
        // Polls until an option pane shows in any window; setting its value on the event thread
        // closes it.
        waitFor(() -> (aPane[0] = shown(JOptionPane.class)) != null);
        onEdt(() -> aPane[0].setValue(theAnswer));
        return aPane[0].getMessage().toString();
    }

    /** The page of the dialog that is shown, once it has loaded and reached the program. */
    private static WebEngine page() throws Throwable {
        JFXPanel[] aPanel = new JFXPanel[1];
        // Waits for a shown JFXPanel with a scene, then takes the engine on the FX thread from the
        // first child of the scene root, a WebView.
        waitFor(() -> (aPanel[0] = shown(JFXPanel.class)) != null && aPanel[0].getScene() != null);
        WebEngine anEngine = fx(() -> ((WebView) ((Parent) aPanel[0].getScene().getRoot()).getChildrenUnmodifiable().get(0)).getEngine());
        // The page counts as ready once it has loaded and window.GP exists; a failing script gives
        // null through call, so the poll goes on.
        waitFor(() -> Boolean.TRUE.equals(call(() -> fx(() -> anEngine.executeScript("document.readyState == 'complete' && !!window.GP")))));
        return anEngine;
    }

    private static void script(WebEngine thePage, String theScript) throws Throwable {
        // Runs on the FX thread and blocks until the script returns.
        fx(() -> thePage.executeScript(theScript));
    }

    // ---- what the program shows

    private static String names(TreeObjectNode theParent) {
        List<String> aNames = new ArrayList<>();
        for (TreeObjectNode aChild : ObjectModel.INSTANCE.getChildren(theParent)) {
            aNames.add(aChild.getName());
        }
        return aNames.toString();
    }

    private static TreeObjectNode node(TreeObjectNode theParent, String theIdentifier) {
        // Breadth first through the whole subtree: the first node with theIdentifier, or null when
        // none is left, as after a delete.
        for (Object aNode : Collections.list(theParent.breadthFirstEnumeration())) {
            if (theIdentifier.equals(((TreeObjectNode) aNode).getIdentifier())) {
                return (TreeObjectNode) aNode;
            }
        }
        return null;
    }

    private static Point pos(TreeObjectNode theNode) {
        // The block's position, not its body.
        return new Point(theNode.getObject(0).getXPos(), theNode.getObject(0).getYPos());
    }

    private static Rectangle body(DrawableObject theObject) {
        // The body is offset from the position by the object's deltas, 40 and 20 for the blocks
        // here.
        return new Rectangle(theObject.getXPos() + theObject.getDeltaXPos(), theObject.getYPos() + theObject.getDeltaYPos(),
                theObject.getWidth(), theObject.getHeight());
    }

    private static Point center(TreeObjectNode theNode) {
        return center(theNode.getObject(0));
    }

    private static Point center(DrawableObject theObject) {
        Rectangle aBody = body(theObject);
        // The centre is cut to whole pixels.
        return new Point((int) aBody.getCenterX(), (int) aBody.getCenterY());
    }

    private static List<ConnectionLine> lines(TreeObjectNode theApplication) {
        List<ConnectionLine> aLines = new ArrayList<>();
        for (Object aNode : Collections.list(theApplication.children())) {
            if (aNode instanceof ConnectionLineNode && ((TreeObjectNode) aNode).hasDOs()) {
                aLines.add((ConnectionLine) ((TreeObjectNode) aNode).getObject(0));
            }
        }
        return aLines;
    }

    private static List<AStarNode> path(ConnectionLine theLine) {
        // The route nodes of the line's default image; an empty list when there is no route.
        List<AStarNode> aPath = ((ConnectionLineImage) theLine.getImage(DrawableObject.Image_Type.DEFAULT)).getLine();
        return aPath == null ? List.of() : aPath;
    }

    private Point row(TreeObjectNode theNode) throws Throwable {
        Rectangle[] aRow = new Rectangle[1];
        onEdt(() -> {
            TreePath aPath = new TreePath(theNode.getPath());
            // The parent path is expanded first, since a collapsed row has no bounds; both run on
            // the event thread.
            itsTree.expandPath(aPath.getParentPath());
            aRow[0] = itsTree.getPathBounds(aPath);
        });
        return new Point((int) aRow[0].getCenterX(), (int) aRow[0].getCenterY());
    }

    private String infoText() {
        return find(itsFrame, InfoTextPanel.class, null).getInfoTextPane().getText();
    }

    private static Object field(String theName) throws ReflectiveOperationException {
        // A static field, so get takes null.
        Field aField = WMultraBase.class.getDeclaredField(theName);
        aField.setAccessible(true);
        return aField.get(null);
    }

    private static <T> T fx(Callable<T> theJob) throws Exception {
        // get blocks until the FX thread has run the job and throws what it threw, wrapped.
        FutureTask<T> aTask = new FutureTask<>(theJob);
        Platform.runLater(aTask);
        return aTask.get();
    }

    private static <T> T call(Callable<T> theJob) {
        try {
            // Any exception becomes null, so polling callers read it as not yet.
            return theJob.call();
        } catch (Exception e) {
            return null;
        }
    }
}
