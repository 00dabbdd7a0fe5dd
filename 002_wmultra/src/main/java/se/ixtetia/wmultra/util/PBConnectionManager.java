/*
 * Fetches the text answer to a query from the PB streamer endpoint through an IConnection,
 * retrying failed calls and turning user choices into logout results. setupConnection must run
 * first: it builds the address and starts the log buffer that getResult extends on every attempt.
 * getResult repeats a connect and response-code check, reads the body on 200, and hands failures
 * to handleError (a retry counter plus a try-again dialog) or, for refused connections, to
 * handleConnectionTimeout. The attempt counter itsRunNum is not reset by setupConnection, so its
 * value carries over between queries.
 */
package se.ixtetia.wmultra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.stream.Collectors;

import javax.swing.JOptionPane;

import se.ixtetia.wmultra.WMultraBase;
import se.ixtetia.wmultra.value.PBResultData;

/**
 * Class PBConnectionManager is responsible for fetching data from PB, handles success and fail responses 
 */
public class PBConnectionManager
{
    private final int LIMIT_OF_TRIES = 1;
    private StringBuilder itsStringBuilder;
    private String itsQuery;
    private IConnection itsPBConnection;
    private String itsAddress;
    /**
     * Attempt counter read by handleError; it starts at 1 so the first failure retries without
     * asking the user.
     */
    private int itsRunNum = 1;
     
    public void setupConnection(IConnection theConnection, String theQueryString) 
    {
        itsQuery = theQueryString;
        itsStringBuilder = new StringBuilder();
        itsPBConnection = theConnection;
        // The query string is appended as is, relative to the code base.
        itsAddress = WMultraBase.itsCodeBase + "../fcgi/streamer.fcgi?query=" + itsQuery;

        itsStringBuilder.append("<b>Get data from PB,  URL:</b> ").append(itsAddress).append("</br>" );
    }
    
    public PBResultData getResult()
    {
        PBResultData result = new PBResultData();

        // The loop ends only through a break: after 200, after 307, or when a failure result
        // reports logout; other failures go round again.
        while (true)
        {
            try {
                itsPBConnection.connect(itsAddress);
                switch (itsPBConnection.getResponseCode()) {
                    case HttpURLConnection.HTTP_OK:
                        result = new PBResultData(handleOkResponseCode());
                        break;
                    // PBConnection turns redirect following off, so a redirect arrives here as a
                    // code and is treated as a logout.
                    case 307: // Temporary redirect
                        IxtetiaLogger.logInfo("Error response code", "Response code: " + itsPBConnection.getResponseCode()
                                + " (" + Constants.StatusCodes.getMessage(itsPBConnection.getResponseCode())
                                + "), when calling: " + itsAddress);
                        result = new PBResultData("logout because of Temporary redirect").setLogoutIfContainsString("logout");
                        break;
                    default:
                        IxtetiaLogger.logInfo("Error response code", "Response code: " + itsPBConnection.getResponseCode()
                                + " (" + Constants.StatusCodes.getMessage(itsPBConnection.getResponseCode())
                                + "), when calling: " + itsAddress);
                        result = new PBResultData(handleError()).setLogoutIfContainsString("logout");
                        // This break leaves only the switch; the break after the switch then ends
                        // the loop. Without logout, continue retries.
                        if (result.isLogout()) break;
                        continue; // This will retry the call

                }
                break;
            } catch (ConnectException e) {
                ExceptionHandler.INSTANCE.presentException(this, "ConnectException, ERROR getting data from PB", e, "QueryString", itsQuery);
                // The call is retried after the dialog whatever the answer, unless the user chose
                // to quit, which exits the JVM.
                handleConnectionTimeout();
                continue;
            } catch (IOException e) {
                ExceptionHandler.INSTANCE.presentException(this, "IOException, ERROR getting data from PB", e, "QueryString", itsQuery);
                result = new PBResultData(handleError()).setLogoutIfContainsString("logout");
                // Without logout, control falls out of the catch and the loop runs again.
                if (result.isLogout()) break;
            } finally {
                // Runs on every attempt, retries included, so the log buffer grows by one answer
                // per attempt; answers over 200 characters are cut to their first 200 plus "...".
                itsPBConnection.disconnect();
                itsStringBuilder.append("<b>Answer from PB:</b> ")
                        .append(result.getResult().length() > 200 ?
                                result.getResult().substring(0, 200) + "..." : result);
                IxtetiaLogger.logInfo("Data from PB", itsStringBuilder.toString());
            }
        }
        return result;
    }
    
    
    private void handleErrorResponseCode() throws IOException
    {
        IxtetiaLogger.logInfo( "Error response code", itsStringBuilder.toString() );
        IxtetiaLogger.logInfo( "Error response code", "Response not Ok, response code: " + 
                itsPBConnection.getResponseCode() + 
                " (" + Constants.StatusCodes.getMessage(itsPBConnection.getResponseCode()) + ")" );
    }
    
    private String handleError()
    {
        // Trace starting at 1: the first failure skips the dialog and sets 2; the second failure
        // asks, and Yes resets to 0 then increments to 1, so the next failure again retries
        // silently. A dialog closed without Yes or No also retries and keeps counting up.
        if ( itsRunNum > 1 )
        {
            int answer = itsPBConnection.showTryAgainDialog();
            if ( answer == JOptionPane.YES_OPTION )
            {
                itsRunNum = 0;
            }
            else if ( answer == JOptionPane.NO_OPTION )
            {
                return "logout because user pressed no";
            }
        }
        
        IxtetiaLogger.logInfo( "Trying one more time to call...", itsAddress);
        itsPBConnection.disconnect();
        itsRunNum++;
        // The empty string is the retry answer, unlike the logout text returned for No.
        return "";
    }
    
    private String handleOkResponseCode() throws IOException
    {
        try(BufferedReader br = new BufferedReader( new InputStreamReader( itsPBConnection.getInputStream(), StandardCharsets.UTF_8) ))
        {
            // Lines are joined with no separator, so line breaks in the body are dropped.
            return br.lines().collect( Collectors.joining());
        }
    }
    
    /**
     * Keeps a second logout dialog from opening while one is already showing.
     */
    private boolean isDialogVisible = false;
    private void handleConnectionTimeout()
    {
        if ( !isDialogVisible )
        {
            isDialogVisible = true;
            int answer = itsPBConnection.showLogoutDialog();
            isDialogVisible = false;
            if (answer == JOptionPane.YES_OPTION) {
                IxtetiaLogger.logInfo( "Connection timeout", "User wants to try again after connection timeout" );
            } else if (answer == JOptionPane.NO_OPTION) {
                // Choosing No ends the whole application here instead of returning to getResult.
                System.exit( 0 );
            }
        }
    }
}
