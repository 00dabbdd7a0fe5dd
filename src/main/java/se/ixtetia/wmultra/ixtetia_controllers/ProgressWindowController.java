/*
 * Owns one progress window for the whole program and feeds it text from a background loop. init
 * must run first: it places the window and starts the thread that, once a second, copies the
 * accumulated text into the window while it is visible. Showing the window disables GP and polling
 * in WMultraBase and hiding it re-enables them, so each show needs a matching hide.
 */
package se.ixtetia.wmultra.ixtetia_controllers;

import java.awt.Frame;

import javax.swing.WindowConstants;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.util.IconLoader;
import se.ixtetia.wmultra.util.ProgressWindow;

public enum ProgressWindowController implements Runnable
{
    INSTANCE;

    private final ProgressWindow itsProgressWindow;
    private String itsText;

    private ProgressWindowController()
    {
        itsProgressWindow = new ProgressWindow();
        itsText = "";
    }

    public void init(Frame theFrame)
    {
        itsProgressWindow.setLocationRelativeTo(theFrame);
        itsProgressWindow.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        itsProgressWindow.setIconImage(IconLoader.loadBufferedImage("UltraBase.png"));
        itsProgressWindow.setVisible(false);

        new Thread(this, "Progress window").start();
    }

    public void showProgressWindow(String theTitle, String theHeadingLabel)
    {
        if (itsProgressWindow != null)
        {
            itsProgressWindow.setup(theTitle, theHeadingLabel);
            itsProgressWindow.setVisible(true);

            WMultraBase.setGPEnabled(false);
            WMultraBase.setPollingEnabled(false);
        }
    }

    public void clearProgressText()
    {
        itsText = "";
    }

    public void addProgressText(String theText)
    {
        // The newest line goes on top: after adding A and then B, the text is B, a newline, A, a
        // newline.
        itsText = theText + "\n" + itsText;
    }

    public void hideProgressWindow()
    {
        if (itsProgressWindow != null)
        {
            itsProgressWindow.setVisible(false);

            WMultraBase.setGPEnabled(true);
            WMultraBase.setPollingEnabled(true);
        }
    }

    @Override
    public void run()
    {
        while (true)
        {
            try
            {
                // Text is pushed at most once a second, so a line added just before hiding may
                // never be shown.
                if (itsProgressWindow.isVisible())
                {
                    itsProgressWindow.setProgressText(itsText);
                }
                Thread.sleep(1000);
            } catch (Exception e)
            {
                //ignored, the text is updated again on the next loop
            }
        }
    }
}
