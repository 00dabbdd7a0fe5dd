/*
 * A JPanel that paints its normal background and then draws the fixed image stretched over the
 * panel's full current width and height.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.Graphics;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

@SuppressWarnings("serial")
public class ImagePanel extends JPanel {

	private final BufferedImage itsImage;

	public ImagePanel(BufferedImage theBufferedImage) {
		itsImage = theBufferedImage;
	}
	
	@Override
	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		g.drawImage(itsImage, 0, 0, getWidth(), getHeight(), null);
	}
}
