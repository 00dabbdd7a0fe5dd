package se.ixtetia.wmultra;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.BindException;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import se.ixtetia.wmultra.ixtetia_models.ObjectModel;
import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import se.ixtetia.wmultra.util.ProgressWindow;
import stubs.ControllerStub;

/**
 * Starts the controller stand-in for the tests and points the program at it, as a login does;
 * and the helpers the tests share.
 */
public final class StandIn {

    private static int itsPort = 18480;
    private static ControllerStub itsStub;

    private StandIn() {
    }

    /**
     * A stand-in with a fresh bank on a new port, the program's address set to it, and theUser
     * (admin or viewer, whose password is the same word) logged in. A WMultraBase is to be made
     * before this, as the program does: its constructor installs a new cookie store.
     */
    public static synchronized String start(String theUser) throws IOException, InterruptedException {
        if (itsStub != null) {
            itsStub.stop();
        }
        itsStub = null;
        while (itsStub == null) {
            try {
                itsStub = ControllerStub.start(++itsPort);
            } catch (BindException e) {
                // a port in use: the next one
            }
        }
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
        FileLoader.loadSettings();
        String anAddress = "http://127.0.0.1:" + itsPort;
        WMultraBase.setIP(anAddress);
        assertTrue(ParameterBankIO.INSTANCE.postLogin(theUser, theUser, "en"));
        return anAddress;
    }

    /** The program's window as a login makes it, in a new session of theUser with a fresh stand-in. */
    public static JFrame login(String theUser) throws IOException, InterruptedException {
        JFrame aFrame = new JFrame();
        WMultraBase aBase = new WMultraBase(aFrame);
        start(theUser);
        // a new session, as a new start of the program
        ObjectModel.INSTANCE.clearModel();
        // init less its log setup, which runs once per process
        aBase.setupClient();
        return aFrame;
    }

    /** Runs theJob on the event thread; what it throws is thrown here. */
    public static void onEdt(Runnable theJob) throws Throwable {
        try {
            SwingUtilities.invokeAndWait(theJob);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    public static void waitFor(BooleanSupplier theCondition) throws InterruptedException {
        for (int i = 0; i < 300 && !theCondition.getAsBoolean(); i++) {
            Thread.sleep(200);
        }
        assertTrue(theCondition.getAsBoolean());
    }

    /** The first theType from theParent down, with theText (of a label or button) if that is not null. */
    public static <T extends Component> T find(Component theParent, Class<T> theType, String theText) {
        if (theType.isInstance(theParent) && (theText == null
                || theText.equals(theParent instanceof JLabel ? ((JLabel) theParent).getText() : ((AbstractButton) theParent).getText()))) {
            return theType.cast(theParent);
        }
        if (theParent instanceof Container) {
            for (Component aChild : ((Container) theParent).getComponents()) {
                T aFound = find(aChild, theType, theText);
                if (aFound != null) {
                    return aFound;
                }
            }
        }
        return null;
    }

    /** The first theType in a shown window. */
    public static <T extends Component> T shown(Class<T> theType) {
        for (Window aWindow : Window.getWindows()) {
            T aFound = aWindow.isShowing() ? find(aWindow, theType, null) : null;
            if (aFound != null) {
                return aFound;
            }
        }
        return null;
    }

    /** The shown window of theType (not a subclass), once there is one. */
    public static <T extends Window> T window(Class<T> theType) throws InterruptedException {
        Window[] aFound = new Window[1];
        waitFor(() -> {
            for (Window aWindow : Window.getWindows()) {
                aFound[0] = aWindow.getClass() == theType && aWindow.isShowing() ? aWindow : aFound[0];
            }
            return aFound[0] != null;
        });
        return theType.cast(aFound[0]);
    }

    /** No progress window shows. */
    public static boolean progressGone() {
        for (Frame aFrame : Frame.getFrames()) {
            if (aFrame instanceof ProgressWindow && aFrame.isVisible()) {
                return false;
            }
        }
        return true;
    }
}
