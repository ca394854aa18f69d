/*
 * Message type 9 carries two ints in an eight-byte payload; decode reads intA and then intB to
 * match writePayload, so changing either order would swap the fields on the receiving side.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntPairMessage extends Message2 {
	final static int TYPE = 9;
	public int intA;
	public int intB;

	public IntPairMessage(int intA, int intB) {
		this.intA = intA;
		this.intB = intB;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public IntPairMessage decode(DataInputStream dis) throws IOException {
		int intA = dis.readInt();
		int intB = dis.readInt();
		return new IntPairMessage(intA, intB);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		dos.writeInt(intA);
		dos.writeInt(intB);
	}
}
