/*
 * Input endpoint; adds two constructors and a text form on top of IOConnection.
 */
package se.ixtetia.wmultra.drawableobjects;

public class Input extends IOConnection
{
   public Input(String theConnectionName, ConnectionType theConnectionType, Boolean isMulti)
   {
      // Short form with an empty label, text size 12 and zero offsets.
      super(theConnectionName, theConnectionType, "", 12, 0, 0, isMulti);
   }

   public Input(String theConnectionName, ConnectionType theConnectionType, String theLabel, int theTextSize, Number theLabelXOffset,
                Number theLabelYOffset, Boolean isMulti)
   {
      super(theConnectionName, theConnectionType, theLabel, theTextSize, theLabelXOffset, theLabelYOffset, isMulti);
   }

   /**
    * Shows the name, kind, label and multi flag separated by spaces.
    */
   @Override
   public final String toString()
   {
      return "Input " + itsConnectionName + " " + itsConnectionType + " " + itsLabel + " " + isMulti;
   }
}
