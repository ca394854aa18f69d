/*
 * Static bit-mask helpers: keep the upper 16 bits of an int, test for zero, test two masks for
 * overlap, or test against 0xC000.
 */
package app.dispatch3;

public class BitUtils
{
	public static int highWord(int mask)
	{
		return (mask & 0xffff0000);
	}

	public static boolean isZero(int mask)
	{
		return mask == 0;
	}

	public static boolean intersects(int mask1, int mask2)
	{
		return (mask1 & mask2) != 0;
	}

	public static boolean hasTopFlags(int flags)
	{
		return (flags & 0xC000) != 0;
	}

}
