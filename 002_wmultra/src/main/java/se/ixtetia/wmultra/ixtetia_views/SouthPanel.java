/*
 * Builds the bottom control strip: a fixed-height panel whose inner row holds a round info button
 * followed by six labelled buttons. Each button forwards its own integer code to the controller's
 * buttonIsPressed. The constructor builds everything, so the enable setters and getPanel work as
 * soon as it returns. The enable setters let callers grey out each button on its own.
 */
package se.ixtetia.wmultra.ixtetia_views;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JPanel;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.ixtetia_controllers.SouthPanelController;
import se.ixtetia.wmultra.customcomponents.BlackButton;
import se.ixtetia.wmultra.customcomponents.RoundButton;
import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;

public class SouthPanel
{
   /**
    * Pixel gaps in the row: DELTA is the wider right gap after the info button, BUTTON_INSETS the
    * right gap after most other buttons, and the top and bottom insets leave one pixel around each
    * button.
    */
   private static final int BUTTON_INSETS        = 5;
   private static final int BUTTON_TOP_INSETS    = 1;
   private static final int BUTTON_BOTTOM_INSETS = 1;
   private static final int DELTA                = 10;


   private BlackButton itsDebugButton;
   private BlackButton itsPauseButton;
   private BlackButton itsRunOnceButton;
   private BlackButton itsRunButton;
   private BlackButton itsStopButton;
   private BlackButton itsSaveButton;
   private JButton     itsInfoButton;

   private JPanel                itsPanel;
   private final SouthPanelController itsController;

   //***********************************************************************************
   public SouthPanel(SouthPanelController theController)
   {
      // Assigned before createPanel, so the field is set before any button listener exists.
      itsController = theController;
      createPanel();
   }

   //***********************************************************************************
   public void setDebugButtonEnabled(boolean theState)
   {
      itsDebugButton.setEnabled(theState);
   }

   //***********************************************************************************
   public void setPauseButtonEnabled(boolean theState)
   {
      itsPauseButton.setEnabled(theState);
   }

   //***********************************************************************************
   public void setRunOnceButtonEnabled(boolean theState)
   {
      itsRunOnceButton.setEnabled(theState);
   }

   //***********************************************************************************
   public void setRunButtonEnabled(boolean theState)
   {
      itsRunButton.setEnabled(theState);
   }

   //***********************************************************************************
   public void setStopButtonEnabled(boolean theState)
   {
      itsStopButton.setEnabled(theState);
   }

   //***********************************************************************************
   public void setSaveButtonEnabled(boolean theState)
   {
      itsSaveButton.setEnabled(theState);
   }

   //***********************************************************************************
   public JPanel getPanel()
   {
      return itsPanel;
   }

   //***********************************************************************************
   private void createPanel()
   {
      itsPanel = new JPanel();

      // A preferred width of 0 leaves the width to the parent layout; only the 30-pixel height is
      // a real preference.
      itsPanel.setPreferredSize(new Dimension(0, 30));

      itsPanel.setLayout(new GridBagLayout());
      itsPanel.setBackground(GPColors.Colors.BUTTON_BACKGROUND.getColor());
      // Has to run before the adds below, because the button fields stay null until it fills them.
      createButtons();

      JPanel aButtonPanel = new JPanel();

      aButtonPanel.setBackground(GPColors.Colors.BUTTON_BACKGROUND.getColor());
      aButtonPanel.setLayout(new GridBagLayout());
      GridBagConstraints aGridBagConstraints = new GridBagConstraints();

      // A weightx of 1 gives the info cell all the spare width, and EAST pushes the button to that
      // cell's right edge, so the whole row collects on the right. The same constraints object is
      // reused for every add; GridBagLayout copies it on add, so later changes do not affect
      // buttons already added, and the anchor stays EAST for all of them.
      aGridBagConstraints.weightx = 1.0;
      aGridBagConstraints.anchor  = GridBagConstraints.EAST;
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, DELTA);
      aButtonPanel.add(itsInfoButton, aGridBagConstraints);

      aGridBagConstraints.weightx = 0;
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsDebugButton, aGridBagConstraints);

      aGridBagConstraints.weightx = 0;
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsPauseButton, aGridBagConstraints);

      aGridBagConstraints.weightx = 0;
      // The wider 15-pixel gap separates debug, pause and run once from run, stop and save.
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, 15);
      aButtonPanel.add(itsRunOnceButton, aGridBagConstraints);

      aGridBagConstraints.weightx = 0;
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsRunButton, aGridBagConstraints);

      aGridBagConstraints.weightx = 0;
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsStopButton, aGridBagConstraints);

      aGridBagConstraints.weightx = 0;
      aGridBagConstraints.insets = new Insets(BUTTON_TOP_INSETS, 0, BUTTON_BOTTOM_INSETS, BUTTON_INSETS);
      aButtonPanel.add(itsSaveButton, aGridBagConstraints);

      // Fill and weight let the inner row stretch across the outer panel; the insets set for the
      // save button carry over to this add.
      aGridBagConstraints.fill    = GridBagConstraints.HORIZONTAL;
      aGridBagConstraints.weightx = 1.0;

      itsPanel.add(aButtonPanel, aGridBagConstraints);
   }

   //***********************************************************************************
   private void createButtons()
   {
      itsDebugButton = new BlackButton(WMultraBase.getResourceBundleString("RUN_TO_BREAK"));
      itsDebugButton.setIcon(IconLoader.loadImageIcon("status/StatusDebug16.png"));
      // The controller receives only this number and no reference to the button. The codes used
      // are debug 7, pause 6, run once 5, run 2, stop 3, save 4 and info 8.
      itsDebugButton.addActionListener(evt -> {
         itsController.buttonIsPressed(7);
      });

      itsPauseButton = new BlackButton(WMultraBase.getResourceBundleString("PAUSE"));
      itsPauseButton.setIcon(IconLoader.loadImageIcon("status/StatusPause16.png"));
      itsPauseButton.addActionListener(evt -> {
         itsController.buttonIsPressed(6);
      });

      itsRunOnceButton = new BlackButton(WMultraBase.getResourceBundleString("RUN_ONCE"));
      itsRunOnceButton.setIcon(IconLoader.loadImageIcon("status/StatusDebug16.png"));
      itsRunOnceButton.addActionListener(evt -> {
         itsController.buttonIsPressed(5);
      });

      itsRunButton = new BlackButton(WMultraBase.getResourceBundleString("RUN"));
      itsRunButton.setIcon(IconLoader.loadImageIcon("status/StatusPlay16.png"));
      itsRunButton.addActionListener(evt -> {
         itsController.buttonIsPressed(2);
      });

      itsStopButton = new BlackButton(WMultraBase.getResourceBundleString("STOP"));
      itsStopButton.setIcon(IconLoader.loadImageIcon("status/StatusStop16.png"));
      itsStopButton.addActionListener(evt -> {
         itsController.buttonIsPressed(3);
      });

      itsSaveButton = new BlackButton(WMultraBase.getResourceBundleString("SAVE"));
      itsSaveButton.addActionListener(evt -> {
         itsController.buttonIsPressed(4);
      });

      // The anonymous subclass fixes the preferred size at 22 by 22 whatever the icon's size, so
      // the button fits inside the 30-pixel strip.
      itsInfoButton = new RoundButton(IconLoader.loadImageIcon("infoIcon.png"))
      {
         @Override
         public Dimension getPreferredSize()
         {
            int r = 22;
            return new Dimension(r, r);
         }
      };
      itsInfoButton.addActionListener(evt -> {
         itsController.buttonIsPressed(8);
      });
   }
}
