/*
 * Turns one JSON component description into a Swing component, chosen by its "Type" value. A LABEL
 * gives a `JLabel` with the "Text" value. The four sensor types give a green checkbox labelled
 * with "Name" that reports clicks to this factory.
 */
package se.ixtetia.wmultra.regulator;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.nodes.TreeObjectNode;

public class RegulatorGUIFactory implements ActionListener {
	
	/**
	 * Overwritten on each call, so it holds only the type of the last description processed.
	 */
	private String itsType;

	public JComponent createRegulatorGUIComponent(JSONObject aJSONComponent) {

		JComponent aComponent = null;
		
		itsType = (String) aJSONComponent.get("Type");

		if (itsType != null) {
			
			switch (itsType) {
				case "LABEL":
					aComponent = new JLabel();
					((JLabel)aComponent).setText((String) aJSONComponent.get("Text"));
					break;
				case "SENSOR_TEMP_FEED":
				case "SENSOR_TEMP_RETURN":
				case "SENSOR_VVC_TEMP_FEED":
				case "SENSOR_VVC_TEMP_RETURN":
					aComponent = new JCheckBox((String) aJSONComponent.get("Name"));
					aComponent.setBackground(new Color(153, 204, 0));
					((JCheckBox)aComponent).addActionListener(this);
					break;
				default:
					break;
			}
		}

		// Null when "Type" is missing or not one of the handled values, so callers must allow for
		// null.
		return aComponent;

	}

	/**
	 * A label that carries a tree node, which `getTreeObject` returns to whoever handles the
	 * label.
	 */
	static class NavLabel extends JLabel {

		private TreeObjectNode itsTreeObject = null;

		public NavLabel(String theText, TreeObjectNode theTreeObject) {
			super(theText);
			itsTreeObject = theTreeObject;
		}
		
		public TreeObjectNode getTreeObject() {
			return itsTreeObject;
		}

	}

	@Override
	public void actionPerformed(ActionEvent theEvent) {
		
	}

}
