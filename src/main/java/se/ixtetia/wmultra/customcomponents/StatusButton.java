/*
 * Shows a 50 by 50 status button whose image reflects one of three states, with an optional number
 * drawn over it. setStatusImage picks the state, and a daemon thread owned by the button flips the
 * isOn flag every 700 milliseconds while the state is BLINKING. paintComponent reads the state and
 * the flag to choose the image. The thread itself only touches the volatile state and flag and
 * queues repaints on the event dispatch thread. A model listener swaps between a line border on
 * rollover and an empty border of equal size otherwise.
 */
package se.ixtetia.wmultra.customcomponents;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import se.ixtetia.wmultra.util.GPColors;
import se.ixtetia.wmultra.util.IconLoader;

/**
 * A button that displays a status image and number. The status image can
 * blink between an on and an off image.
 */
public class StatusButton extends JButton implements Runnable
{
    enum ButtonState {
        ON, OFF, BLINKING
    };

    /**
     * Milliseconds between blink steps and repaints, so one full on-off blink cycle takes 1400
     * milliseconds.
     */
    private final int itsUpdateBlinkInterval = 700;

    private static final long serialVersionUID = 1L;

    private BufferedImage itsDisabledImage;

    private BufferedImage itsEnabledOnImage;

    private BufferedImage itsEnabledOffImage;

    /**
     * A negative number, as at start, means no number is drawn.
     */
    private long itsStatusNumber = -1;

    /**
     * Written by the blink thread and read by paint code on the event dispatch thread, hence
     * volatile.
     */
    private volatile boolean isOn = true;

    private volatile ButtonState itsCurrentState = ButtonState.OFF;

    /**
     * Null means no blink thread is running; addNotify starts a new one only in that case.
     */
    private transient volatile Thread itsBlinkThread;

    /**
     * Empty constructor, see {@link JButton#JButton()}.
     */
    public StatusButton()
    {
        super();
        init();
    }

    public void init()
    {
        // The border starts null, and the listener sets a real border on the first model change.
        setBorder( null );

        final Border lineBorder = BorderFactory
                .createLineBorder(GPColors.Colors.ACCENT_COLOR.getColor());
        final Insets insets = lineBorder.getBorderInsets(this);
        // The empty border copies the line border's insets, so switching between them on rollover
        // leaves the content position unchanged.
        final EmptyBorder emptyBorder = new EmptyBorder(insets);

        // Register for events.
        getModel().addChangeListener(new ChangeListener()
        {
            /*
             * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
             */
            public void stateChanged(ChangeEvent e)
            {
                ButtonModel model = (ButtonModel) e.getSource();

                if (model.isRollover())
                {
                    setBorder(lineBorder);
                }
                else
                {
                    setBorder(emptyBorder);
                }

                // Pressing overrides rollover, so a pressed button never shows the line border.
                if (model.isPressed())
                {
                    setBorder(emptyBorder);
                }
            }
        });
        // Every instance starts its own daemon thread; removeNotify stops it and addNotify restarts it.
        startBlinkThread();
    }

    private void startBlinkThread()
    {
        Thread thread = new Thread(this);
        thread.setDaemon(true);
        itsBlinkThread = thread;
        thread.start();
    }

    @Override
    public void addNotify()
    {
        super.addNotify();
        if (itsBlinkThread == null)
        {
            startBlinkThread();
        }
    }

    @Override
    public void removeNotify()
    {
        super.removeNotify();
        Thread thread = itsBlinkThread;
        // The field is cleared before the interrupt, so a later addNotify sees null and starts a
        // fresh thread.
        itsBlinkThread = null;
        if (thread != null)
        {
            thread.interrupt();
        }
    }


    public final void run()
    {

        while (true)
        {
            try
            {
                // An interrupt during the sleep ends the thread through the InterruptedException
                // branch. If it arrives elsewhere in the loop, the interrupt status makes the next
                // sleep throw at once. Any other exception is swallowed, and the loop goes on.
                Thread.sleep(itsUpdateBlinkInterval);
                if (itsCurrentState == ButtonState.BLINKING)
                {
                    isOn = !isOn;
                }
                else
                {
                    // Outside BLINKING the flag is forced back to true, so a later switch to
                    // BLINKING starts on the on image.
                    isOn = true;
                }
                SwingUtilities.invokeLater(new Runnable()
                {
                    public void run()
                    {
                        // Every tick revalidates and repaints on the event dispatch thread, even
                        // when nothing changed.
                        invalidate();
                        validate();
                        repaint();
                    }
                });

            }
            catch (InterruptedException e)
            {
                return;
            }
            catch (Exception ignore)
            {
            }
        }
    }

