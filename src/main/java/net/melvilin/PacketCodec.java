/*
 * Converts between Message2 objects and type-1 packets whose payload is the message's own
 * serialized form. unwrap parses a packet's payload and links the message back to its source
 * packet; wrap serializes a message and frames it with a matching header. IO errors escape
 * unchecked through SneakyThrows.
 */
package net.melvilin;

import messages.Message2;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import lombok.SneakyThrows;

/**
 * A higher-level packet is a Message.  A message's payload is contained
 * in the higher-level Packet's payload.
 */
public class PacketCodec {
    @SneakyThrows
    public static Message2 unwrap(Packet packet) {
        ByteArrayInputStream in = new ByteArrayInputStream(packet.payload);
        DataInputStream dis = new DataInputStream(in);
        Message2 msg = null;
        try {
            // The streams are closed even when read throws, and the exception still reaches the
            // caller.
            msg = Message2.read(dis);
        } finally {
            dis.close();
            in.close();
        }
        if (msg != null) {
            // Linking back to the packet lets receivers get at the frame, for example its header
            // or address.
            msg.source = packet;
        }
        return msg;
    }

    @SneakyThrows
    public static Packet wrap(Message2 message) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            message.write(dos);
            byte[] data = out.toByteArray();
            // Type 1 marks a plain wrapped message; Envelope.toPacket uses type 2.
            PacketHeader header = new PacketHeader(1, data.length, 0);
            return new Packet(header, data);
        } catch (IOException ex) {
            throw ex;
        } finally {
            dos.close();
            out.close();
        }
    }
}
