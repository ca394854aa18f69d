package app.protocol2;

/**
 * Represents a distance in meters in the protocol.
 */
public final class Distance implements Token
{
	private final int meters;

	/**
	 * Creates a new distance with given amount of meters.
	 */
	public Distance(int meters)
	{
		this.meters = meters;
	}

	/**
	 * Non-numeric or overflowing input throws NumberFormatException. Only parse rejects negative
	 * values, not the constructor.
	 */
	public static Distance parse(String str)
	{
		int distV = Integer.parseInt(str);
		if (distV < 0)
		{
			throw new NumberFormatException("Distance be non-negative");
		}

		return new Distance(distV);
	}

	public int getMeters()
	{
		return meters;
	}

	@Override
	public String getValue()
	{
		return Integer.toString(getMeters());
	}
}
