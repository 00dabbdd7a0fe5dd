/*
 * Collects application-wide constants in three independent parts. The first is a colour palette
 * enum in which each constant wraps one fixed AWT Color. The second is a resource type enum that
 * pairs an integer index with its name and supports a case-insensitive lookup by name. The third
 * is a helper that turns HTTP status codes into readable text. None of them hold state that
 * changes at runtime.
 */
package se.ixtetia.wmultra.util;

import java.awt.Color;

/**
 * General constants for WMultra application.
 *
 */
public class Constants {

	/**
	 * General WMultra colors.
	 */
	public static enum WMultraColor {
		WHITE (new Color( 255, 255, 255 )),
		BLACK (new Color( 0, 0, 0 )),
		/**
		 * Several constants share a value: ANALOG_OUT and DIGITAL_OUT equal WHITE, CHANNEL equals
		 * IO_CHANNEL, and KONSTANT equals BLACK.
		 */
		ANALOG_OUT (new Color( 255, 255, 255 )),
		DIGITAL_OUT (new Color( 255, 255, 255 )),
		CHANNEL (new Color( 64, 148, 63 )),
		PARAMETER (new Color( 63, 64, 232 )),
		IO_CHANNEL (new Color( 64, 148, 63 )),
		KONSTANT (new Color( 0, 0, 0 )),
		LARM (new Color( 200, 30, 30 )),
		TIME (new Color( 112, 65, 119 )),
		
		DARK_GRAY_1 (new Color( 127, 127, 127 )),
		DARK_GRAY_2 (new Color( 146, 146, 146 )),
		
		BLUE_1 (new Color( 89, 134, 191 )),
		BLUE_2 (new Color( 114, 152, 201 )),
		
		GRAY_1 (new Color( 202, 202, 202 )),
		GRAY_2 (new Color( 222, 222, 222 )),
		GRAY_3 (new Color( 228, 228, 228 )),
		GRAY_4 (new Color( 234, 234, 234 )),
		
		YELLOW_1 (new Color( 212, 165, 23 )),
		YELLOW_2 (new Color( 218, 178, 57 )),
		YELLOW_3 (new Color( 225, 191, 91 )),
		YELLOW_4 (new Color( 231, 206, 126 )),

		GREEN_1 (new Color( 133, 152, 97 )),
		GREEN_2 (new Color( 151, 167, 122 )),
		GREEN_3 (new Color( 171, 183, 145 )),
		
		/**
		 * The fourth argument is alpha 50 of 255, so painting this colour over a shape only tints
		 * it.
		 */
		SELECTED (new Color( 123, 56, 9, 50 ));
		
		/**
		 * Each constant holds a single Color instance, and getColor returns that same object to
		 * every caller.
		 */
		private Color itsColor;
		
		private WMultraColor(Color theColor){
			itsColor = theColor;
		}
		
		public Color getColor() {
			return itsColor;
		}
	}
	
	/**
	 * Res type.
	 */
	public static enum RES_TYPE {
		/**
		 * The indices are not contiguous: -1 marks an illegal type and HEADER jumps to 100.
		 */
		RESOURCES_TYPE_IDX_UNDEFINED (-1,"RESOURCES_TYPE_IDX_UNDEFINED"), ///< Illegal type index.
		RESOURCES_TYPE_IDX_NONE (0,"RESOURCES_TYPE_IDX_NONE"),			  ///< None object.
		RESOURCES_TYPE_IDX_CHANNEL (1,"RESOURCES_TYPE_IDX_CHANNEL"),		  ///< Channel object.
		RESOURCES_TYPE_IDX_PARAMETER (2,"RESOURCES_TYPE_IDX_PARAMETER"),	  ///< Parameter object.
		RESOURCES_TYPE_IDX_ALARM (3,"RESOURCES_TYPE_IDX_ALARM"),			  ///< Alarm object.
		RESOURCES_TYPE_IDX_CURVE (4,"RESOURCES_TYPE_IDX_CURVE"),			  ///< Curve object.
		RESOURCES_TYPE_IDX_TIMESCHEDULE (5,"RESOURCES_TYPE_IDX_TIMESCHEDULE"), ///< Time schedule object.
		RESOURCES_TYPE_IDX_ALARMGROUP (6,"RESOURCES_TYPE_IDX_ALARMGROUP"),	  ///< Alarm group object.
        RESOURCES_TYPE_IDX_IOCHANNEL (7,"RESOURCES_TYPE_IDX_IOCHANNEL"),	  ///< IO Channel object.
        RESOURCES_TYPE_IDX_SUMMARYROW (8,"RESOURCES_TYPE_IDX_SUMMARYROW"),  ///< Row in summary page.
        RESOURCES_TYPE_IDX_APPLICATION (9,"RESOURCES_TYPE_IDX_APPLICATION"),///< An application object.
        RESOURCES_TYPE_IDX_IOUNIT (10,"RESOURCES_TYPE_IDX_IOUNIT"),          ///< An IO Unit object.
        RESOURCES_TYPE_IDX_HEADER (100,"RESOURCES_TYPE_IDX_HEADER");          ///< Header object.
           
	    private final int itsResId;
	    private final String itsResType;

	    private RES_TYPE(int theScriptId, String theScriptType) {
	      itsResId = theScriptId;
	      itsResType = theScriptType;
	    }

	    /**
	     * Scans all constants and compares their stored names ignoring case, so
	     * "resources_type_idx_alarm" returns RESOURCES_TYPE_IDX_ALARM. A null or unmatched name
	     * returns null, so callers must check the result.
	     */
	    public static RES_TYPE fromString(String theScriptType) {
	      if (theScriptType != null) {
		      for (RES_TYPE type : RES_TYPE.values()) {
		        if (theScriptType.equalsIgnoreCase(type.itsResType)) {
		          return type;
		        }
		      }
	      }
	      return null;
	    }
	    
	    /**
	     * Example: RESOURCES_TYPE_IDX_ALARM returns 3.
	     */
	    public int getInt() {
	    	return this.itsResId;
	    }
	}
	

	/**
	 * Texts of the HTTP status codes that the parameter bank answers with, for the log.
	 */
	public static class StatusCodes {

		/**
		 * Only the listed codes have texts. Any other code, such as 418, returns "Unknown status
		 * code".
		 */
		public static String getMessage(int theCode) {
			switch (theCode) {
				case 200: return "OK";
				case 301: return "Moved Permanently";
				case 302: return "Found";
				case 307: return "Temporary Redirect";
				case 400: return "Bad Request";
				case 401: return "Unauthorized";
				case 403: return "Forbidden";
				case 404: return "Not Found";
				case 500: return "Internal Server Error";
				case 503: return "Service Unavailable";
				default: return "Unknown status code";
			}
		}
	}
}
