/*
 * Builds packets with PacketBuilder, parses the built bytes back with Packet.Factory.create, and
 * checks the header fields and the validity check. A further test checks a
 * DecryptedResponseContainer that starts at an offset inside a larger buffer.
 */
package device.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.security.MessageDigest;
import org.junit.Test;

public class PacketBuilderTest {

    @Test
    public void builtPacketParsesBackWithValidChecksum() {
        byte[] bytes = new PacketBuilder((short) 5, 0x0801).setPayload(new byte[]{1, 2, 3}, 0, 3).build().getPayload();

        Packet packet = Packet.Factory.create(bytes, 0, bytes.length);
        assertEquals(5, packet.getSequence());
        assertEquals(0x0801, packet.getCommand());
        assertTrue(packet.isValid());
        assertFalse(packet.isNotification());
        // Three payload bytes give a size of 10, and they sit at indexes 6 to 8 of the built
        // bytes.
        assertEquals(10, packet.getSize());
        assertArrayEquals(new byte[]{1, 2, 3}, new byte[]{bytes[6], bytes[7], bytes[8]});
    }

    @Test
    public void corruptedByteFailsTheChecksum() {
        byte[] bytes = new PacketBuilder((short) 5, 0x0801).setPayload(new byte[]{1, 2, 3}, 0, 3).build().getPayload();
        // Flipping one bit of the middle payload byte must make isValid() false.
        bytes[7] ^= 0x10;

        assertFalse(Packet.Factory.create(bytes, 0, bytes.length).isValid());
    }

    @Test
    public void sequenceZeroIsANotification() {
        byte[] bytes = new PacketBuilder((short) 0, 0x0402).build().getPayload();

        Packet packet = Packet.Factory.create(bytes, 0, bytes.length);
        assertTrue(packet.isNotification());
        assertTrue(packet.isValid());
    }

    @Test
    public void decryptedContainerAtAnOffsetChecksItsOwnDigest() throws Exception {
        // The container is 14 + 3 + 33 = 50 bytes starting at index 4, so the four leading zero
        // bytes are not part of it, and the check must respect the offset.
        int offset = 4, size = 14 + 3 + 33;
        byte[] buffer = new byte[offset + size];
        buffer[offset] = 0x11;
        buffer[offset + 13] = 3;
        MessageDigest sha = MessageDigest.getInstance("SHA-256");
        sha.update(buffer, offset, size - 33);
        // MessageDigest.digest(buf, off, len) writes the SHA-256 of the first 17 container bytes
        // into 32 of its last 33 bytes, starting at offset + 17.
        sha.digest(buffer, offset + size - 33, 32);

        assertTrue(new DecryptedResponseContainer(buffer, offset, size).isValid());
    }
}
