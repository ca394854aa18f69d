/*
 * Message type 1 wraps a single int, written big-endian as four payload bytes after the type short
 * and read back by decode.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class IntMessage extends messages.Message2 {
	final static int TYPE = 1;
	/**
	 * This field is package-private, so only classes in messages can read it directly.
	 */
	int value;

	public IntMessage(int value) {
		this.value = value;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public IntMessage decode(DataInputStream dis) throws IOException {
		int value = dis.readInt();
		return new IntMessage(value);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		dos.writeInt(value);
	}
}
