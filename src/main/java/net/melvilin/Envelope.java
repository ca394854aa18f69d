/*
 * Builds a type-2 packet for a Message2 together with an MD5 digest taken over an optional plain
 * payload and the message's serialized form. seal must run before toPacket, because it stores the
 * body and computes the digest that toPacket writes; without it both fields are null and toPacket
 * fails.
 */
package net.melvilin;

import messages.Message2;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import app.dispatch3.Md5Hasher;
import lombok.SneakyThrows;

public class Envelope {
    public static byte VERSION = 0x01;

    public byte kind = VERSION;
    public int sequence;
    public byte[] plainPayload;
    public Message2 body;
    public byte[] encrypted;

    public Envelope(int seq, byte[] plainPayload) {
        sequence = seq;
        this.plainPayload = plainPayload;
    }

    /**
     * Writes plainPayload, if any, then the body into one buffer and returns Md5Hasher's hash of
     * those bytes rather than an encrypted copy.
     */
    private byte[] encrypt(byte[] plainPayload) throws IOException {
        int encryptedLength = 0;
        encryptedLength += plainPayload != null ? plainPayload.length : 0;
        // The 12 extra bytes only size the initial buffer; the stream grows as needed.
        encryptedLength += 12;

        ByteArrayOutputStream out = new ByteArrayOutputStream(encryptedLength);
        DataOutputStream dos = new DataOutputStream(out);
        if (plainPayload != null) dos.write(plainPayload);
        body.write(dos);
        dos.close();
        byte[] body = out.toByteArray();
        out.close();

        byte[] encrypted = Md5Hasher.instance.hash(body);

        return encrypted;
    }

    public void seal(Message2 body) throws IOException {
        this.body = body;
        encrypted = encrypt(plainPayload);
    }

    @SneakyThrows
    public Packet toPacket() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(out);
        try {
            // Payload layout: kind byte, sequence int, the body, a short digest length, and then
            // the digest bytes; plainPayload itself is not sent.
            dos.writeByte(kind);
            dos.writeInt(sequence);
            body.write(dos);
            dos.writeShort(encrypted.length);
            dos.write(encrypted);

            byte[] payload = out.toByteArray();
            PacketHeader header = new PacketHeader(2, payload.length, 0);
            return new Packet(header, payload);
        } catch (IOException ex) {
            throw ex;
        } finally {
            dos.close();
            out.close();
        }
    }
}
