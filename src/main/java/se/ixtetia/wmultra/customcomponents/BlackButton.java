/*
 * Provides a Swing button painted with stretched background images instead of the look-and-feel
 * rendering. init installs a private ButtonUI and loads the enabled and disabled backgrounds. A
 * model listener keeps the text color and pressed state in step with rollover and press, and the
 * UI's paint reads both fields to choose the text color and the black pressed overlay. Text and
 * icon positions come from SwingUtilities.layoutCompoundLabel through shared static rectangles,
 * and a rounded outline is painted separately by paintBorder.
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

/**
 * A custom {@link JButton}.
 */
public class BlackButton extends JButton
{
    private static final long serialVersionUID = 1L;

    enum ButtonState {
        ENABLED, DISABLED, PRESSED
    };

    /**
     * Only PRESSED and ENABLED are ever assigned here; the enabled or disabled background is
     * chosen from isEnabled at paint time instead.
     */
    private ButtonState itsCurrentState = ButtonState.ENABLED;

    private BufferedImage itsDisabledImage;

    private BufferedImage itsEnabledImage;

    private Color itsTextColor = GPColors.Colors.FOREGROUND.getColor();

    /**
     * This one font is used both to measure text in layout and to draw it, so measuring and
     * drawing agree whatever the component's own font is.
     */
    private final Font itsFont = new Font("Helvetica", Font.PLAIN, 12);

    /**
     * Empty constructor, see {@link JButton#JButton()}.
     */
    public BlackButton()
    {
        super();
        init();
    }

    /**
     * Constructor that takes a button text as input, see
     * {@link JButton#JButton(String)}.
     * 
     * @param theButtonText
     *            text on button.
     */
    public BlackButton(String theButtonText)
    {
        super(theButtonText);
        init();
    }

    /**
     * Each call replaces the UI again and adds one more model listener.
     */
    public void init()
    {

        setUI(new IxtetiaButtonUI());
        setEnabledImage(IconLoader.loadBufferedImage("backgrounds/btn.gif"));
        setDisabledImage(IconLoader.loadBufferedImage("backgrounds/btn_inactive.gif"));

        // Register for events.
        getModel().addChangeListener(new ChangeListener()
        {
            /*
             * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
             */
            public void stateChanged(ChangeEvent e)
            {
                ButtonModel model = (ButtonModel) e.getSource();

                // The listener only stores values; paint in IxtetiaButtonUI reads them, so they
                // take effect at the next paint of the button.
                if (model.isRollover())
                {
                    itsTextColor = GPColors.Colors.ACCENT_COLOR.getColor();
                }
                else
                {
                    itsTextColor = GPColors.Colors.FOREGROUND.getColor();
                }

                // Releasing the button, or any model change while it is not pressed, resets the
                // state to ENABLED.
                if (model.isPressed())
                {
                    itsCurrentState = ButtonState.PRESSED;
                }
                else
                {
                    itsCurrentState = ButtonState.ENABLED;
                }
            }
        });
    }

    public void setDisabledImage(BufferedImage theDisabledImage)
    {
        itsDisabledImage = theDisabledImage;
    }

    public void setEnabledImage(BufferedImage theEnabledImage)
    {
        itsEnabledImage = theEnabledImage;
    }


    protected Shape shape, border, base;

    /**
     * Rebuilds the outer and inner rounded shapes only when the bounds differ from those cached in
     * base. The inner shape is inset 2 pixels on each side, so a 100 by 30 button gives an outer
     * 99 by 29 shape and an inner 95 by 25 shape at (2, 2).
     */
    protected void initShape()
    {
        if (!getBounds().equals(base))
        {
            base = getBounds();
            shape = new RoundRectangle2D.Float(0, 0, getWidth() - 1,
                    getHeight() - 1, 5, 5);
            border = new RoundRectangle2D.Float(2, 2, getWidth() - 1 - 4,
                    getHeight() - 1 - 4, 5, 5);
        }
    }

    /**
     * A zero radius makes the painted outline a square-cornered rectangle inside the component
     * bounds.
     */
    private final Border itsBorder = new RoundedBorder( 0 );

    /**
     * Paints this private border over the full component size from (0, 0), regardless of the
     * border the button itself holds.
     */
    @Override
    protected void paintBorder(Graphics g) {
        itsBorder.paintBorder( this, g, 0, 0, getWidth(), getHeight());
    }

    protected void paintComponent(Graphics g)
    {
        super.paintComponent(g);
    }

    private static class RoundedBorder implements Border {
        private final int radius;

        RoundedBorder(int radius) {
            this.radius = radius;
        }

