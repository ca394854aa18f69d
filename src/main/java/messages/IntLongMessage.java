/*
 * Message type 6 carries two ints and a long, which make a 16-byte payload; decode has to read
 * them in exactly the order writePayload writes them, or every field lands in the wrong place.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntLongMessage extends Message2 {
	final static int TYPE = 6;
	public int intA;
	public int intB;
	public long longA;

	public IntLongMessage(int intA, int intB, long longA) {
		this.intA = intA;
		this.intB = intB;
		this.longA = longA;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public IntLongMessage decode(DataInputStream dis) throws IOException {
		int intA = dis.readInt();
		int intB = dis.readInt();
		long longA = dis.readLong();
		return new IntLongMessage(intA, intB, longA);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		dos.writeInt(intA);
		dos.writeInt(intB);
		dos.writeLong(longA);
	}
}
