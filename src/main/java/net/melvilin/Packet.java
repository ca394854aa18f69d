/*
 * Holds one framed unit on the wire: a PacketHeader followed by exactly header.length payload
 * bytes. read parses a frame from a stream, while toBytes and writeTo emit the same layout, so a
 * written packet reads back identically. The address field is never set by this code.
 */
package net.melvilin;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

import lombok.SneakyThrows;

public class Packet {
    public InetAddress address;
    public PacketHeader header;
    public byte[] payload;

    public Packet(PacketHeader header, byte[] payload) {
        this.header = header;
        this.payload = payload;
    }

    @SneakyThrows
    public static Packet read(DataInputStream in) {
        PacketHeader header = PacketHeader.read(in);
        int length = header.length;
        // The length is checked before allocation, so a corrupt header cannot request a negative
        // array or one of 4 MiB or more.
        if (length < 0) throw new IOException("invalid payload length");
        if (length >= 4 * 1024 * 1024) throw new IOException("payload too big");

        byte[] payload = new byte[length];
        // readFully blocks until the whole payload arrives and throws EOFException if the stream
        // ends first.
        in.readFully(payload);

        return new Packet(header, payload);
    }

    public byte[] toBytes() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        writeTo(dos);
        dos.flush();
        byte[] ret = out.toByteArray();
        dos.close();
        out.close();
        return ret;
    }

    public void writeTo(DataOutputStream out) throws IOException {
        header.write(out);
        // The header's length is written as stored and is not checked against payload.length.
        out.write(payload, 0, payload.length);
    }
}
