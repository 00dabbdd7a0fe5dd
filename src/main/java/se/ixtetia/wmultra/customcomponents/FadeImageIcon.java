/*
 * An ImageIcon painted at a variable opacity. After fadeIn, each paint raises the alpha by 0.1
 * toward 1; after fadeOut, each paint lowers it toward 0. The alpha starts at 0, so the icon is
 * invisible until fadeIn is called, and reaching full opacity takes ten repaints.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.AlphaComposite;
import java.awt.Component;
import java.awt.Composite;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.net.URL;

import javax.swing.ImageIcon;

public class FadeImageIcon extends ImageIcon
{

	/**
	 * Kept within 0 to 1 by the clamps in paintIcon; AlphaComposite.getInstance rejects values
	 * outside that range.
	 */
	private float itsAlpha = 0.0f;

	private boolean isFadingIn = false;

	private boolean isFadingOut = false;

	FadeImageIcon(String Path, String desc)
	{
		super(Path, desc);
	}

	FadeImageIcon(Image image)
	{
		super(image);
	}

	public FadeImageIcon(URL location)
	{
		super(location, location.toExternalForm());
	}

	
	@Override
	public synchronized void paintIcon(Component c, Graphics g, int x, int y)
	{
		if (this.isFadingIn)
		{
			this.itsAlpha = itsAlpha + 0.1f;

			// Float steps of 0.1 may not land exactly on 1.0, so the value is clamped instead of
			// compared for equality.
			if (this.itsAlpha >= 1.0f)
			{
				this.itsAlpha = 1.0f;
			}
		}

		if (this.isFadingOut)
		{
			this.itsAlpha = itsAlpha - 0.1f;

			if (this.itsAlpha <= 0.0f)
			{
				this.itsAlpha = 0.0f;
			}
		}

		Graphics2D g2d = (Graphics2D) g;
		// The caller's composite is restored after the icon is painted.
		Composite oldComposite = g2d.getComposite();
		// SRC_OVER with this alpha blends the whole icon uniformly at the current fade level.
		g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, this.itsAlpha));

		try
		{
			super.paintIcon(c, g, x, y);
		}
		finally
		{
			g2d.setComposite(oldComposite);
		}
		
	}

	public void fadeIn()
	{
		// Setting one flag clears the other, so at most one direction is active at a time.
		this.isFadingIn = true;
		this.isFadingOut = false;
	}

	public void fadeOut()
	{
		this.isFadingIn = false;
		this.isFadingOut = true;
	}

}
