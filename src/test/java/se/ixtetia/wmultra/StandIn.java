package se.ixtetia.wmultra;

import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.net.BindException;
import java.net.CookieHandler;
import java.net.CookieManager;

import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.ParameterBankIO;
import stubs.ControllerStub;

/**
 * Starts the controller stand-in for the tests and points the program at it, as a login does.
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
}
