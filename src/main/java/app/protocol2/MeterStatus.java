/*
 * Meter states as tokens with one-character symbols; fromCode maps a received status byte back to
 * its constant.
 */
package app.protocol2;

public enum MeterStatus implements Token
{
	OUT_OF_SERVICE("O", (byte) 'O'),
	FREE("F", (byte) 'F'),
	HIRED("H", (byte) 'H'),
	STOPPED("S", (byte) 'S'),
	ASLEEP("?", (byte) 'Z');

	private final String symbol;
	private final byte byteCode;

	MeterStatus(String symbol, byte byteCode)
	{
		this.symbol = symbol;
		this.byteCode = byteCode;
	}

	public static MeterStatus fromCode(byte code)
	{
		switch (code)
		{
		// ASLEEP is matched by byte 'Z' although its token value is "?"; any other unknown byte
		// gives null.
		case 'Z':
			return ASLEEP;
		case 'O':
			return OUT_OF_SERVICE;
		case 'F':
			return FREE;
		case 'H':
			return HIRED;
		case 'S':
			return STOPPED;
		default:
			return null;
		}
	}

	@Override
	public final String getValue()
	{
		return symbol;
	}
}
