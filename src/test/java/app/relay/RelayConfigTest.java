package app.relay;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.UUID;

import org.junit.Test;

public class RelayConfigTest {

    /** Hex command data is two digits a byte, a trailing odd digit dropped; short UUIDs expand onto the Bluetooth base. */
    @Test
    public void hexCommandAndShortUuidsAreExpanded() throws Exception {
        RelayConfig config = new ObjectMapper().readValue("{\"command_data\":\"A0ff1\",\"is_hex_encoded\":true,"
                + "\"serial\":{\"classic\":\"00001101-0000-1000-8000-00805f9b34fb\",\"serial\":\"ffe0\",\"tx\":\"0000ffe1\",\"rx\":\"bad\"}}",
                RelayConfig.class);

        assertArrayEquals(new byte[] {(byte) 0xA0, (byte) 0xFF}, config.getCommandData());
        assertEquals(UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), config.getSerial().getSerial());
        assertEquals(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"), config.getSerial().getTx());
        // an rx that does not parse is left out
        assertNull(config.getSerial().getRx());
    }

    /** A non-hex digit in hex command data is refused. */
    @Test(expected = IllegalArgumentException.class)
    public void nonHexCommandIsRefused() {
        new RelayConfig("zz", true, 0L, RelayConfig.DEFAULT.getSerial());
    }
}
