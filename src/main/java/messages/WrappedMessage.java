/*
 * Message type 8 carries two ints and a complete inner message; the inner message is written with
 * its own type short and read back through Message2.read, so one WrappedMessage can wrap another.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class WrappedMessage extends Message2 {
	final static int TYPE = 8;
	public int intA;
	public int intB;
	public Message2 wrapped;

	public WrappedMessage(int intA, int intB, Message2 wrapped) {
		this.intA = intA;
		this.intB = intB;
		this.wrapped = wrapped;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public WrappedMessage decode(DataInputStream dis) throws IOException {
		int intA = dis.readInt();
		int intB = dis.readInt();
		Message2 wrapped = Message2.read(dis);
		return new WrappedMessage(intA, intB, wrapped);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		dos.writeInt(intA);
		dos.writeInt(intB);
		wrapped.write(dos);
	}
}
