/*
 * A Swing button that paints itself through its own UI delegate. It draws a bitmap stretched to
 * the button's size, picking one of two by enabled state and covering it with black while pressed.
 * It then draws the icon and text, placed by SwingUtilities.layoutCompoundLabel. A change listener
 * on the button model copies the rollover and pressed state into fields that the delegate reads on
 * the next paint. The border is a thin rounded outline in the background color.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.AbstractButton;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;

@SuppressWarnings({ "serial" })
public class BlackButton extends JButton {
	
	private static final long serialVersionUID = 1L;

	// Used when the button is disabled; both images are stretched to the full button width and
	// height on each paint.
	private BufferedImage itsDisabledImage;

	private BufferedImage itsEnabledImage;

	enum ButtonState {
		ENABLED,
		DISABLED,
		PRESSED
	};
	
	// The listener in init only ever assigns ENABLED or PRESSED; paint checks only for PRESSED.
	private ButtonState itsCurrentState = ButtonState.ENABLED;
	
	// Accent color while the pointer is over the button, foreground color otherwise; read by the
	// UI delegate when it draws the text.
	private Color itsTextColor = GPColors.Colors.FOREGROUND.getColor();
	
	// The same font is used both to measure text in layout and to draw it, so the computed text
	// rectangle matches what is drawn.
	private final Font itsFont = new Font("Helvetica", Font.PLAIN, 12);;
	
	// Radius 0 makes drawRoundRect draw square corners; paintBorder draws this instead of the
	// button's installed border.
	private final Border itsBorder = new RoundedBorder(0); 
	
	protected Shape shape, border, base;
	
	public BlackButton() {
		init();
	}

	public BlackButton(String theButtonText) {
		super(theButtonText);
		init();
	}

	private void init() {
		
	    //----------------- Owner drawn UI ------------------------
		setUI(new IxtetiaButtonUI());
	    //----------------- Owner drawn UI ------------------------

		
		setEnabledImage(IconLoader.loadBufferedImage("backgrounds/btn.gif"));
		setDisabledImage(IconLoader.loadBufferedImage("backgrounds/btn_inactive.gif"));
		
		// Rollover and pressed are checked separately, so a pressed button under the pointer gets
		// both the accent text color and the black pressed fill.
		getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                ButtonModel model = (ButtonModel) e.getSource();
                if(model.isRollover()) {
                	BlackButton.this.itsTextColor = GPColors.Colors.ACCENT_COLOR.getColor();
                } else {
                	BlackButton.this.itsTextColor = GPColors.Colors.FOREGROUND.getColor();
                }
                
                if(model.isPressed()) {
                	BlackButton.this.itsCurrentState = ButtonState.PRESSED;
                } else {
                	BlackButton.this.itsCurrentState = ButtonState.ENABLED;
                }
            }
        });
	}
	
	/**
	 * @param theDisabledImage the itsDisabledImage to set
	 */
	public void setDisabledImage(BufferedImage theDisabledImage) {
		itsDisabledImage = theDisabledImage;
	}

	/**
	 * @param theEnabledImage the itsEnabledImage to set
	 */
	public void setEnabledImage(BufferedImage theEnabledImage) {
		itsEnabledImage = theEnabledImage;
	}
	
    // Rebuilds the shapes only when the bounds differ from the cached base. For an 80x24 button
    // the outer shape is 0,0,79,23 and the inner one is inset by 2 px at 2,2,75,19, both with arc
    // 5.
    protected void initShape() {
        if (!getBounds().equals(base)) {
            base = getBounds();
            shape = new RoundRectangle2D.Float(0, 0, 
                getWidth() - 1, getHeight() - 1, 5, 5);
            border = new RoundRectangle2D.Float(2, 2,
                getWidth() - 1 - 4, getHeight() - 1 - 4, 5,5);
        }
    }
    
    @Override
    protected void paintBorder(Graphics g) {
		// The border is painted across the whole component at 0,0, independent of the insets the
		// delegate uses for layout.
		itsBorder.paintBorder(this, g, 0, 0, getWidth(),
				getHeight());
    }

    @Override
    protected void paintComponent(Graphics g) {
		super.paintComponent(g);
    }
	
    private static class RoundedBorder implements Border {
		private final int radius;

		RoundedBorder(int radius) {
			this.radius = radius;
		}

		@Override
		public Insets getBorderInsets(Component c) {
			// Insets grow with the radius: top and left are radius+1, bottom radius+2 and right
			// radius, so radius 0 gives 1,1,2,0.
			return new Insets(this.radius + 1, this.radius + 1, this.radius + 2, this.radius);
		}

		@Override
		public boolean isBorderOpaque() {
			return true;
		}

		@Override
		public void paintBorder(Component c, Graphics g, int x, int y, int width,
				int height) {
			
			g.setColor(GPColors.Colors.BACKGROUND.getColor());
			
			g.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
		}
	}

	//-----------------------------------------------------------------------------
	//---------- Owner drawn UI -------------------------------------------------
	//-----------------------------------------------------------------------------

	
	private static Rectangle viewRect = new Rectangle();
	// These rectangles are static, so every BlackButton shares them. Each paint refills them in
	// layout and reads them in the same call, so they hold nothing meaningful between paints.
	private static Rectangle textRect = new Rectangle();
	private static Rectangle iconRect = new Rectangle();
	
	private class IxtetiaButtonUI extends BasicButtonUI {
	
		@Override
		public void paint(Graphics g, JComponent c) {
			AbstractButton b = (AbstractButton) c;
			FontMetrics metrics = g.getFontMetrics(itsFont);

			String text = layout(b, metrics, b.getWidth(), b.getHeight());
			
			// With the shift offset cleared, getTextShiftOffset below returns 0, so the text does
			// not move when pressed.
			clearTextShiftOffset();
			
			if (b.isEnabled()) {
				g.drawImage(itsEnabledImage, 0, 0, b.getWidth(), b.getHeight(), null);
			} else {
				g.drawImage(itsDisabledImage, 0, 0, b.getWidth(), b.getHeight(), null);
			}
	
			// The black fill covers the background image entirely; the icon and text drawn
			// afterwards stay visible on top of it.
			if(itsCurrentState == ButtonState.PRESSED) {
				g.setColor(Color.BLACK);
				g.fillRect(0,0,b.getWidth(),b.getHeight());
			}
			
			if (b.getIcon() != null) {
				paintIcon(g, c, iconRect);
			}

			g.setColor(itsTextColor);
			g.setFont(itsFont);
			// textRect.y is the top of the text box; adding the ascent gives the baseline that
			// drawString expects.
			g.drawString(text, textRect.x, textRect.y + metrics.getAscent() + getTextShiftOffset());
		}
		
		
		private String layout(AbstractButton b, FontMetrics fm, int width, int height) {
			Insets i = b.getInsets();
			viewRect.x = i.left;
			viewRect.y = i.top;
			// The view spans 5 px past the right inset. For example, with left and right insets of
			// 2 and 3 and a width of 100, the width is 100 - (3 + 2) + 5 = 100.
			viewRect.width = width - (i.right + viewRect.x) + 5;
			viewRect.height = height - (i.bottom + viewRect.y);

			// Zeroed before each layout so that values from an earlier button do not carry over.
			textRect.x = textRect.y = textRect.width = textRect.height = 0;
			iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;
		
			// Fills iconRect and textRect and returns the text to draw, shortened if it does not
			// fit. The icon-text gap is 0 when there is no text.
			return SwingUtilities.layoutCompoundLabel(b,
		            fm, b.getText(), b.getIcon(),
		            b.getVerticalAlignment(), b.getHorizontalAlignment(),
		            b.getVerticalTextPosition(), b.getHorizontalTextPosition(),
		            viewRect, iconRect,
		            textRect,
		            b.getText() == null ? 0 : b.getIconTextGap());
		}
	}


	
	
	
	// Demo frame with a text-only button above a button that has both text and an icon.
	public static void main(String[] args) {
		JButton button1 = new BlackButton();
		button1.setText("Button");

		BlackButton button2 = new BlackButton();
		button2.setText("Run");
		button2.setIcon(IconLoader.loadImageIcon("status/StatusStop16.png"));
		
		JFrame jFrame1 = new JFrame();
		jFrame1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jFrame1.setSize(400, 400);
		jFrame1.setBackground(Color.BLACK);
		

		Container contentPane = jFrame1.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = null;
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		contentPane.add(button1, gridBagConstraints);
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 0;
		gridBagConstraints.gridy = 1;
		gridBagConstraints.fill = GridBagConstraints.BOTH;
		
		contentPane.add(button2, gridBagConstraints);
		
		contentPane.setBackground(Color.BLACK);
		
		jFrame1.setVisible(true);
		
	}
	
}
