package se.ixtetia.wmultra.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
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

/**
 * JsonLoader contains methods to load JSON files from host.
 * 
 * 
 */
public enum JsonLoader {
    INSTANCE;

    private static final JSONParser itsParser = new JSONParser();
    /**
     * Project logger.
     */
    private static final Logger LOGGER = Logger.getLogger("global");

    JsonLoader() {
        TrustManager[] trustAllCerts = new TrustManager[]{new X509TrustManager() {
            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return null;
            }

            @Override
            public void checkClientTrusted(X509Certificate[] certs, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] certs, String authType) {
            }
        }
        };

        try {
            SSLContext sc = SSLContext.getInstance("SSL");
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (NoSuchAlgorithmException | KeyManagementException ex) {
            Logger.getLogger(JsonLoader.class.getName()).log(Level.SEVERE, null, ex);
        }

        // Create all-trusting host name verifier
        HostnameVerifier allHostsValid = new HostnameVerifier() {
            @Override
            public boolean verify(String hostname, SSLSession session) {
                return true;
            }
        };
        // Install the all-trusting host verifier
        HttpsURLConnection.setDefaultHostnameVerifier(allHostsValid);
    }

    /**
     * Loads a JSONObject from a path relative to the code base.
     * 
     * @return the parsed object, or null if it couldn't be loaded or parsed.
     */
    public JSONObject loadJsonFile(final String thePath) {
        JSONObject aJSONObject = null;
        try {
            URL url = new URL(WMultraBase.itsCodeBase, thePath);
            InputStream in = url.openStream();
            InputStreamReader aStream = new InputStreamReader(in, "UTF-8");
            synchronized ("JSON_PARSE_SYNC") {
                aJSONObject = (JSONObject) itsParser.parse(checkForBOM(aStream));
            }
        } catch (ParseException pe) {
            LOGGER.log(Level.SEVERE,
                    "ComponentParser: Warning!!! Error in json-file {0} Position: {1}",
                    new Object[]{thePath, pe.getPosition()});
            LOGGER.log(Level.SEVERE, pe.toString());
        } catch (IOException ex) {
            LOGGER.log(Level.SEVERE, "Error loading {0}", thePath);
            LOGGER.log(Level.SEVERE, ex.toString());
        }
        return aJSONObject;
    }

    /**
     * A file may start with a byte order mark. If the first character is a
     * bom it is skipped, otherwise the reader is reset to the start so no
     * character is lost when parsing the json file.
     */
    protected static BufferedReader checkForBOM(Reader theStream) throws IOException {
        BufferedReader aBR = new BufferedReader(theStream);
        int bufferSize = 1;
        char[] aCB = new char[bufferSize];
        aBR.mark(bufferSize);
        aBR.read(aCB, 0, bufferSize);
        if (!Utf8Util.startsWithBom(aCB)) {
            aBR.reset();
        }
        return aBR;
    }
}
