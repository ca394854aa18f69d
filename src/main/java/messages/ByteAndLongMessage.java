/*
 * Carries two bytes and two longs as message type 7; decode reads them in the same order that
 * writePayload writes them (byte, byte, long, long), which makes an 18-byte payload after the type
 * short.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ByteAndLongMessage extends Message2 {
	final static int TYPE = 7;
	public byte byteA;
	public byte byteB;
	public long longA;
	public long longB;

	public ByteAndLongMessage(int byteA, int byteB, long longA, long longB) {
		// The int arguments are cut down to their low 8 bits, so 300 is stored as 44 and 200 as
		// -56.
		this.byteA = (byte) byteA;
		this.byteB = (byte) byteB;
		this.longA = longA;
		this.longB = longB;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public ByteAndLongMessage decode(DataInputStream dis) throws IOException {
		byte byteA = dis.readByte();
		byte byteB = dis.readByte();
		long longA = dis.readLong();
		long longB = dis.readLong();
		return new ByteAndLongMessage(byteA, byteB, longA, longB);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		dos.writeByte(byteA);
		dos.writeByte(byteB);
		dos.writeLong(longA);
		dos.writeLong(longB);
	}
}
