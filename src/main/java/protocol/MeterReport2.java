package protocol;

/**
 * One report frame received from the meter: its type byte and data.
 */
public class MeterReport2 {
    private final byte type;
    private final byte[] data;

    public MeterReport2(byte type, byte[] data) {
        this.type = type;
        this.data = data;
    }

    public byte getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }
}
