/*
 * Message type 4 carries a single PackedRecord as its whole payload; decode fills a new record
 * with readFrom and writePayload hands off to writeTo, so those two must stay symmetric.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.dispatch3.PackedRecord;

public class NestedMessage extends Message2 {
	final static int TYPE = 4;
	public PackedRecord nested;

	public NestedMessage(PackedRecord nested) {
		this.nested = nested;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public NestedMessage decode(DataInputStream dis) throws IOException {
		PackedRecord nested = new PackedRecord();
		nested.readFrom(dis);
		return new NestedMessage(nested);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		nested.writeTo(dos);
	}
}
