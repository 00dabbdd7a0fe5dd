/*
 * Holds one shared string constant whose value matches its own field name.
 */
package se.ixtetia.wmultra.value;

public class SyncConstants {

	public final static String JSON_PARSE_SYNC = "JSON_PARSE_SYNC";
}
