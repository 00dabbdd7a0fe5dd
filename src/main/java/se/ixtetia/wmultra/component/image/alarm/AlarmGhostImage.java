package se.ixtetia.wmultra.component.image.alarm;

import java.awt.Color;

/**
 * This class is responsible to hold an image that represents a 
 * hidden/invisible Alarm in the editor
 * 
 */
public class AlarmGhostImage extends AlarmImage {

	/**
	 * Alpha 50 versions of the AlarmImage colours, so a hidden alarm draws faint. Connection
	 * colours follow them.
	 */
	public AlarmGhostImage() {
		itsMainColor				= new Color(198, 31, 29, 50);
		itsBorderColor				= new Color(153, 24, 24, 50);
		itsTextColor				= itsMainColor;
		itsConnectionColor			= itsMainColor;
		itsConnectionBorderColor	= itsBorderColor;
	}
}
