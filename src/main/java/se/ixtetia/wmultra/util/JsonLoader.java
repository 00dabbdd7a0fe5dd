/*
 * Reads JSON documents from paths resolved against WMultraBase.itsCodeBase, through a single enum
 * instance and one shared json-simple parser. loadJsonFile opens the URL as UTF-8 and passes the
 * stream through checkForBOM, which drops a leading byte order mark. It then parses the text and
 * returns the top-level object, or null after logging a parse or I/O error.
 */
package se.ixtetia.wmultra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import se.ixtetia.wmultra.WMultraBase;

public enum JsonLoader
{

    INSTANCE;
    /**
     * Compared with the first decoded character written as four lowercase hex digits; U+FEFF is
     * the byte order mark after UTF-8 decoding.
     */
    private static final String UTF8_BOM = "feff";
    /**
     * One static parser serves every call to loadJsonFile.
     */
    private static JSONParser itsParser = new JSONParser();
    private static final Logger LOGGER = Logger.getLogger( "global" );

    private JsonLoader()
    {
        // Create a trust manager that does not validate certificate chains
        TrustManager[] trustAllCerts = new TrustManager[]
        {
            new X509TrustManager()
            {
                @Override
                public X509Certificate[] getAcceptedIssuers()
                {
                    return null;
                }

                @Override
                public void checkClientTrusted( X509Certificate[] certs, String authType )
                {
                }

                @Override
                public void checkServerTrusted( X509Certificate[] certs, String authType )
                {
                }
            }
        };

        // Install the all-trusting trust manager
        try
        {
            SSLContext sc = SSLContext.getInstance( "SSL" );
            sc.init( null, trustAllCerts, new SecureRandom() );
            HttpsURLConnection.setDefaultSSLSocketFactory( sc.getSocketFactory() );
        }
        catch ( NoSuchAlgorithmException | KeyManagementException ex )
        {
            Logger.getLogger( JsonLoader.class.getName() ).log( Level.SEVERE, null, ex );
        }

        // Create all-trusting host name verifier
        HostnameVerifier allHostsValid = new HostnameVerifier()
        {
            @Override
            public boolean verify( String hostname, SSLSession session )
            {
                return true;
            }
        };

        // Install the all-trusting host verifier
        HttpsURLConnection.setDefaultHostnameVerifier( allHostsValid );
    }

    public JSONObject loadJsonFile( final String thePath )
    {
        JSONObject aJSONObject = null;
        try
        {
            // A relative thePath resolves against the code base, while a full URL string replaces
            // it.
            final URL url = new URL( WMultraBase.itsCodeBase, thePath );
            final InputStream in = url.openStream();
            final InputStreamReader aStream = new InputStreamReader( in, "UTF-8" );
            // The top-level JSON value must be an object; any other value makes the cast throw
            // ClassCastException, which neither catch handles.
            aJSONObject = (JSONObject) itsParser.parse( checkForBOM( aStream ) );
        }
        catch ( ParseException pe )
        {
            LOGGER.log( Level.SEVERE, "ComponentParser: Warning!!! Error in json-file {0} Position: {1}", new Object[]
            {
                thePath, pe.getPosition()
            } );
            LOGGER.log( Level.SEVERE, pe.toString() );
        }
        catch ( IOException ex )
        {
            LOGGER.log( Level.SEVERE, "Error loading {0}", thePath );
            LOGGER.log( Level.SEVERE, ex.toString() );
        }
        // Null after any logged parse or I/O failure, so callers must check it.
        return aJSONObject;
    }

    /**
     * Returns a reader positioned just past a leading U+FEFF, or at the very start when there is
     * none.
     */
    private BufferedReader checkForBOM( InputStreamReader theStream ) throws IOException
    {
        final BufferedReader aBR = new BufferedReader( theStream );
        final char[] aCB = new char[1];
        // The mark lets the reader rewind after the one-character peek.
        aBR.mark( 5 );
        aBR.read( aCB, 0, 1 );
        // Example: a file starting with '{' gives "007b", which is not "feff", so the reader
        // rewinds and '{' is parsed; a BOM gives "feff" and stays consumed.
        final String hex1 = String.format( "%04x", (int) aCB[0] );
        if ( hex1 != null && !hex1.equals( UTF8_BOM ) )
        {
            aBR.reset();
        }
        return aBR;
    }

}
