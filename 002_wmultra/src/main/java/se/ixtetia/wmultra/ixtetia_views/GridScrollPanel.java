/*
 * Wraps a grid panel in a scroll pane whose size grows with the content of the current
 * application. Arrow presses reported by MyScrollBarUI arrive at scrollBarButtonPressed, which
 * enlarges the grid by one step once the visible edge has reached its end.
 * checkIfViewPortNeedsToMove shifts the view when the pointer nears the frame edges.
 * adjustGridSize derives both dimensions from object positions plus margins and writes them to the
 * grid panel and to ObjectModel, keeping the two in step.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.MouseInfo;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JScrollPane;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.nodes.ApplicationNode;
import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class GridScrollPanel extends JScrollPane
{
  private static final Logger LOGGER = Logger.getLogger("global");
  private final GridPanel     itsGridPanel;
  
  public GridScrollPanel(GridPanel theGridLayer)
  {
    itsGridPanel = theGridLayer;
    setViewportView(itsGridPanel);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_ALWAYS);

    getVerticalScrollBar().setUI(
      new MyScrollBarUI(
        MyScrollBarUI.Scrollbar_Orientation.VERTICAL, 
        this));
    // The unit steps of 60 vertically and 80 horizontally match the growth steps used in
    // scrollBarButtonPressed and checkIfViewPortNeedsToMove.
    getVerticalScrollBar().setUnitIncrement(60);

    getHorizontalScrollBar().setUI(
      new MyScrollBarUI(
        MyScrollBarUI.Scrollbar_Orientation.HORIZONTAL, 
        this));
    getHorizontalScrollBar().setUnitIncrement(80);
  }

  public GridPanel getGridPanel()
  {
    return itsGridPanel;
  }
  
  /**
   * theButton is a code from MyScrollBarUI: 1 up, 7 left, 3 right, 5 down; any other code only
   * refreshes. Up and left recompute the size from the content, which can shrink the grid again.
   */
  public final void scrollBarButtonPressed(int theButton)
  {
    int aViewPortWidth = getViewport().getView().getWidth();
    int aGridViewWidth = getViewport().getWidth();
    int aViewPortHeight = getViewport().getView().getHeight();
    int aGridViewHeight = getViewport().getHeight();
    
    // A scrolled view has a negative origin, so its absolute value is the first visible
    // coordinate; e.g. view x -400 with a 600-wide viewport gives the visible span 400 to 1000.
    int aGridViewX1 = Math.abs(getViewport().getView().getX());
    int aGridViewX2 = aGridViewX1 + aGridViewWidth;
    int aGridViewY1 = Math.abs(getViewport().getView().getY());
    int aGridViewY2 = aGridViewY1 + aGridViewHeight;
    
    switch (theButton)
    {
      case (1): // ScrollUp
      case (7): // leftArrow pressed
        adjustGridSize();
        break;
      case (3): // ScrollRight
        // With that span and a 1000-wide view, the edge test passes and the grid and the model
        // width both grow by 80.
        if (aGridViewX2 >= aViewPortWidth)
        {
          itsGridPanel.setWidth(itsGridPanel.getWidth() + 80);
          ObjectModel.INSTANCE.addToCurrentApplicationWidth(80);
        }
        break;
      case (5): // ScrollDown
        if (aGridViewY2 >= aViewPortHeight)
        {
          itsGridPanel.setHeight(itsGridPanel.getHeight() + 60);
          ObjectModel.INSTANCE.addToCurrentApplicationHeight(60);
        }
        break;
      default:
        break;
    }
    refreshGridPanel();
  }

  private void refreshGridPanel()
  {
    // Invalidating before validate makes the scroll pane lay out again from the grid's new size;
    // repaint then draws the result.
    itsGridPanel.invalidate();
    validate();
    itsGridPanel.repaint();
  }

  public void checkIfViewPortNeedsToMove()
  {
    JViewport aViewPort = getViewport();
    int aFrameWidth = WMultraBase.itsFrame.getWidth();
    int aFrameHeight = WMultraBase.itsFrame.getHeight();
    Point aFramePosition = WMultraBase.itsFrame.getLocation();

    // Thresholds are in screen coordinates from MouseInfo; e.g. a frame at x 100, 1000 wide, with
    // an 800-wide viewport gives x1 300 and x2 1060, which is 40 inside the frame's right edge.
    int x1 = aFramePosition.x + (aFrameWidth - aViewPort.getWidth());
    int x2 = aFramePosition.x + aFrameWidth - 40;
    int y1 = aFramePosition.y + (aFrameHeight - aViewPort.getHeight());
    // y2 is measured from the viewport's bottom edge on screen.
    int y2 = aViewPort.getLocationOnScreen().y + aViewPort.getHeight() - 60;

    Point aMousePosition = MouseInfo.getPointerInfo().getLocation();
    Point p = getViewport().getViewPosition();

    // Only moves down or right recompute the grid size, so the margin exists before the view
    // shifts there.
    if (aMousePosition.y > y2)
    {
        p.y += 60;
        adjustGridSize();
    }
    if (aMousePosition.y < y1)
      p.y -= 60;
    if (aMousePosition.x > x2)
    {
        p.x += 80;
        adjustGridSize();
    }
    if (aMousePosition.x < x1)
      p.x -= 80;

    // The offsets above are kept from going below the view origin.
    p.x = Math.max(0, p.x);
    p.y = Math.max(0, p.y);
    getViewport().setViewPosition(p);
  }
  
  /**
   * Width is the right-most object edge plus 320 and height the bottom-most plus 240, each raised
   * to the minimum centre-panel size; e.g. a right edge of 900 gives 1220 unless the minimum is
   * larger.
   */
  public final void adjustGridSize()
  {
    int aNewWidth = getRightMostObjectPos(ObjectModel.INSTANCE.getCurrentApplication()) + 320;
    if (aNewWidth < WMultraBase.itsMinCenterPanelWidth)
      aNewWidth = WMultraBase.itsMinCenterPanelWidth;
    boolean hasChanged = itsGridPanel.setWidth(aNewWidth);
    ObjectModel.INSTANCE.setApplicationImageWidth(aNewWidth);

    int aNewHeight = getBottomMostObjectPos() + 240;
    if (aNewHeight < WMultraBase.itsMinCenterPanelHeight)
      aNewHeight = WMultraBase.itsMinCenterPanelHeight;
    // setHeight sits before the || so it still runs when the width already changed.
    hasChanged = itsGridPanel.setHeight(aNewHeight) || hasChanged;
    ObjectModel.INSTANCE.setApplicationImageHeight(aNewHeight);
    if (hasChanged)
    {
      try
      {
        Thread.sleep(100);
      } catch (InterruptedException ex)
      {
          LOGGER.log(Level.SEVERE, "Adjust grid size: ", ex);
      }
    }
  }
  
  /**
   * Takes the largest right edge over every node ObjectModel collects below theNode; with none the
   * result is 0.
   */
  public final int getRightMostObjectPos(TreeObjectNode theNode)
  {
    int aRigthMostXPos = 0;
    List<TreeObjectNode> aList = new ArrayList<TreeObjectNode>();
    ObjectModel.INSTANCE.getAllChildren(aList, theNode);
    for (TreeObjectNode aTON : aList)
    {
      int aRMXPos = aTON.getRightMostXPos();
      if (aRMXPos > aRigthMostXPos)
        aRigthMostXPos = aRMXPos;
    }
    
    return aRigthMostXPos;
  }
  
  /**
   * Threads the running maximum through theCurrentRMXPos and descends into each child except
   * ApplicationNodes, whose own edge still counts.
   */
  public final int getRightMostObjectPos2(TreeObjectNode theNode, int theCurrentRMXPos)
  {
    int aRigthMostXPos = theCurrentRMXPos;
    Enumeration<? extends TreeObjectNode> anEnum = theNode.getChildren();  

    while (anEnum.hasMoreElements())
    {
      TreeObjectNode aNode = anEnum.nextElement();
      if (!(aNode instanceof ApplicationNode))
        aRigthMostXPos = getRightMostObjectPos2(aNode, aRigthMostXPos);

      int aRMXPos = aNode.getRightMostXPos();
      if (aRMXPos > aRigthMostXPos)
        aRigthMostXPos = aRMXPos;
    }
    return aRigthMostXPos;
  }
  
  /**
   * Compares only direct children of the current application, unlike the deep scan used for width;
   * 0 when there are none.
   */
  public final int getBottomMostObjectPos()
  {
    int aBottomMostXPos = 0;
    Enumeration<? extends TreeObjectNode> anEnum = ObjectModel.INSTANCE.getCurrentApplication().getChildren();  

    while (anEnum.hasMoreElements())
    {
      TreeObjectNode aNode = anEnum.nextElement();
      int aBMXPos = aNode.getBottomMostYPos();
      if (aBMXPos > aBottomMostXPos)
        aBottomMostXPos = aBMXPos;
    }
    return aBottomMostXPos;
  }
}
