/*
 * Message type 5 carries a list of PackedRecord values: the payload is the element count as an
 * int, followed by each record in list order, written by writeTo and read back by readFrom.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import app.dispatch3.PackedRecord;

public class NestedListMessage extends Message2 {
	final static int TYPE = 5;
	public ArrayList<PackedRecord> nestedList;

	public NestedListMessage(ArrayList<PackedRecord> nestedList) {
		this.nestedList = nestedList;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public NestedListMessage decode(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		// writePayload can never produce a negative count, so one is rejected as corrupt input; a
		// count of zero gives an empty list.
		if (length < 0) {
			throw new IOException("invalid list length: " + length);
		}
		ArrayList<PackedRecord> nestedList = new ArrayList<PackedRecord>();
		for (int i = 0; i < length; i++) {
			PackedRecord nested = new PackedRecord();
			nested.readFrom(dis);
			nestedList.add(nested);
		}
		return new NestedListMessage(nestedList);
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		dos.writeInt(nestedList.size());
		for (PackedRecord nested : nestedList) {
			nested.writeTo(dos);
		}
	}
}
