/*
 * Message type 3 carries a JsonObject2 as length-prefixed UTF-8 text: writePayload writes the byte
 * count of text.toString() and then the bytes, and decode reads that many bytes, turns them into a
 * string and parses it back into a JsonObject2.
 */
package messages;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;

import org.slf4j.LoggerFactory;

import json.JsonException;
import json.JsonObject2;

public class StringMessage extends messages.Message2 {
	final static int TYPE = 3;
	JsonObject2 text;

	public StringMessage(JsonObject2 text) {
		this.text = text;
	}

	@Override
	public int getType() {
		return TYPE;
	}

	static public StringMessage decode(DataInputStream dis) throws IOException {
		int length = dis.readInt();
		if (length < 0) {
			throw new IOException("invalid string length: " + length);
		}
		byte[] stringBytes = readBytes(dis, length);
		String text = new String(stringBytes, "UTF-8");
		try {
			return new StringMessage(new JsonObject2(text));
		} catch (JsonException e) {
			// A parse error is logged and rethrown as an IOException, so callers of read deal with
			// one exception type; only the message text is kept, not the cause.
			LoggerFactory.getLogger(StringMessage.class).error(null, e);
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * Reads exactly length bytes in chunks of at most 8192, because a single read may return fewer
	 * bytes than requested; the output starts at no more than 8192 bytes, so a large declared
	 * length does not allocate everything up front.
	 */
	private static byte[] readBytes(DataInputStream dis, int length) throws IOException {
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while (remaining > 0) {
			int n = dis.read(buffer, 0, Math.min(remaining, buffer.length));
			if (n < 0) {
				throw new EOFException();
			}
			out.write(buffer, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	@Override
	protected void writePayload(DataOutputStream dos) throws IOException {
		byte[] stringBytes = text.toString().getBytes("UTF-8");
		dos.writeInt(stringBytes.length);
		dos.write(stringBytes);
	}
}