        public Insets getBorderInsets(Component c) {
            // With radius 0 the insets are 1 top, 1 left, 2 bottom and 0 right.
            return new Insets(this.radius + 1, this.radius + 1, this.radius + 2, this.radius);
        }

        public boolean isBorderOpaque() {
            return true;
        }

        public void paintBorder(Component c, Graphics g, int x, int y,
                                int width, int height) {
            g.setColor( GPColors.Colors.BACKGROUND.getColor() );
            g.drawRoundRect(x, y, width - 1, height - 1, radius, radius);
        }
    }



    /*
     * Button UI that paints the background images, the icon and the text.
     */

    private static Rectangle viewRect = new Rectangle();

    /**
     * These rectangles are static, so every BlackButton shares them. layout resets and fills them
     * and paint reads them in the same call, so their contents only hold for the button currently
     * being painted.
     */
    private static Rectangle textRect = new Rectangle();

    private static Rectangle iconRect = new Rectangle();

    private class IxtetiaButtonUI extends BasicButtonUI
    {
        /*
         * @see javax.swing.plaf.basic.BasicButtonUI#paint(java.awt.Graphics,
         *      javax.swing.JComponent)
         */
        public void paint(Graphics g, JComponent c)
        {

            AbstractButton b = (AbstractButton) c;
            FontMetrics metrics = g.getFontMetrics(itsFont);
            // Layout runs first because it fills textRect and iconRect and may return the text
            // shortened to fit the view.
            String text = layout(b, metrics, b.getWidth(), b.getHeight());

            // Clearing the shift offset keeps the text at its laid-out position, so
            // getTextShiftOffset below adds nothing.
            clearTextShiftOffset();

            if (b.isEnabled())
            {
                // The background image is stretched to the current button size.
                g.drawImage(itsEnabledImage, 0, 0, b.getWidth(), b.getHeight(),
                        null);
            }
            else
            {
                g.drawImage(itsDisabledImage, 0, 0, b.getWidth(), b.getHeight(),
                        null);
            }

            // A pressed button gets an opaque black rectangle over the whole background image.
            if (itsCurrentState == ButtonState.PRESSED)
            {
                g.setColor(Color.BLACK);
                g.fillRect(0, 0, b.getWidth(), b.getHeight());
            }

            if (b.getIcon() != null)
            {
                paintIcon(g, c, iconRect);
            }

            g.setColor(itsTextColor);
            g.setFont(itsFont);
            // drawString takes a baseline, so the font ascent is added to the top of textRect.
            g.drawString(text, textRect.x, textRect.y + metrics.getAscent()
                    + getTextShiftOffset());
        }

        private String layout(AbstractButton b, FontMetrics fm, int width,
                int height)
        {
            Insets i = b.getInsets();
            viewRect.x = i.left;
            viewRect.y = i.top;
            // The view width is the width minus both horizontal insets plus 5 extra pixels; for
            // width 100 with insets of 2 on each side it is 100 - 4 + 5 = 101.
            viewRect.width = width - (i.right + viewRect.x) + 5;
            viewRect.height = height - (i.bottom + viewRect.y);

            // Both rectangles are zeroed first because, being shared, they still hold the previous
            // layout. A null text gets a zero icon gap, so an icon alone is not offset.
            textRect.x = textRect.y = textRect.width = textRect.height = 0;
            iconRect.x = iconRect.y = iconRect.width = iconRect.height = 0;

            // layout the text and icon
            return SwingUtilities.layoutCompoundLabel(b, fm, b.getText(), b
                    .getIcon(), b.getVerticalAlignment(), b
                    .getHorizontalAlignment(), b.getVerticalTextPosition(), b
                    .getHorizontalTextPosition(), viewRect, iconRect,
                    textRect, b.getText() == null ? 0 : b.getIconTextGap());
        }
    }



    /**
     * <p>
     * Just for testing.
     * </p>
     * 
     * @param args
     *            nothing.
     */
    public static void main(String[] args)
    {
        // Demo entry point that shows a text-only button and a button with text and icon, stacked
        // in a one-column grid on a black frame.
        BlackButton button = new BlackButton();
        button.setText("Button");

        BlackButton button2 = new BlackButton();
        button2.setText( "Run" );
        button2.setIcon(IconLoader.loadImageIcon("status/StatusStop16.png"));


        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize( 400, 400);
        frame.setBackground( Color.BLACK );


        Container contentPane = frame.getContentPane();
        contentPane.setLayout( new GridBagLayout() );
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        contentPane.add( button, constraints );
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.fill = GridBagConstraints.BOTH;
        contentPane.add( button2, constraints );
        contentPane.setBackground( Color.BLACK );
        frame.setVisible( true );
    }
}
