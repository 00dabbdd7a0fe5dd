/*
 * A fixed 50x50 status tile. It fills a square in the background color, or the alarm color when
 * updates are flagged inactive. On top it draws the disabled image, the "on" image, or a blinking
 * alternation of on and off images, plus an optional number. A worker thread wakes every 700 ms,
 * flips the blink phase and posts a repaint to the event thread. addNotify and removeNotify start
 * and stop that thread. The state and phase fields it reads are volatile because setStatusImage
 * and paintComponent run on other threads.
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

public class StatusButton extends JButton implements Runnable {

	enum ButtonState {
		ON,
		OFF,
		BLINKING
	};
	
	/**
	 * Each blink phase lasts one interval, so a full on-off cycle takes 1400 ms.
	 */
	private final int itsUpdateBlinkInterval = 700;

	private static final long serialVersionUID = 1L;

	private BufferedImage itsDisabledImage;

	private BufferedImage itsEnabledOnImage;

	private BufferedImage itsEnabledOffImage;

	/**
	 * Negative means no number is drawn; paintComponent draws it only when it is at least 0 and
	 * the button is enabled.
	 */
	private long itsStatusNumber = -1l;
	
	/**
	 * Forced back to true whenever the state is not BLINKING, so a blink that starts later always
	 * begins on the "on" image.
	 */
	private volatile boolean isOn = true;
	
	/**
	 * Starts as OFF, so the disabled image is shown until setStatusImage supplies an image.
	 */
	private volatile ButtonState itsCurrentState = ButtonState.OFF;

	/**
	 * The run loop continues only while the running thread is the one stored here, so setting this
	 * to null or to another thread ends the old loop.
	 */
	private transient volatile Thread itsUpdateThread;

	/**
	 * When false, paintComponent fills the tile with the alarm color instead of the background
	 * color.
	 */
	private boolean isUpdateactive = true;
	
	public StatusButton() {
		init();
	}

	public void init() {
	
		setBorder(null);
		final Border lineBorder = BorderFactory.createLineBorder(GPColors.Colors.ACCENT_COLOR.getColor());
		final Insets insets = lineBorder.getBorderInsets(this);
		// The empty border has the same insets as the one-pixel line border, so swapping them on
		// rollover does not shift the content.
		final EmptyBorder emptyBorder = new EmptyBorder(insets);
		
		getModel().addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                ButtonModel model = (ButtonModel) e.getSource();
                if(model.isRollover()) {
	              	  setBorder(lineBorder);
                } else {
                	setBorder(emptyBorder);
                }

                // Checked after rollover so that a press shows the empty border even while the
                // pointer is over the button.
                if(model.isPressed()) {
	              	  setBorder(emptyBorder);
                }
            }
        });

		// The thread ends when the button is removed from its window and starts again when it is added.
		startUpdateThread();
	}	

	private void startUpdateThread() {
		// Both the constructor and addNotify call this; the null check keeps it to one thread when
		// the button is added to a window right after construction.
		if(itsUpdateThread == null) {
			itsUpdateThread = new Thread(this, "Status button");
			itsUpdateThread.start();
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		startUpdateThread();
	}

	@Override
	public void removeNotify() {
		Thread thread = itsUpdateThread;
		// The field is cleared before the interrupt so that, once sleep is cut short, the loop
		// condition already fails.
		itsUpdateThread = null;
		if(thread != null) {
			thread.interrupt();
		}
		super.removeNotify();
	}
	
	@Override
	public final void run() {
		
		// The loop exits once this thread is no longer the button's update thread; every exception
		// is swallowed.
		while(Thread.currentThread() == itsUpdateThread) {
			
			try {
				// An interrupt from removeNotify makes sleep throw here; the catch swallows it and
				// the loop test then ends the thread.
				Thread.sleep(itsUpdateBlinkInterval);
				if(itsCurrentState == ButtonState.BLINKING) {
					isOn = !isOn; 
				} else {
					isOn = true;
				}
				
				// Repainting is handed to the event dispatch thread instead of being done from
				// this worker thread.
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						invalidate();
						validate();
						repaint();
					}
				});
			} catch (Exception e) {
				//ignore
			}
		}
	}

	/**
	 * Set the associated components state to updating or not
	 * @param theFlag
	 */
	public void setUpdateActive(boolean theFlag) {
		isUpdateactive = theFlag;
	}
	
	/**
	 * @param theStatusNumber
	 *            the itsStatusNumber to set
	 */
	public void setStatusNumber(long theStatusNumber) {
		itsStatusNumber = theStatusNumber;
	}

	/**
	 * @param theDisabledImage
	 *            the itsDisabledImage to set
	 */
	public void setDisabledImage(BufferedImage theDisabledImage) {
		itsDisabledImage = theDisabledImage;
	}

	/**
	 * Sets the status images; an off image makes the button blink.
	 * @param theEnabledOnImage
	 * @param theEnabledOffImage
	 */
	public void setStatusImage(BufferedImage theEnabledOnImage, BufferedImage theEnabledOffImage) {

		// Order matters: an "on" image sets ON and an "off" image then overrides it with BLINKING.
		// For example, (on, null) gives ON, (on, off) gives BLINKING, and (null, off) blinks
		// against whatever "on" image was stored earlier.
		if(theEnabledOnImage == null && theEnabledOffImage == null) {
			itsCurrentState = ButtonState.OFF;
		}
		
		if(theEnabledOnImage != null) {
			itsEnabledOnImage = theEnabledOnImage;
			itsCurrentState = ButtonState.ON;
		}

		if(theEnabledOffImage != null) {
			itsEnabledOffImage = theEnabledOffImage;
			itsCurrentState = ButtonState.BLINKING;
		}
	}
	
	@Override
	protected void paintComponent(Graphics g) {

		Graphics2D g2 = (Graphics2D) g;
		RenderingHints hints = new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g2.setRenderingHints(hints);

		if(isUpdateactive) {
			g2.setColor(GPColors.Colors.BACKGROUND.getColor());	
		} else {
			g2.setColor(GPColors.Colors.ALARM.getColor());	
		}
		  
		// Always fills 50x50, the same as getPreferredSize, whatever the button's actual size.
		g2.fillRect(0, 0, 50, 50);
		
		if(itsCurrentState == ButtonState.OFF) {
			g2.drawImage(itsDisabledImage, 0, 0, this);
		}
		
		if(itsCurrentState == ButtonState.ON) {
			g2.drawImage(itsEnabledOnImage, 0, 0, this);
		}
		
		if(itsCurrentState == ButtonState.BLINKING) {
			g2.drawImage(isOn ? itsEnabledOnImage : itsEnabledOffImage, 0, 0, this);
		}
		
		if (itsStatusNumber >= 0 && this.isEnabled()) {
			g2.setColor(GPColors.Colors.FOREGROUND.getColor());
			// A single-digit number starts at x 10, and a number above 9 starts at x 5 to fit more
			// digits; e.g. 7 is drawn at x 10 and 12 at x 5. The baseline is at y 17.
			g2.drawString("" + itsStatusNumber, itsStatusNumber > 9 ? 5 : 10, 17);
		}
	}
	
	@Override
	public Dimension getPreferredSize() {
		Dimension d = new Dimension(50, 50);
		return d;
	}
	
	/**
	 * Demo of a blinking tile showing 0.
	 */
	public static void main(String[] args) {

		StatusButton button1 = new StatusButton();
		button1.setStatusNumber(0);
		button1.setStatusImage(IconLoader.loadBufferedImage("icons/alarm_status.png"),IconLoader.loadBufferedImage("icons/alarm_status_ack.png"));
		
		JFrame jFrame1 = new JFrame();
		jFrame1.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		jFrame1.setSize(400, 400);
		jFrame1.setBackground(GPColors.Colors.BACKGROUND.getColor());
		
		Container contentPane = jFrame1.getContentPane();
		contentPane.setLayout(new GridBagLayout());

		GridBagConstraints gridBagConstraints = null;
		
		gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.gridx = 1;
		gridBagConstraints.gridy = 0;
		gridBagConstraints.fill = GridBagConstraints.BOTH;

		contentPane.add(button1, gridBagConstraints);

		contentPane.setBackground(GPColors.Colors.BACKGROUND.getColor());
		
		jFrame1.setVisible(true);
		
	}
}
