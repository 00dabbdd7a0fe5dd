/*
 * Implements IConnection over HttpURLConnection: connect opens a GET to the given address with
 * redirect following off, and the response code, body stream and disconnect calls then work on
 * that last connection. It also shows the Swing yes/no dialogs the manager uses to decide between
 * retry and exit, and offers static factories for GET and POST connections.
 */
package se.ixtetia.wmultra.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JOptionPane;

import se.ixtetia.wmultra.WMultraBase;

public class PBConnection implements IConnection
{
    /**
     * Null until connect runs, so getResponseCode and getInputStream need connect to have been
     * called first.
     */
    private HttpURLConnection itsUrlConnection = null;
    /**
     * Kept from the last connect so showTryAgainDialog can quote the query in its message.
     */
    private String address = null;

    @Override
    public void connect(String address) throws IOException
    {
        this.address = address;
        itsUrlConnection = getGetHttpURLConnectionByAddress(address);
        itsUrlConnection.connect();
    }

    @Override
    public int getResponseCode() throws IOException
    {
        return itsUrlConnection.getResponseCode();
    }

    @Override
    public InputStream getInputStream() throws IOException
    {
        return itsUrlConnection.getInputStream();
    }

    @Override
    public void disconnect()
    {
        if(itsUrlConnection != null)
        {
            itsUrlConnection.disconnect();
        }
    }
    
    @Override
    public int showTryAgainDialog()
    {
        StringBuilder anErrorText = new StringBuilder();
        anErrorText.append( WMultraBase.getResourceBundleString( "GET_DATA_ERROR" ) ).append("\n" );
        
        // Expects the address to hold "query=" followed later by "{"; for "...?query=abc{x}" the
        // text shown is "abc", the part between them.
        int startIndex = address.indexOf("query=") + 6; // index is the length of the text "query=" 
        int endIndex = address.indexOf("{"); 
        String aFetchedData = address.substring(startIndex, endIndex);
        anErrorText.append( aFetchedData).append("..." );
        // The first option maps to YES_OPTION and the second to NO_OPTION; closing the dialog
        // gives neither.
        Object[] options = {"Ja", "Nej, avsluta GP"};
        
        return JOptionPane.showOptionDialog( WMultraBase.itsFrame, anErrorText, WMultraBase.getResourceBundleString( "WARNING" ),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0] );
    }
    
    @Override
    public int showLogoutDialog()
    {
        StringBuilder anErrorText = new StringBuilder();
        anErrorText.append( "Kontakten med din UltraBase har brutits, vill du försöka igen?" );
        Object[] options = {"Ja", "Nej, avsluta GP"};
        
        return JOptionPane.showOptionDialog( WMultraBase.itsFrame, anErrorText, WMultraBase.getResourceBundleString( "WARNING" ),
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[0] );
    }
    
    public static HttpURLConnection getGetHttpURLConnectionByAddress( String address ) throws MalformedURLException,
                                                                                              IOException
    {
        URL anURL = new URL(address);
        HttpURLConnection urlConnection = (HttpURLConnection) anURL.openConnection();
        urlConnection.setRequestMethod("GET");
        // Redirects reach the caller as response codes rather than being followed.
        urlConnection.setInstanceFollowRedirects(false);
        return urlConnection;
    }
    
    public static HttpURLConnection getPostHttpURLConnectionByAddress(String address) throws MalformedURLException,
                                                                                             IOException
    {
        URL anURL = new URL(address);
        HttpURLConnection anUrlConnection = (HttpURLConnection) anURL.openConnection();
        anUrlConnection.setRequestMethod("POST");
        // Output is enabled so a caller can write a request body before reading the response;
        // caching is turned off for every call.
        anUrlConnection.setDoOutput(true);
        anUrlConnection.setDoInput(true);
        anUrlConnection.setInstanceFollowRedirects(false);
        anUrlConnection.setUseCaches(false);
        
        return anUrlConnection;
    }
}
