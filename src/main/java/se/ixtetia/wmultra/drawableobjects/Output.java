/*
 * Describes a named output connection with a type and a multi flag; the short constructor fills in
 * an empty label, text size 12 and zero label offsets.
 */
package se.ixtetia.wmultra.drawableobjects;

/**
 * Output class
 */
public class Output extends IOConnection {

    public Output(String name, ConnectionType theConnectionType, Boolean isMulti) {
        super(name, theConnectionType, "", 12, 0, 0, isMulti);
    }

    public Output(String theConnectionName, ConnectionType theConnectionType, String theLabel,
            int theTextSize, Number theLabelXOffset, Number theLabelYOffset, Boolean isMulti) {

        super(theConnectionName, theConnectionType, theLabel, theTextSize, theLabelXOffset, theLabelYOffset, isMulti);
    }

    @Override
    public final String toString() {
        // For example, an output named OUT1 gives "Output OUT1 " followed by its type and multi
        // flag.
        return "Output " + itsConnectionName + " " + itsConnectionType + " " + isMulti;
    }
}
