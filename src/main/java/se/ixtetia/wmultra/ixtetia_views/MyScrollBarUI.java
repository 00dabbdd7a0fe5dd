/*
 * Scroll bar UI whose arrow buttons report left-button presses to a GridScrollPanel as direction
 * codes so it can grow the grid. One instance serves one bar; its own orientation field, not
 * Swing's orientation argument, picks the arrow directions and the codes sent.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.basic.BasicArrowButton;
import javax.swing.plaf.basic.BasicScrollBarUI;

public class MyScrollBarUI extends BasicScrollBarUI
{
  public enum Scrollbar_Orientation
  {
    HORIZONTAL, VERTICAL;
  }

  private final Scrollbar_Orientation itsOrientation;
  private final GridScrollPanel itsGridScrollPane;

  public MyScrollBarUI(Scrollbar_Orientation theOrientation, GridScrollPanel theGridScrollPanel)
  {
    itsOrientation = theOrientation;
    itsGridScrollPane = theGridScrollPanel;
  }

  public static ComponentUI createUI(JComponent theComponent)
  {
    return null;
  }

  /**
   * The decrease arrow points north or west and sends 1 for vertical, 7 for horizontal.
   */
  @Override
  protected final JButton createDecreaseButton(int orientation)
  {
    BasicArrowButton aButton;
    if (itsOrientation == Scrollbar_Orientation.VERTICAL)
      aButton = new BasicArrowButton(BasicArrowButton.NORTH);
    else
      aButton = new BasicArrowButton(BasicArrowButton.WEST);

    // Reporting happens in mousePressed, so the scroll pane hears once per press, not repeatedly
    // while the button is held.
    aButton.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent theEvent)
      {
        // Only the primary button is reported; presses with other buttons are ignored here.
        switch (theEvent.getButton())
        {
          case MouseEvent.BUTTON1:
          {
            if (itsOrientation == Scrollbar_Orientation.VERTICAL)
              itsGridScrollPane.scrollBarButtonPressed(1);
            else
              itsGridScrollPane.scrollBarButtonPressed(7);
            break;
          }
          default:
            break;
        }
      }
    });

    return aButton;
  }

  /**
   * The increase arrow points south or east and sends 5 for vertical, 3 for horizontal, the codes
   * that can enlarge the grid.
   */
  @Override
  protected final JButton createIncreaseButton(int orientation)
  {
    BasicArrowButton aButton;
    if (itsOrientation == Scrollbar_Orientation.VERTICAL)
      aButton = new BasicArrowButton(BasicArrowButton.SOUTH);
    else
      aButton = new BasicArrowButton(BasicArrowButton.EAST);
    aButton.addMouseListener(new MouseAdapter()
    {
      @Override
      public void mousePressed(MouseEvent theEvent)
      {
        switch (theEvent.getButton())
        {
          case MouseEvent.BUTTON1:
          {
            if (itsOrientation == Scrollbar_Orientation.VERTICAL)
              itsGridScrollPane.scrollBarButtonPressed(5);
            else
              itsGridScrollPane.scrollBarButtonPressed(3);
            break;
          }
          default:
            break;
        }
      }
    });
    return aButton;
  }

}
