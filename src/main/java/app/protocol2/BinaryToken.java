package app.protocol2;

import java.util.Arrays;

/**
 * A {@link Token} that holds binary data.
 * <p>
 * The value is encoded with {@link og.BinaryCodec}; it can be parsed with the
 * {@link app.protocol2.BinaryToken#decode(String) BinaryToken.decode()} method.
 */
public final class BinaryToken implements Token
{
	private final byte[] data;

	public BinaryToken(byte... data)
	{
		// The array is stored as given, without a copy.
		this.data = data;
	}

	/**
	 * Decodes a string into a token object.
	 *
	 * @param data Data to interpret as binary and create a token from
	 * @return {@code null} if {@code data} cannot be decoded,
	 * else {@code BinaryToken} with byte representation of {@code data}.
	 * @see og.BinaryCodec#decode(String)
	 */
	public static BinaryToken decode(String data)
	{
		byte[] raw = og.BinaryCodec.decode(data);
		// Returns null when the codec yields no bytes, rather than an empty token.
		if (raw == null)
		{
			return null;
		}

		return new BinaryToken(raw);
	}

	public byte[] getBytes()
	{
		// Returns a copy, so callers cannot change the stored bytes.
		return data.clone();
	}

	@Override
	public String getValue()
	{
		return og.BinaryCodec.encode(data);
	}

	@Override
	public boolean equals(Object o)
	{
		if (this == o)
		{
			return true;
		}

		if (o == null || getClass() != o.getClass())
		{
			return false;
		}

		BinaryToken that = (BinaryToken) o;
		// Equality and hashCode both compare the byte contents, not the array identity.
		return Arrays.equals(data, that.data);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(data);
	}
}
