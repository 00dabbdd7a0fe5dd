package se.ixtetia.wmultra;

import java.awt.EventQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import se.ixtetia.wmultra.util.ParameterBankIO;

/**
 * Logs in to the controller on a background thread and reports the outcome on the event thread.
 */
public class LoginCallbackTask implements Runnable
{
    private static final Logger LOGGER = Logger.getLogger("global");

    public interface TaskCallback
    {
        void taskDone(boolean isLoggedIn);
    }

    private final String itsUsername;
    private final String itsPassword;
    private final String itsLanguageCode;
    private final TaskCallback itsCallback;
    private volatile boolean isInterrupted = false;

    public LoginCallbackTask(String theUsername, String thePassword, String theLanguageCode, TaskCallback theCallback)
    {
        itsUsername = theUsername;
        itsPassword = thePassword;
        itsLanguageCode = theLanguageCode;
        itsCallback = theCallback;
    }

    @Override
    public void run()
    {
        boolean isLoggedIn = false;
        try
        {
            isLoggedIn = ParameterBankIO.INSTANCE.postLogin(itsUsername, itsPassword, itsLanguageCode);
        }
        catch (InterruptedException ex)
        {
            LOGGER.log(Level.INFO, "LoginCallbackTask interrupted");
            Thread.currentThread().interrupt();
        }
        // The thread's flag is read here, since the cancel button interrupts the thread.
        isInterrupted = Thread.currentThread().isInterrupted();
        final boolean isDone = isLoggedIn;
        // A cancelled task reports nothing: by then the dialog may run a new login, whose task
        // taskDone reads.
        if (!isInterrupted)
        {
            EventQueue.invokeLater(() -> itsCallback.taskDone(isDone));
        }
    }

    /**
     * True when the login was cancelled while it ran.
     */
    public boolean isInterrupted()
    {
        return isInterrupted;
    }

    /**
     * The reason the login failed, or an empty string when there is none to tell.
     */
    public String getErrorMessage()
    {
        return "";
    }
}
