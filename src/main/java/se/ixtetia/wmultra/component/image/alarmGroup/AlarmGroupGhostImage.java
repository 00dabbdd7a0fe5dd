package se.ixtetia.wmultra.component.image.alarmGroup;

import java.awt.Color;

/**
 * This class is responsible to hold an image that represents a 
 * hidden/invisible Alarm Group in the editor
 * 
 */
public class AlarmGroupGhostImage extends AlarmGroupImage {

	/**
	 * Alpha 50 versions of the AlarmGroupImage colours, so a hidden group draws faint. Connection
	 * colours follow them.
	 */
	public AlarmGroupGhostImage() {
		itsMainColor                = new Color(198, 31, 29, 50);
		itsBorderColor              = new Color(153, 24, 24, 50);
		itsTextColor				= itsMainColor;
		itsConnectionColor			= itsMainColor;
		itsConnectionBorderColor	= itsBorderColor;
	}
}
