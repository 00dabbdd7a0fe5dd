/*
 * Formats java.util.logging records as HTML: getHead opens a table with a header row, format
 * writes one row for each record, and getTail closes the page.
 */
package se.ixtetia.wmultra.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.logging.Formatter;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Writes the log as an HTML table, one row a record, warnings and worse in red.
 */
public class IxtetiaFormatter extends Formatter {

    @Override
    public String format(LogRecord theRecord) {
        // SEVERE and WARNING rows are red; INFO and lower are black.
        String aColor = theRecord.getLevel().intValue() >= Level.WARNING.intValue() ? "red" : "black";
        return "<tr style=\"color:" + aColor + "\"><td>" + theRecord.getLevel() + "</td><td>"
                + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(theRecord.getMillis()))
                + "</td><td>" + formatMessage(theRecord) + "</td></tr>\n";
    }

    @Override
    public String getHead(Handler theHandler) {
        return "<html><body><table border=\"1\">\n<tr><th>Level</th><th>Time</th><th>Message</th></tr>\n";
    }

    @Override
    public String getTail(Handler theHandler) {
        return "</table></body></html>\n";
    }
}
