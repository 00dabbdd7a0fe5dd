/*
 * Draws a button as nothing but its icon, stretched over the whole button, and accepts clicks only
 * inside the ellipse that fills its bounds.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.Graphics;
import java.awt.Shape;
import java.awt.geom.Ellipse2D;

import javax.swing.ImageIcon;
import javax.swing.JButton;

/**
 * A round button that shows only its icon, scaled to the button.
 */
public class RoundButton extends JButton {

    public RoundButton(ImageIcon theIcon) {
        super(theIcon);
        setContentAreaFilled(false);
        setBorderPainted(false);
        setFocusPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Assumes an ImageIcon is set. When the chosen icon is null, nothing is painted at all.
        ImageIcon anIcon = (ImageIcon) (isEnabled() ? getIcon() : getDisabledIcon());
        if (anIcon != null) {
            g.drawImage(anIcon.getImage(), 0, 0, getWidth(), getHeight(), this);
        }
    }

    /**
     * Clicks count inside the circle only.
     */
    @Override
    public boolean contains(int theX, int theY) {
        // The ellipse fills the bounds, so a non-square button gets an oval hit area and clicks in
        // the corners are ignored.
        Shape aShape = new Ellipse2D.Float(0, 0, getWidth(), getHeight());
        return aShape.contains(theX, theY);
    }
}
