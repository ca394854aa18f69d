/*
 * Message type 2 has no payload: write emits only the type short, and decode reads nothing more.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class EmptyMessage extends Message2 {
	final static short TYPE = 2;

	@Override
	public int getType() {
		return TYPE;
	}

	static public EmptyMessage decode(DataInputStream dis) {
		return new EmptyMessage();
	}

	@Override
	protected void writePayload(DataOutputStream dos) { }
}
