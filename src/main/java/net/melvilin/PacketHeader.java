/*
 * Reads and writes the fixed 14-byte frame header: a 4-byte marker, 2-byte type, 4-byte payload
 * length and 4-byte reserved field, all big-endian.
 */
package net.melvilin;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketHeader {
    /** HEADER **/
    int type, length;
    int reserved = 0;

    // the third argument is not stored; reserved stays 0
    public PacketHeader(int type, int length, int reserved) {
        this.type = type;
        this.length = length;
    }

    public static PacketHeader read(DataInputStream in) throws IOException {
        // every header starts with this marker
        if (in.readInt() != 0x12345678) throw new IOException("control mismatch");
        // readShort sign-extends, so type values of 32768 to 65535 come back negative.
        int type = in.readShort();
        int length = in.readInt();
        int reserved = in.readInt();
        return new PacketHeader(type, length, reserved);
    }

    public void write(DataOutputStream out) throws IOException {
        out.writeInt(0x12345678);
        // writeShort keeps only the low 16 bits of type.
        out.writeShort(type);
        out.writeInt(length);
        out.writeInt(reserved);
    }

    /** END HEADER **/
}
