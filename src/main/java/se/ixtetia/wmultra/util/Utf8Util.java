package se.ixtetia.wmultra.util;

/**
 * <p>Utility Class for UTF-8 stuff</p>
 */
public class Utf8Util {

	/**
	 * @param array Char array to check for a leading byte order mark.
	 * @return true only if the array starts with the byte order mark
	 */
	public static boolean startsWithBom(char[] array) {

		if (array == null || array.length < 1 ) {
			return false;
		}

		// U+FEFF is the byte order mark as a decoded char. A null or empty array gives false.
		return array[0] == '\uFEFF';
	}
	

}
