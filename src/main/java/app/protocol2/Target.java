package app.protocol2;

import android.util.Pair;

public enum Target implements Token
{
	M, FLASHEXT, FLASHINT, FRAM, SCREEN, TEST, LOGSINTER, LOGSDAILY, C, HRNG, PRN;

	/**
	 * Parses a {@link Target} and an argument that may be
	 * provided.
	 *
	 * @param argument Argument to parse a {@link Target} and possible argument
	 * @return Target and argument in a {@link Pair}, else {@code null}
	 * @throws NullPointerException If {@code argument} is {@code null}
	 * @see app.protocol2.Target#formatArgument(String)
	 */
	public static Pair<Target, String> parse(String argument)
	{
		// The split is on the first colon only, so "FRAM:a:b" gives (FRAM, "a:b"). Input without a
		// colon gives null.
		String[] parts = argument.split(":", 2);
		if (parts.length != 2)
		{
			return null;
		}

		try
		{
			// valueOf is case-sensitive, so "fram:x" gives null.
			return new Pair<Target, String>(valueOf(parts[0]), parts[1]);
		}
		catch (IllegalArgumentException e)
		{
			return null;
		}
	}

	@Override
	public String getValue()
	{
		return name();
	}

	/**
	 * <p>Formats the {@link Target}
	 * and the {@code argument} in the following format: {@code <target>:<argument>}.
	 *
	 * @param argument Argument to format alongside the {@link Target}
	 * @return String containing the {@code name()} of the target, a {@code :} and the {@code argument}.
	 */
	public String formatArgument(String argument)
	{
		// This is the inverse of parse. The result always holds at least one colon.
		return String.format("%s:%s", this.name(), argument);
	}
}
