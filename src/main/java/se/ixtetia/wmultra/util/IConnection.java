package se.ixtetia.wmultra.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Connection used to call CGIs on the host.
 * 
 * 
 */
public interface IConnection {
    /**
     * Establish a connection and store it for future use by getInputStream
     * and getResponseCode.
     * 
     * @param theRelativePath
     *            defines which CGI to call without host, port or
     *            authentication.
     */
    void connect(String theRelativePath) throws IOException;

    /**
     * Used for receiving the status code when calling connect(...). Use instead
     * of getInputStream.
     * 
     * @return the response code of the connection.
     */
    int getResponseCode() throws IOException;

    /**
     * Used for receiving the InputStream when calling connect(...). You might
     * want to use getResponseCode instead.
     * 
     * @return the input stream of the connection.
     */
    InputStream getInputStream() throws IOException;

    /**
     * Disconnects the current connection.
     */
    void disconnect();

    /**
     * Shows a dialog asking the user to try again.
     * 
     * @return the option chosen by the user.
     */
    int showTryAgainDialog();

    /**
     * Shows a dialog about logging out.
     * 
     * @return the option chosen by the user.
     */
    int showLogoutDialog();
}
