package app.protocol2;

/**
 * A string value used by the protocol in commands and responses.
 */

public interface Token
{
	String getValue();

	final class TokenParser
	{
		/**
		 * Attempts to parse a {@code value} into a token assignable to an enum
		 * with a {@code Token} locator.
		 *
		 * @param tokenLocator Enum that extends {@code Token} to search in
		 * @param value Value to search for
		 * @return {@code null} if no match was found, else an instance of {@code tokenLocator}
		 * @throws IllegalArgumentException if {@code tokenLocator}
		 * is not an enum or does not implement {@code Token}
		 */
		public static <K extends Token> K parse(Class<K> tokenLocator,
			String value)
		{
			// Enum constants are required because getEnumConstants gives null for other types.
			if (!tokenLocator.isEnum())
			{
				throw new IllegalArgumentException("Given type must be an enum");
			}
			if (!Token.class.isAssignableFrom(tokenLocator))
			{
				throw new IllegalArgumentException("Enum must implement Token to be parsed");
			}

			// This is a linear search where the first constant whose value matches exactly, case
			// included, is returned. A null value matches nothing.
			for (K token : tokenLocator.getEnumConstants())
			{
				if (token.getValue().equals(value))
				{
					return token;
				}
			}

			return null;
		}
	}
}
