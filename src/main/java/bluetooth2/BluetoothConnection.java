package bluetooth2;

import android.bluetooth.BluetoothDevice;

import java.util.UUID;

import spec.ChannelSpec;

/**
 * A classic Bluetooth serial (RFCOMM) channel to a device; the connection opens the socket
 * itself, so the spec carries no transport.
 */
public class BluetoothConnection extends ChannelSpec {

    public static final String TYPE = "bluetooth";
    /** The serial port profile service. */
    public static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice device;

    public BluetoothConnection(BluetoothDevice device) {
        super(TYPE, null);
        this.device = device;
    }

    public BluetoothDevice getDevice() {
        return device;
    }
}
