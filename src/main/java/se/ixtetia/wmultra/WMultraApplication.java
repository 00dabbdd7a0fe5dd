/*
 * Starts the program as a standalone frame sized to the usable screen. main reads the user, serial
 * number and IP from a JSON file named by the first argument, and sets the color type. It then
 * routes closing to WMultraBase.closeGP, shows the login dialog, runs init, deletes the start
 * files and only then makes the frame visible.
 */
package se.ixtetia.wmultra;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.FileLoader;
import se.ixtetia.wmultra.util.GPColors;

/**
 * The class that starts W-multra as a stand alone application
 */
public class WMultraApplication extends JFrame {

    /**
     * @param theArguments the command line arguments
     */
    public static void main(final String[] theArguments) {
        String aUsername;
        String aSerialNumber;
        String anIpNumber;
        // A missing argument, an unreadable file or a non-string value throws, and all three are
        // reset to empty strings. A missing key instead gives null, because json-simple's
        // JSONObject is a HashMap.
        try {
            final String aFile = theArguments[0];
            final JSONObject aConfigObject = FileLoader.INSTANCE.loadJsonFile(aFile);
            aUsername = (String) aConfigObject.get("user");
            aSerialNumber = (String) aConfigObject.get("serialnum");
            anIpNumber = (String) aConfigObject.get("ip");
        } catch (Exception e) {
            aUsername = "";
            aSerialNumber = "";
            anIpNumber = "";
        }

        // Set before the frame and WMultraBase are created, so every component built afterwards
        // sees this color type.
        GPColors.setType(GPColors.GP_TYPE.IXTETIA);

        final WMultraApplication aWMultraApplication = new WMultraApplication();
        // The frame does nothing on close by itself; the listener hands shutdown to
        // WMultraBase.closeGP.
        aWMultraApplication.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        aWMultraApplication.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(final WindowEvent e) {
                WMultraBase.closeGP();
            }
        });
        // The maximum window bounds leave out reserved screen areas such as taskbars.
        final Rectangle aWindowArea = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        aWMultraApplication.setSize(aWindowArea.width, aWindowArea.height);
        WMultraBase.setRunningAsStandalone(true);

        final WMultraBase aWMultraBase = new WMultraBase(aWMultraApplication);
        WMultraBase.showLoginDialog(aUsername, aSerialNumber, anIpNumber);
        aWMultraBase.init();
        aWMultraBase.deleteAllStartFiles();
        // Made visible last, after login, init and start-file cleanup have run.
        aWMultraApplication.setVisible(true);
    }

}
