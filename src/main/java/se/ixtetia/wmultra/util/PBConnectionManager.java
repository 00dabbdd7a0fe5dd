/*
 * Fetches a query result from the streamer endpoint over an IConnection, retrying after failures
 * and deciding when the caller should log out. setupConnection must be called first: it stores the
 * connection and query, builds the address from WMultraBase.itsCodeBase and starts a log buffer.
 * getResult then calls connect repeatedly until it gets an OK body, a 307 redirect or a logout
 * decision. handleError counts failures in itsRunNum to decide when to ask the user whether to try
 * again.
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
 * Fetches data from the PB streamer and handles retries and logout.
 */
public class PBConnectionManager {

	final private int LIMIT_OF_TRIES = 1;
	
	private StringBuilder itsStringBuilder;
	private String itsQuery;
	private IConnection itsPBConnection;	
	private String itsAddress;

	/**
	 * Counts failed attempts; starting at 1 with a limit of 1, the first failure retries silently
	 * and the second shows the try-again dialog.
	 */
	private int itsRunNum = 1;
	
	public void setupConnection(final IConnection theConnection, final String theQueryString) {
		itsQuery = theQueryString;
		itsStringBuilder = new StringBuilder();
		itsPBConnection = theConnection;
		itsAddress = WMultraBase.itsCodeBase + "../fcgi/streamer.fcgi" + "?query=" + itsQuery;
		itsStringBuilder.append("<b>Get data from PB,  URL:</b> ").append(itsAddress).append("</br>");
	}
	
	public PBResultData getResult() {
		PBResultData result = new PBResultData();
		// Every pass, including those ended by continue, runs the finally block, so the connection
		// is disconnected and the log buffer grows by one answer per attempt.
		while (true) {
			try {
				itsPBConnection.connect(itsAddress);

				switch (itsPBConnection.getResponseCode()) {
				    case 307:
						IxtetiaLogger.logInfo("Error response code", "Response code: " + itsPBConnection.getResponseCode() + " (" + Constants.StatusCodes.getMessage(itsPBConnection.getResponseCode()) + "), when calling: " + itsAddress);
				    	result = new PBResultData("logout because of Temporary redirect").setLogoutIfContainsString("logout");
				    	return result;
				    
				    case HttpURLConnection.HTTP_OK:
				    	result = new PBResultData(handleOkResponseCode());
				    	return result;
				    	
				    default:
						IxtetiaLogger.logInfo("Error response code", "Response code: " + itsPBConnection.getResponseCode() + " (" + Constants.StatusCodes.getMessage(itsPBConnection.getResponseCode()) + ")" + ", when calling: " + itsAddress);
	
						result = new PBResultData(handleError()).setLogoutIfContainsString("logout");
						if (result.isLogout()) {
							// Breaks only the switch; the finally block still runs before the
							// return below.
							break;
						}
						continue;
				    }
				
			} catch (ConnectException e) {
				ExceptionHandler.INSTANCE.presentException(this, "ConnectException, ERROR getting data from PB", e, "QueryString", itsQuery);
				handleConnectionTimeout();
//				Has to be here! Calling while(true) again without catching the exception!
				continue;
			} catch (IOException e) {
				ExceptionHandler.INSTANCE.presentException(this, "IOException, ERROR getting data from PB", e, "QueryString", itsQuery);
				result = new PBResultData(handleError()).setLogoutIfContainsString("logout");
				if (result.isLogout()) {
					return result;
				}
//				Has to be here! Calling while(true) again without catching the exception!
				continue;
			} finally {
				itsPBConnection.disconnect();
				itsStringBuilder.append("<b>Answer from PB:</b> ").append((result.getResult().length() > 200) ? (result.getResult().substring(0,200) + "...") : result);
				IxtetiaLogger.logInfo("Data from PB", itsStringBuilder.toString());
			}
			// Break internal while loop and return result
			return result;
		}
	}

	private void handleErrorResponseCode() throws IOException {
		IxtetiaLogger.logInfo("Error response code", itsStringBuilder.toString());
		IxtetiaLogger.logInfo("Error response code", "Response not Ok, response code: " + itsPBConnection.getResponseCode() + " (" + Constants.StatusCodes.getMessage(itsPBConnection.getResponseCode()) + ")");
	}

	private String handleError() {
		// Example: YES resets itsRunNum to 0, and the increment below makes it 1, so the next
		// failure retries once more without asking. Any answer other than YES or NO also retries.
		if (itsRunNum > LIMIT_OF_TRIES) {
			int answer = itsPBConnection.showTryAgainDialog();
			if (answer == JOptionPane.YES_OPTION) {
				itsRunNum = 0;
			} else if (answer == JOptionPane.NO_OPTION) {
				return "logout because user pressed no";				
			}
		} 
		IxtetiaLogger.logInfo("Trying one more time to call...", itsAddress);
		itsPBConnection.disconnect();
		itsRunNum++;
		
		return "";
	}

	private String handleOkResponseCode() throws IOException {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(itsPBConnection.getInputStream(), StandardCharsets.UTF_8))) {
				// Lines are joined with no separator, so line breaks in the body are dropped.
				return reader.lines().collect(Collectors.joining());
		} 
	}
	
	//Keeps the logout dialog from being shown more than once at a time
	private boolean isDialogVisible = false;
	private void handleConnectionTimeout() {
		// If the dialog is already showing, this returns at once and getResult simply retries.
		if (!isDialogVisible) {
			isDialogVisible = true;
			int answer = itsPBConnection.showLogoutDialog();
			isDialogVisible = false;
		    // YES and any other non-NO answer return to getResult, which retries; NO ends the
		    // whole program.
		    if (answer == JOptionPane.YES_OPTION) {
		    	//try to connect again
		    	IxtetiaLogger.logInfo("Connection timeout", "User wants to try again after connection timeout");
		    } else if (answer == JOptionPane.NO_OPTION) {
		    	//Exit program
		    	System.exit(0);
		    }	
		}
	}
}
