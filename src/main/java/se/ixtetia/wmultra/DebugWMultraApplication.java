/*
 * Starts the main application frame from a JSON connection file named by the first argument,
 * reading its user and ip keys. The frame is sized to the usable screen, WMultraBase is built
 * around it and the login dialog is opened. Then init runs and the start files are deleted before
 * the frame is shown.
 */
package se.ixtetia.wmultra;

import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;

import org.json.simple.JSONObject;

import se.ixtetia.wmultra.util.FileLoader;

/**
 * Test application to be able to verify the WMultraApplication
 * works properly.
 * The parameter is the connection file to use.
 */
public class DebugWMultraApplication extends WMultraApplication
{
    public static void main(String[] args)
    {
        String aUsername;
        String anIpNumber;
        //default fileName
        String aFile = "";

        try
        {
            aFile = args[0];

            JSONObject aConfigObject = FileLoader.INSTANCE.loadJsonFile(aFile);
            aUsername = (String) aConfigObject.get("user");
            anIpNumber = (String) aConfigObject.get("ip");
        }
        catch (Exception e)
        {
            // Any failure, including a missing argument, still starts the application: the
            // exception text becomes the user name and the file name, empty when no argument was
            // given, becomes the address.
            aUsername = "error:" + e;
            anIpNumber = aFile;
        }

        WMultraApplication aWMultraApplication = new WMultraApplication();
        aWMultraApplication.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        aWMultraApplication.addWindowListener(new WindowAdapter()
        {
            @Override
            public void windowClosing(WindowEvent e)
            {
                // Runs before EXIT_ON_CLOSE ends the process.
                WMultraBase.closeGP();
            }
        });
        // Maximum window bounds leave out areas such as taskbars, so the frame fills the usable
        // screen.
        Rectangle aWindowArea = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
        aWMultraApplication.setSize(aWindowArea.width, aWindowArea.height);

        WMultraBase aWMultraBase = new WMultraBase(aWMultraApplication);
        WMultraBase.showLoginDialog(aUsername, "", anIpNumber);
        aWMultraBase.init();

        aWMultraBase.deleteAllStartFiles(); //remove all start files at start
        aWMultraApplication.setVisible(true);
    }
}
