/*
 * Builds the bottom control strip: a row of buttons (info, run-to-break, pause, run once, run,
 * stop, save), each forwarding its press to SouthPanelController as one ButtonPressedObserver
 * constant. The constructor stores the controller and then creates the panel, which itself calls
 * createButtons before any button is placed, since the layout code needs the buttons to exist. The
 * public setters let callers enable or disable single buttons, and getPanel hands out the finished
 * panel for embedding.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.SouthPanelController;
import se.ixtetia.wmultra.customcomponents.BlackButton;
import se.ixtetia.wmultra.customcomponents.RoundButton;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;

public class SouthPanel
{
   private static final int   BUTTON_INSETS        = 5;
   private static final int   BUTTON_TOP_INSETS    = 1;
   private static final int   BUTTON_BOTTOM_INSETS = 1;
   private static final Timer timer                = new Timer(100, null);
   private static final int   DELTA                = 10;
   
   private SouthPanelController itsController;
   
   private JPanel            itsPanel;
   private BlackButton       itsDebugButton;
   private BlackButton       itsPauseButton;
   private BlackButton       itsRunOnceButton;
   private BlackButton       itsRunButton;
   private BlackButton       itsStopButton;
   private BlackButton       itsSaveButton;
   private RoundButton       itsInfoButton;
   
   public SouthPanel(SouthPanelController theController)
   {
      // The controller must be set before createPanel, since the button listeners created there
      // call it when pressed.
      itsController  = theController;
      createPanel();
   }   

   public void setDebugButtonEnabled(boolean theState)
   {
      itsDebugButton.setEnabled(theState);
   }
   
   public void setPauseButtonEnabled(boolean theState)
   {
      itsPauseButton.setEnabled(theState);      
   }
   
   public void setRunOnceButtonEnabled(boolean theState)
   {
      itsRunOnceButton.setEnabled(theState);
   }
   
   public void setRunButtonEnabled(boolean theState)
   {
      itsRunButton.setEnabled(theState);      
   }
   
   public void setStopButtonEnabled(boolean theState)
   {
      itsStopButton.setEnabled(theState);      
   }
   
   public void setSaveButtonEnabled(boolean theState)
   {
      itsSaveButton.setEnabled(theState);
   }
   
   public JPanel getPanel()
   {
      return itsPanel;
   }
   
   private void createPanel()
   {
      itsPanel = new JPanel();
      // A preferred width of 0 leaves the width to the parent container's layout; only the height
      // is fixed.
      itsPanel.setPreferredSize(new Dimension(0, WMultraBase.SOUTH_PANEL_HEIGHT));
      itsPanel.setLayout(new GridBagLayout());
      itsPanel.setBackground(GPColors.Colors.BUTTON_BACKGROUND.getColor());
      createButtons();
      
      JPanel         aButtonPanel            = new JPanel();
      aButtonPanel.setBackground(GPColors.Colors.BUTTON_BACKGROUND.getColor());
      aButtonPanel.setLayout(new GridBagLayout());
      // One constraints object is reused for every button; gridx stays RELATIVE, so each button
      // lands to the right of the one before in a single row.
      GridBagConstraints aGridBagConstraints = new GridBagConstraints();
      // The info button's cell alone takes weight 1, so it soaks up all spare width and, with
      // anchor EAST, sits right next to the debug button while the whole group is pushed to the
      // right edge.
      aGridBagConstraints.weightx            = 1;
      aGridBagConstraints.anchor             = GridBagConstraints.EAST;
      // Right insets set the gaps: 10 after info, 5 after most buttons and 15 after run once,
      // which separates the debug group from the run, stop and save group.
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS*2);
      aButtonPanel.add(itsInfoButton,aGridBagConstraints);      
      aGridBagConstraints.weightx            = 0;
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsDebugButton,aGridBagConstraints);
      aGridBagConstraints.weightx            = 0;
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsPauseButton,aGridBagConstraints);
      aGridBagConstraints.weightx            = 0;
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS*3);
      aButtonPanel.add(itsRunOnceButton,aGridBagConstraints);     
      aGridBagConstraints.weightx            = 0;
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsRunButton,aGridBagConstraints);     
      aGridBagConstraints.weightx            = 0;
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsStopButton,aGridBagConstraints);
      aGridBagConstraints.weightx            = 0;
      aGridBagConstraints.insets             = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsSaveButton,aGridBagConstraints);
      // The outer panel reuses the last settings (anchor EAST, 5 pixel right inset) plus
      // horizontal fill and weight 1, so the button panel stretches across the full strip width.
      aGridBagConstraints.fill               = GridBagConstraints.HORIZONTAL;
      aGridBagConstraints.weightx            = 1;
      itsPanel.add(aButtonPanel, aGridBagConstraints);
   }
    
   private void createButtons()
   {
      // Button labels come from the resource bundle, so the shown text follows the bundle's
      // locale.
      itsDebugButton = new BlackButton(WMultraBase.getResourceBundleString("RUN_TO_BREAK"));
      itsDebugButton.setIcon(IconLoader.loadImageIcon("status/StatusDebug16.png"));
      itsDebugButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            // Each listener only reports which button was pressed; what happens next is decided by
            // the controller's observers.
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.DEBUG);
         }
      });   

      itsPauseButton = new BlackButton(WMultraBase.getResourceBundleString("PAUSE"));
      itsPauseButton.setIcon(IconLoader.loadImageIcon("status/StatusPause16.png"));
      itsPauseButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.PAUSE);
         }
      });   
      
      itsRunOnceButton = new BlackButton(WMultraBase.getResourceBundleString("RUN_ONCE"));
      itsRunOnceButton.setIcon(IconLoader.loadImageIcon("status/StatusDebug16.png"));
      itsRunOnceButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.RUN_ONCE);
         }
      });   
      
      itsRunButton = new BlackButton(WMultraBase.getResourceBundleString("RUN"));
      itsRunButton.setIcon(IconLoader.loadImageIcon("status/StatusPlay16.png"));
      itsRunButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.RUN);
         }
      });   

      itsStopButton = new BlackButton(WMultraBase.getResourceBundleString("STOP"));
      itsStopButton.setIcon(IconLoader.loadImageIcon("status/StatusStop16.png"));
      itsStopButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.STOP);
         }
      });  
      itsSaveButton = new BlackButton(WMultraBase.getResourceBundleString("SAVE"));
      itsSaveButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.SAVE);
         }
      });   
      // The anonymous subclass fixes the preferred size at 22 by 22 pixels, whatever the icon's
      // own size.
      itsInfoButton = new RoundButton(IconLoader.loadImageIcon("infoIcon.png"))
      {
         @Override
         public Dimension getPreferredSize()
         {
            int r = 22;
            return(new Dimension(r,r));
         }
      };
      itsInfoButton.addActionListener(new ActionListener()
      {
         @Override
         public void actionPerformed(ActionEvent evt)
         {
            itsController.notifyButtonPressedObservers(ButtonPressedObserver.INFO);
         }
      });   
   }
}
