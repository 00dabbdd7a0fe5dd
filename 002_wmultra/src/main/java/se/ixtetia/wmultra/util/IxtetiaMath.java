/*
 * Rounds to a multiple of ten: 14.9 gives 10, and 15 gives 20.
 */
package se.ixtetia.wmultra.util;

public class IxtetiaMath
{
    
    public static int roundToTen(double theNumber) 
    {
        return (int)(theNumber + 5) / 10 * 10;
    }

}
