package stubs;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.net.URL;

import javax.swing.JFrame;

import se.ixtetia.wmultra.WMultraApplet;

/**
 * Stands in for the applet host (browser plug-in or Web Start), which Java 17 no longer has: a
 * frame, a stub whose code base is the controller's /GP/, and init. Argument: the controller's
 * address, e.g. http://127.0.0.1:8480
 */
public class AppletHost {

    public static void main(String[] theArguments) throws Exception {
        final URL aCodeBase = new URL(theArguments[0] + "/GP/");
        JFrame aFrame = new JFrame("GP");
        aFrame.setSize(1280, 800);
        WMultraApplet anApplet = new WMultraApplet();
        anApplet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return aCodeBase; }
            public URL getCodeBase() { return aCodeBase; }
            public String getParameter(String theName) { return null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int theWidth, int theHeight) { }
        });
        aFrame.getContentPane().add(anApplet, BorderLayout.CENTER);
        aFrame.setVisible(true);
        anApplet.init();
        anApplet.start();
    }
}
