package se.ixtetia.wmultra.util;

/**
 * Math helpers.
 */
public enum IxtetiaMath {
	
	INSTANCE;

	/**
	 * Sign of a value.
	 * @param theValue - value to check
	 * @return - 1 if positive, -1 if negative, else 0
	 */
	public int sign( float theValue ) {
		return (theValue > 0) ? 1 : ((theValue < 0) ? -1 : 0);
	}
	
	/**
	 * Add the round amount and truncate to a multiple of ten.
	 * @return - Rounded number
	 */
	public int roundToTen(double theNumber, int theRoundAmount) {
		// The cast applies to the sum before the integer division. With round amount 5, 23.7 gives
		// 28 and then 20, while 25 gives 30. Negative sums truncate toward zero.
		return ((int) (theNumber + theRoundAmount)/10)*10;
	}
	
}
