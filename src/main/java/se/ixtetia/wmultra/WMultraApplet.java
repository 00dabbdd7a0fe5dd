/*
 * Starts the program as an applet or inside a web-start frame, handing the real setup to a
 * WMultraBase built in the constructor. init checks the hosting window: inside a JFrame it sets up
 * closing, sizing, the web-start flag and the login dialog before WMultraBase.init runs; otherwise
 * it only logs before that call.
 */
package se.ixtetia.wmultra;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * The class that starts W-multra as an applet or via webstart
 */
public class WMultraApplet extends JApplet {

    private static final Logger LOGGER = Logger.getLogger("global");
    /**
     * Static: each new applet instance overwrites it in the constructor, and init uses whichever
     * instance was stored last.
     */
    private static WMultraBase itsWMultraBase;
    private static JFrame itsWebStartJFrame;

    /**
     * Creates a new instance of WMultraApplet
     */
    public WMultraApplet() {
        itsWMultraBase = new WMultraBase(this);
    }

    @Override
    public final void init() {
        // The code base is stored first, before any login or init step runs.
        WMultraBase.setCodeBase(getCodeBase());
        final Window window = SwingUtilities.windowForComponent(this);
        // Only a JFrame host counts as web start; any other window, or null, falls through to the
        // logging branch.
        if (window instanceof JFrame) {
            itsWebStartJFrame = (JFrame) window;
            if (itsWebStartJFrame.isResizable() == false) {
                itsWebStartJFrame.setResizable(true);
            }
            // Listeners are notified before JFrame applies EXIT_ON_CLOSE, so logout runs ahead of
            // System.exit.
            final WindowListener exitListener = new WindowAdapter() {
                @Override
                public void windowClosing(WindowEvent e) {
                    ParameterBankIO.INSTANCE.logout();
                    System.exit(0);
                }
            };
            itsWebStartJFrame.addWindowListener(exitListener);
            itsWebStartJFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
            itsWebStartJFrame.setExtendedState(Frame.MAXIMIZED_BOTH);
            WMultraBase.setRunningAsWebStart(true);
            // The login dialog comes after the web-start flag is set and before
            // itsWMultraBase.init.
            WMultraBase.showLoginDialog();
        } else {
            LOGGER.log(Level.INFO, "WMultraApplet.init");
        }
        itsWMultraBase.init();
    }

    @Override
    public final void start() {
        // Nothing to start here
    }
}
