/*
 * Builds a label from ParameterBankIO system data: module name, module address and Eth0 IP joined
 * by single spaces; string concatenation turns a missing key into "null".
 */
package se.ixtetia.wmultra.ixtetia_views;

import javax.swing.JLabel;
import javax.swing.JPanel;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.ParameterBankIO;

public class InfoPanel extends JPanel
{
  public JLabel createLabel()
  {
    JSONObject aJSONObject = ParameterBankIO.INSTANCE.getSystemData();
    String anInfoLabel = aJSONObject.get("ModuleName") + " "; 
    anInfoLabel += aJSONObject.get("ModuleAddress") + " "; 
    anInfoLabel += aJSONObject.get("Eth0Ip"); 

    JLabel aTmpLabel = new JLabel(anInfoLabel);
    aTmpLabel.setForeground(GPColors.Colors.FOREGROUND.getColor());
    aTmpLabel.setBackground(GPColors.Colors.BACKGROUND.getColor());
    // Opaque is needed for the background colour to be painted.
    aTmpLabel.setOpaque(true);
    return aTmpLabel;
  }
}
