/*
 * Sends the global logger's records to rotating text and HTML files, and builds the HTML-style
 * messages it logs. setup must run first, or records reach only whatever handlers the root logger
 * has. logInfo joins a heading and text with "</br>" markers at INFO. logError adds named
 * arguments and stack frames at SEVERE.
 */
package se.ixtetia.wmultra.util;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.util.List;
import java.util.logging.ConsoleHandler;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class IxtetiaLogger {
    
    /**
     * All methods here log through this one shared global logger.
     */
    private final static Logger LOGGER = Logger.getLogger(Logger.GLOBAL_LOGGER_NAME);

    
    /**
     *
     * @throws java.io.IOException
     */
    public static void setup() throws IOException {
        
        Logger rootLogger = Logger.getLogger("");
        
        Handler[] handlers = rootLogger.getHandlers();
        
        // Requires the root logger to have at least one handler, and checks only the first. A
        // console handler there is removed so records stop going to the console.
        if (handlers[0] instanceof ConsoleHandler)
        {
            rootLogger.removeHandler(handlers[0]);
        }
        
        // Records below INFO are dropped from now on.
        LOGGER.setLevel(Level.INFO); 

        
        String aUserHome = System.getProperty("user.home");
        // Putting the serial number in the file names keeps a separate set of files for each
        // serial.
        String aSerialNumber = Settings.INSTANCE.getSerialNumber();
        
        // Up to 10 rotating files of 1 MiB each, opened in append mode, with %g as the generation
        // number, in ~/.gp, made here when missing. Each call adds another pair of handlers.
        new File(aUserHome, ".gp").mkdirs();
        // With generation 0 the files are ~/.gp/gp_log.<serial>.0.txt and the matching .html.
        final FileHandler fileTxt = new FileHandler(aUserHome + "/.gp/gp_log."+ aSerialNumber + ".%g.txt", 1024*1024, 10, true);
        final FileHandler fileHTML = new FileHandler(aUserHome + "/.gp/gp_log."+ aSerialNumber + ".%g.html", 1024*1024, 10, true);

        // Create txt Formatter
        final SimpleFormatter formatterTxt = new SimpleFormatter();
        fileTxt.setFormatter(formatterTxt);
        LOGGER.addHandler(fileTxt);

        // Create HTML Formatter
        final IxtetiaFormatter formatterHTML = new IxtetiaFormatter();
        fileHTML.setFormatter(formatterHTML);
        LOGGER.addHandler(fileHTML);

        
    }

    /**
     *
     * @param theHeading
     * @param theInfo
     */
    public static void logInfo(String theHeading, String theInfo)
    {
        
        // Null arguments are appended as the text "null" rather than throwing.
        StringBuilder aStringBuilder = new StringBuilder();

        aStringBuilder.append(theHeading).append("</br>");
        aStringBuilder.append(theInfo).append("</br>");
    
        LOGGER.log(Level.INFO,aStringBuilder.toString());
    }
    
    /**
     *
     * @param theHeading
     * @param theStacktrace
     * @param theArgumenNames
     * @param arguments
     */
    public static void logError(String theHeading, StackTraceElement[] theStacktrace, String[] theArgumenNames, Object... arguments)
    {
        
        // Each argument adds its name, its value and its hex form. If one entry throws partway,
        // for example on a null argument or too few names, that entry is left cut off and the loop
        // continues. A null arguments array is caught by the outer try and logged as a separate
        // SEVERE record.
        StringBuilder aStringBuilder = new StringBuilder();

        aStringBuilder.append("<b>").append(theHeading).append("</b>").append("</br>");


        try{

            for(int i = 0; i < arguments.length; i++){
                try{
                    aStringBuilder.append("<b>").append(theArgumenNames[i]).append(":</b> ").append(arguments[i]).append("</br>").append("Hex: ").append(toHex(arguments[i].toString())).append("</br>");
                }
                catch(Exception e){}
            }   
            
            
        }catch(Exception e) { LOGGER.log(Level.SEVERE, "logError{0}", theHeading); }

        try{
            // A null stack trace array throws here, is caught, and leads to a separate record. The
            // message is still logged without frames.
            for (StackTraceElement aSTE : theStacktrace) {

                aStringBuilder.append(aSTE).append("</br>");
            }
            
        }catch(Exception e) { LOGGER.log(Level.SEVERE, "logError{0}", theHeading); }

        LOGGER.log(Level.SEVERE, aStringBuilder.toString());

    }

    static String toHex(String arg)
    {
        // Reads the string's bytes in the platform default charset as one unsigned number and
        // zero-pads its hex to at least 40 digits. "A" becomes 39 zeros followed by 41.
        return String.format("%040x", new BigInteger(1, arg.getBytes()));
    }
    
    /**
     *
     * @param theHeading
     * @param theStacktrace
     * @param theArgumenNames
     * @param arguments
     */
    public static void logError(String theHeading, StackTraceElement[] theStacktrace, List<String> theArgumenNames, List<Object> arguments)
    {
        
        // Same as the array form, but without the hex line. An entry with no matching name throws
        // IndexOutOfBoundsException, which is caught, and that entry is left cut off.
        StringBuilder aStringBuilder = new StringBuilder();

        aStringBuilder.append("<b>").append(theHeading).append("</b>").append("</br>");


        try{

            for(int i = 0; i < arguments.size(); i++){
                try{
                    aStringBuilder.append("<b>").append(theArgumenNames.get(i)).append(":</b> ").append(arguments.get(i)).append("</br>");
                }
                catch(Exception e){}
            }   
            
            
        }catch(Exception e) { LOGGER.log(Level.SEVERE, "logError{0}", theHeading); }

        try{
            for (StackTraceElement aSTE : theStacktrace) {

                aStringBuilder.append(aSTE).append("</br>");
            }
            
        }catch(Exception e) { LOGGER.log(Level.SEVERE, "logError{0}", theHeading); }

        LOGGER.log(Level.SEVERE, aStringBuilder.toString());

    }
}
