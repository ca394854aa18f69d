package standin.reader;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * Stand-in for a Bluetooth LE card reader (the SDK's V2/V3 reader models) near the phone, which
 * cannot be had here. It plays the reader's radio side as far as the app's own code reads it: its
 * advertisement (the reader's GATT service UUID, its name, and the status byte the app's
 * ReaderStatus parses from the manufacturer data: power bits 5-6, colour bits 0-4). Tests hand the
 * advertisement to the scans the app runs on Robolectric's BLE scanner shadow. It does not yet play
 * the reader's GATT side (the power, key and data characteristics the app's reader transport opens
 * once it connects), so a pairing goes as far as the GATT connection.
 */
public final class CardReaderStandIn {
    /** Manufacturer data key the app reads the reader's status byte from. */
    public static final int STATUS_KEY = 89;

    private final String address;
    private final String name;
    private final UUID service;
    private volatile boolean poweredOn = true;
    private volatile int color;

    public CardReaderStandIn(String address, String name, UUID service) {
        this.address = address;
        this.name = name;
        this.service = service;
    }

    public String address() {
        return address;
    }

    public String name() {
        return name;
    }

    public CardReaderStandIn poweredOn(boolean on) {
        poweredOn = on;
        return this;
    }

    /** 0 white, 1 black, 2 ocean (the app's colour codes). */
    public CardReaderStandIn color(int code) {
        color = code;
        return this;
    }

    /** The advertising data: AD structures for flags, the complete 128-bit service UUID, the name and the status. */
    public byte[] advertisement() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        structure(out, 0x01, new byte[]{0x06});
        ByteBuffer uuid = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
        uuid.putLong(service.getLeastSignificantBits()).putLong(service.getMostSignificantBits());
        structure(out, 0x07, uuid.array());
        structure(out, 0x09, name.getBytes(java.nio.charset.StandardCharsets.US_ASCII));
        int status = ((poweredOn ? 1 : 0) << 5) | (color & 0x1f);
        structure(out, 0xff, new byte[]{(byte) STATUS_KEY, (byte) (STATUS_KEY >> 8), (byte) status});
        return out.toByteArray();
    }

    private static void structure(ByteArrayOutputStream out, int type, byte[] data) {
        out.write(data.length + 1);
        out.write(type);
        out.write(data, 0, data.length);
    }
}
