package app.protocol2;

import java.math.BigInteger;

/**
 * Protocol value types. getValue is the constant name, so renaming a constant changes the wire
 * text.
 */
public enum DataType implements Token
{
	// Unsigned integral types
	u08(Byte.class, false),
	u16(Short.class, false),
	u32(Integer.class, false),
	u64(Long.class, false),

	// Signed integral types
	i08(Byte.class, true),
	i16(Short.class, true),
	i32(Integer.class, true),
	i64(Long.class, true),

	// Other types
	str(String.class, false),
	boo(Boolean.class, false),
	raw(byte[].class, false),

	/**
	 * {@code mny} is a non-functional special type; values of it
	 * cannot be decoded.
	 */
	mny(void.class, false),
	/**
	 * See {@link DataType#mny} for details
	 */
	array(void.class, false);


	private final Class<?> javaClass;
	private final boolean signed;

	DataType(Class<?> typeClass, boolean signed)
	{
		this.javaClass = typeClass;
		this.signed = signed;
	}

	@Override
	public final String getValue()
	{
		return name();
	}

	/**
	 * Decode a string-encoded value of this type.
	 *
	 * @throws IllegalArgumentException if {@code this == mny} or
	 * {@code this == array}.
	 */
	public final Object decode(String value)
	{
		if (this == mny || this == array)
		{
			throw new IllegalArgumentException("Cannot decode data to unusable type");
		}

		if (this == str)
		{
			// A str value must come back from split as a single piece. More pieces are rejected.
			String[] ret = util.Syntax.split(value);
			if (ret.length > 1)
			{
				throw new IllegalArgumentException(String.format(
					"Token validation failed for: %s",
					value));
			}

			return ret[0];
		}

		if (this == raw)
		{
			return og.BinaryCodec.decode(value);
		}

		if (this == boo)
		{
			// Anything other than "true", in any case, decodes as false.
			return Boolean.parseBoolean(value);
		}

		// Numbers are narrowed by keeping the low bits. For example, u08 "200" gives byte -56 and
		// "300" gives 44. Unsigned values above the signed maximum come back negative. Non-numeric
		// input throws NumberFormatException.
		BigInteger num = new BigInteger(value);
		switch (this)
		{
		case i08:
		case u08:
			return num.byteValue();
		case i16:
		case u16:
			return num.shortValue();
		case i32:
		case u32:
			return num.intValue();
		case i64:
		case u64:
			return num.longValue();
		default:
			return null;
		}
	}

	public final Class<?> getJavaClass()
	{
		return javaClass;
	}

	public final boolean isValueType()
	{
		// False only for mny and array.
		return getJavaClass() != void.class;
	}
}
