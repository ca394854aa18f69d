/*
 * Converts between byte arrays and hexadecimal strings. toHex writes two lowercase digits per byte
 * from per-byte lookup tables, and fromHex reads pairs of digits in either case through a decode
 * table indexed by character.
 */
package util.codec;

public class Hex
{
	
	public static String toHex(byte[] bytes){
		return HexCodec.encodeHex( bytes, false );
	}
	
	public static byte[] fromHex(String hex){
		return HexCodec.decodeHex( hex );
	}


	public static class HexCodec
	{
	    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	    private static final char[] HIGH_NIBBLE_CHARS = new char[256];
	    private static final char[] LOW_NIBBLE_CHARS = new char[256];
	    
	    static {
			// Maps each byte value 0 to 255 straight to its two digit characters, so encoding
			// needs one lookup per digit.
			for(int i=0; i<256; ++i) {
				HIGH_NIBBLE_CHARS[i] = HEX_CHARS[(i >> 4) & 0xF];
	            LOW_NIBBLE_CHARS[i] = HEX_CHARS[i & 0xF];
			}
		}
	
	    // indexed by character up to 'f'; -1 marks an invalid digit
	    private static final byte[] DECODE_TABLE = new byte['g'];

	    static {
		    int i;
		    // prime the decode table
		    for (i = 0; i < DECODE_TABLE.length; i++) {
		      DECODE_TABLE[i] = (byte)-1;
		    }
		    for (i = '0'; i < ('0' + 10); i++) {
		      DECODE_TABLE[i] = (byte)(i - '0');
		    }
		    // Upper and lower case letters map to the same values 10 to 15; every other index
		    // keeps -1.
		    for (i = 'A'; i < ('A' + 6); i++) {
		      DECODE_TABLE[i] = (byte)(10 + (i - 'A'));
		    }
		    for (i = 'a'; i < ('a' + 6); i++) {
		      DECODE_TABLE[i] = (byte)(10 + (i - 'a'));
		    }
	    }
	
	    public static byte[] decodeHex(String s)
	    {
		    int len = s.length();
		    // Odd lengths are rejected before any output is allocated; an empty string yields an
		    // empty array.
		    if((len&0x1)!=0) {
		        throw new IllegalArgumentException("Odd number of characters.");
		    }
		    
		    byte[]out = new byte[len>>1];
		
		    // two characters form the hex value.
		    for (int i = 0, j = 0; j < len; i++) {
		        char c0 = s.charAt(j++);
		        // Characters above 'f' (0x66) lie past the table, so they are treated as invalid
		        // without indexing it.
		        byte b0=(c0<=0x66?DECODE_TABLE[c0]:-1);
		        if(b0==-1) {
		            throw new IllegalArgumentException("Invalid hexadecimal digit: " + s);
		        }
		        char c1 = s.charAt(j++);
		        byte b1=(c1<=0x66?DECODE_TABLE[c1]:-1);
                if(b1==-1) {
		            throw new IllegalArgumentException("Invalid hexadecimal digit: " + s);
		        }                
		        // The first digit is the high nibble: "1F" gives 1 and 15, so the byte 0x1F.
		        out[i] = (byte)((b0<<4)|b1);
		    }
		
		    return out;
	    }


	    /**
	     * With stopAtNull the output ends at the first zero byte, and w trims the unused part of
	     * chars; toHex passes false so every byte is written, so {0x0A, 0x00} gives "0a00".
	     */
	    private static String encodeHex(byte[]bytes,boolean stopAtNull)
	    {
		    char[] chars = new char[2 * bytes.length];
		    int w=0;
		    int value;
		    for (int i = 0; i < bytes.length ; i++) {
		    	value=(0xFF&bytes[i]);
		    	if(value==0 && stopAtNull) break;
		        chars[w++] = HIGH_NIBBLE_CHARS[value];
		        chars[w++] = LOW_NIBBLE_CHARS[value];
		    }
		    
		    return new String(chars, 0, w);
	    }
	}
}
