/*
 * Base class of a tagged binary format: write emits the subclass's type as a big-endian short
 * followed by its payload, and read reads that short and passes the rest of the stream to the
 * matching subclass decode. Each TYPE constant must be unique, fit in a short and appear in the
 * switch; any other type ends in an IOException.
 */
package messages;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import net.melvilin.Packet;

public abstract class Message2 {
	/**
	 * Neither read nor write sets this field.
	 */
	public Packet source;

	static public Message2 read(DataInputStream dis) throws IOException {
		short type = dis.readShort();
		switch (type) {
			case IntMessage.TYPE:
				return IntMessage.decode(dis);
			case StringMessage.TYPE:
				return StringMessage.decode(dis);
			case NestedMessage.TYPE:
				return NestedMessage.decode(dis);
			case NestedListMessage.TYPE:
				return NestedListMessage.decode(dis);
			case EmptyMessage.TYPE:
				return EmptyMessage.decode(dis);
			case WrappedMessage.TYPE:
				return WrappedMessage.decode(dis);
			case IntLongMessage.TYPE:
				return IntLongMessage.decode(dis);
			case IntPairMessage.TYPE:
				return IntPairMessage.decode(dis);
			case ByteAndLongMessage.TYPE:
				return ByteAndLongMessage.decode(dis);
			case EndOfStreamMessage.TYPE:
				return EndOfStreamMessage.decode(dis);
		}
		throw new IOException("unhandled message type: " + type);
	}

	public void write(DataOutputStream dos) throws IOException {
		// Types must fit in a short, because writeShort keeps only the low 16 bits of the int that
		// getType returns.
		dos.writeShort(getType());
		writePayload(dos);
	}

	public abstract int getType();

	abstract protected void writePayload(DataOutputStream dos) throws IOException;
}
