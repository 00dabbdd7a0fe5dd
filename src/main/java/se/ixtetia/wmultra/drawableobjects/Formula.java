/*
 * Formula component whose update puts the node's formula text on output OUT1 and whose menu also
 * shows the settings and delete entries.
 */
package se.ixtetia.wmultra.drawableobjects;

import java.awt.event.MouseEvent;

import se.ixtetia.wmultra.nodes.FormulaNode;

public class Formula extends ClonedComponent
{
   @Override
   public final void update()
   {
      // fetch content of formula
      String aFormula = ((FormulaNode) itsNode).getFormula();
      addExpression("OUT1", aFormula);
   }

   @Override
   public final void setupMenu(MouseEvent theEvent)
   {
      super.setupMenu(theEvent);
      itsMenu.setItemMenuVisible("SETTINGS", true);
      itsMenu.setItemMenuVisible("DELETE", true);
   }

   @Override
   public void addInput()
   {
      super.addInput();
   }

   @Override
   public void addOutput()
   {
      super.addOutput();
   }
}
