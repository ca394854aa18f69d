/*
 * This message has no payload and its type is Short.MAX_VALUE (32767), so decode reads nothing
 * past the type short that Message2.read consumed.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EndOfStreamMessage extends Message2 {
	final static short TYPE = Short.MAX_VALUE;

	@Override
	public int getType() {
		return TYPE;
	}

	static public EndOfStreamMessage decode(DataInputStream dis) {
		return new EndOfStreamMessage();
	}

	@Override
	protected void writePayload(DataOutputStream dos) { }
}
