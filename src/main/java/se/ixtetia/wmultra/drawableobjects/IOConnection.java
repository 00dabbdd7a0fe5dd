/*
 * Describes one connection endpoint of a component: its name, signal kind, whether it is multiple,
 * and a label with text size and offsets.
 */
package se.ixtetia.wmultra.drawableobjects;

public class IOConnection
{
   /**
    * Each constant carries its own name as text, returned by getConnectionType.
    */
   public enum ConnectionType
   {
      DIGITAL("DIGITAL"),
      ANALOG("ANALOG"),
      NONE("NONE");

      private String itsConnectionType;

      ConnectionType(String theConnectionType)
      {
         itsConnectionType = theConnectionType;
      }

      public String getConnectionType()
      {
         return itsConnectionType;
      }
   }

   protected String itsConnectionName = "";
   protected ConnectionType itsConnectionType;
   protected boolean isMulti = false;
   protected String itsLabel = "";
   protected int itsLabelXOffset = 0;
   protected int itsLabelYOffset = 0;
   protected int itsTextSize = 12;

   /**
    * The label, the offsets and the multi flag are optional: null leaves "", 0, 0 and false, while
    * the text size is always taken. The offsets accept any Number and are cut to int by intValue,
    * so 3.7 becomes 3.
    */
   public IOConnection(String theConnectionName, ConnectionType theConnectionType, String theLabel, int theTextSize, Number theLabelXOffset,
                       Number theLabelYOffset, Boolean isMulti)
   {
      itsConnectionName = theConnectionName;
      itsConnectionType = theConnectionType;
      if (theLabel != null)
      {
         itsLabel = theLabel;
      }
      itsTextSize = theTextSize;
      if (theLabelXOffset != null)
      {
         itsLabelXOffset = theLabelXOffset.intValue();
      }
      if (theLabelYOffset != null)
      {
         itsLabelYOffset = theLabelYOffset.intValue();
      }
      if (isMulti != null)
      {
         this.isMulti = isMulti;
      }
   }

   public final String getConnectionName()
   {
      return itsConnectionName;
   }

   public final ConnectionType getType()
   {
      return itsConnectionType;
   }

   public final boolean isMulti()
   {
      return isMulti;
   }

}