    /**
     * <p>
     * Sets the number to be displayed on the button.
     * </p>
     * 
     * @param theStatusNumber
     *            the number to display.
     */
    public void setStatusNumber(long theStatusNumber)
    {
        itsStatusNumber = theStatusNumber;
    }

    /**
     * @param theDisabledImage
     *            image to be displayed when the button is disabled.
     */
    public void setDisabledImage(BufferedImage theDisabledImage)
    {
        itsDisabledImage = theDisabledImage;
    }

    public void setStatusImage(BufferedImage theEnabledOnImage,
            BufferedImage theEnabledOffImage)
    {

        // The last non-null argument decides the state. Both images give BLINKING and an on image
        // alone gives ON. An off image alone gives BLINKING with the previously stored on image,
        // and two nulls give OFF without clearing either stored image.
        if (theEnabledOnImage == null && theEnabledOffImage == null)
        {
            itsCurrentState = ButtonState.OFF;
        }

        if (theEnabledOnImage != null)
        {
            itsEnabledOnImage = theEnabledOnImage;
            itsCurrentState = ButtonState.ON;
        }

        if (theEnabledOffImage != null)
        {
            itsEnabledOffImage = theEnabledOffImage;
            itsCurrentState = ButtonState.BLINKING;
        }
    }

    protected void paintComponent(Graphics g)
    {
        Graphics2D g2 = (Graphics2D) g;
        RenderingHints rh = new RenderingHints(
                RenderingHints.KEY_TEXT_ANTIALIASING,
                RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g2.setRenderingHints(rh);

        g2.setColor(GPColors.Colors.BACKGROUND.getColor());
        // The background fill covers the fixed 50 by 50 area that getPreferredSize reports,
        // whatever the actual size.
        g2.fillRect(0, 0, 50, 50);

        if (itsCurrentState == ButtonState.OFF)
        {
            g2.drawImage(itsDisabledImage, 0, 0, this);
        }

        if (itsCurrentState == ButtonState.ON)
        {
            g2.drawImage(itsEnabledOnImage, 0, 0, this);
        }

        if (itsCurrentState == ButtonState.BLINKING)
        {
            if (isOn)
            {
                g2.drawImage(itsEnabledOnImage, 0, 0, this);
            }
            else
            {
                g2.drawImage(itsEnabledOffImage, 0, 0, this);
            }
        }

        // Numbers above 9 start at x 5 instead of 10 to give wider numbers more room; the baseline
        // is 17 for both.
        if (itsStatusNumber >= 0)
        {
            g2.setColor(GPColors.Colors.FOREGROUND.getColor());
            g2.drawString("" + itsStatusNumber,
                    itsStatusNumber > 9 ? 5 : 10, 17);
        }
    }

    /*
     * @see javax.swing.JComponent#getPreferredSize()
     */
    @Override
    public Dimension getPreferredSize()
    {
        return new Dimension(50, 50);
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
        // Demo entry point that passes both images, so the button blinks between them while
        // showing 0.
        StatusButton status_button = new StatusButton();
        status_button.setStatusNumber(0);
        status_button.setStatusImage(IconLoader
                .loadBufferedImage("icons/alarm_status.png"), IconLoader
                .loadBufferedImage("icons/alarm_status_ack.png"));

        JFrame frame = new JFrame();
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setSize(400, 400);
        frame.setBackground(GPColors.Colors.BACKGROUND.getColor());

        Container contentPane = frame.getContentPane();
        contentPane.setLayout(new GridBagLayout());
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = 0;
        constraints.fill = GridBagConstraints.BOTH;
        contentPane.add(status_button, constraints);
        contentPane.setBackground(GPColors.Colors.BACKGROUND.getColor());
        frame.setVisible(true);

    }

}
