/*
 * Checks that a packet reaches the writer callback in slices no longer than the given size, in
 * order, and that an error stored on the channel makes the next write fail with an IOException.
 */
package bluetooth;

import static org.junit.Assert.assertEquals;

import app.queue2.ByteSource;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;

public class BlockingWriteChannelTest {

    @Test
    public void packetGoesOutInMtuSizedSlicesInOrder() throws Exception {
        List<String> slices = new ArrayList<>();
        // The callback gets each slice's bounds with end exclusive; returning true reports the
        // slice as written, so the next slice follows.
        BlockingWriteChannel channel = new BlockingWriteChannel((writer, packet, start, end) -> {
            slices.add(start + ".." + end);
            return true; // written at once, as the classic socket does
        });

        // 130 bytes at 64 a slice give two full slices, 0..64 and 64..128, then a last one of two
        // bytes, 128..130.
        channel.writeChunk(ByteSource.Companion.wrap(new byte[130], 0, 130), 64);

        assertEquals(List.of("0..64", "64..128", "128..130"), slices);
    }

    @Test(expected = java.io.IOException.class)
    public void storedErrorFailsTheNextWrite() throws Exception {
        BlockingWriteChannel channel = new BlockingWriteChannel((writer, packet, start, end) -> false);
        // The error is stored before any write, so the writeChunk below is expected to throw
        // IOException.
        channel.error(new IllegalStateException("link lost"));

        channel.writeChunk(ByteSource.Companion.wrap(new byte[4], 0, 4), 20);
    }
}
