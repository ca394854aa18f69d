/*
 * Computes a byte checksum where each byte is added and the sum is XORed with its 1-based
 * position. computeLrc does this over an array slice; update and updateAll keep a running value
 * until reset.
 */
package ct2;

class Checksum
{
	private byte value, counter;
	
	public Checksum() 
		{ value = 0; counter = 0x01; }

	static public byte computeLrc( byte[] packet, int offset, int length )
	{
		byte result = 0;
		for( int i = 0; i < length; i++ )
		{
			result += packet[i + offset];
			result = (byte)(result^(i+1));
		}
		
		return result;
	}

	public byte getValue()
		{ return value; }
	
	public byte update( byte val )
	{
		value += val;
		value = (byte) (value^counter);
		counter++;
		return value;
	}

	public byte updateAll( byte[] val ) 
	{
		for( int i = 0; i < val.length; i++ )
		{
			value += val[i];
			value = (byte) (value^counter);
			counter++;
		}
		return value;
	}

	public void reset()
		{ value = 0; counter = 0x01; }
}
