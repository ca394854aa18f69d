package standin.meter;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in for a Gardaria taximeter on Bluetooth LE: it plays the meter's end of the GATT link the
 * app opens (app.ble.connection.BleConnectionImpl). The meter offers one service with a notifying
 * characteristic (its output) and a writable one (its input). It sits between the link and the
 * app's GATT callback: every chunk the app writes is gathered into the meter's packets (STX, hex
 * fields: source, destination, command, sub-command, packet number, body, checksum; ETX), and
 * each packet is recorded by its two-letter command. A command whose answer the app can read
 * from this meter's records is answered as a notification in the same framing: a printer status
 * query ("RP") with printer ready ("PR"). Answers whose record layout the app's message classes
 * do not give (general information "SG", the trip block "SB", ...) are not sent.
 */
public class GardariaMeterStandIn extends BluetoothGattCallback {
    public static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID OUTPUT = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID INPUT = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");

    private static final byte STX = 2;
    private static final byte ETX = 3;
    /** Device ids as the packets carry them: the meter is 1, the app 2. */
    private static final int METER = 1;
    private static final int APP = 2;

    private final BluetoothGatt gatt;
    private final BluetoothGattCallback app;
    private final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    private final BluetoothGattCharacteristic output = new BluetoothGattCharacteristic(OUTPUT,
            BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
    private final BluetoothGattCharacteristic input = new BluetoothGattCharacteristic(INPUT,
            BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
    private final ByteArrayOutputStream frame = new ByteArrayOutputStream();
    private final List<String> received = new CopyOnWriteArrayList<>();
    private final ExecutorService notifier = Executors.newSingleThreadExecutor();
    private boolean inFrame;

    /** gatt: the link the app opened; app: the callback the app opened it with. */
    public GardariaMeterStandIn(BluetoothGatt gatt, BluetoothGattCallback app) {
        this.gatt = gatt;
        this.app = app;
        service.addCharacteristic(output);
        service.addCharacteristic(input);
    }

    /** The meter's service, to be offered when the app discovers services. */
    public BluetoothGattService service() {
        return service;
    }

    /** The commands the app has sent, in order (e.g. "RG"). */
    public List<String> received() {
        return received;
    }

    public void stop() {
        notifier.shutdownNow();
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
        if (characteristic.getUuid().equals(INPUT) && characteristic.getValue() != null) {
            for (byte b : characteristic.getValue()) {
                onByte(b);
            }
        }
        app.onCharacteristicWrite(g, characteristic, status);
    }

    @Override
    public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
        app.onConnectionStateChange(g, status, newState);
    }

    @Override
    public void onServicesDiscovered(BluetoothGatt g, int status) {
        app.onServicesDiscovered(g, status);
    }

    @Override
    public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
        app.onDescriptorWrite(g, descriptor, status);
    }

    private void onByte(byte value) {
        if (value == STX) {
            frame.reset();
            inFrame = true;
        } else if (inFrame && value == ETX) {
            inFrame = false;
            packet(frame.toString(StandardCharsets.US_ASCII));
        } else if (inFrame) {
            frame.write(value);
        }
    }

    /** hex: the packet's fields in hex, from the source id to the checksum. */
    private void packet(String hex) {
        if (hex.length() < 16) return;
        String command = "" + (char) Integer.parseInt(hex.substring(8, 10), 16) + (char) Integer.parseInt(hex.substring(10, 12), 16);
        received.add(command);
        if (command.equals("RP")) {
            send("PR", new byte[0]);
        }
    }

    /** Sends one packet from the meter to the app as a notification of the output characteristic. */
    private void send(String command, byte[] body) {
        StringBuilder hex = new StringBuilder();
        hex.append(shortHex(METER)).append(shortHex(APP));
        hex.append(byteHex(command.charAt(0))).append(byteHex(command.charAt(1))).append(byteHex(0));
        for (byte b : body) {
            hex.append(byteHex(b));
        }
        byte[] soFar = (((char) STX) + hex.toString()).getBytes(StandardCharsets.US_ASCII);
        hex.append(byteHex(checksum(soFar)));
        byte[] packet = (((char) STX) + hex.toString() + ((char) ETX)).getBytes(StandardCharsets.US_ASCII);
        notifier.execute(() -> {
            output.setValue(packet);
            app.onCharacteristicChanged(gatt, output, packet);
        });
    }

    /** Each byte is added unsigned, then the sum is XORed with the byte's 1-based position. */
    private static int checksum(byte[] data) {
        int sum = 0;
        for (int i = 0; i < data.length; i++) {
            sum = (sum + (data[i] & 0xFF)) ^ (i + 1);
        }
        return sum;
    }

    /** Low byte first. */
    private static String shortHex(int value) {
        return byteHex(value) + byteHex(value >> 8);
    }

    private static String byteHex(int value) {
        return String.format("%02X", value & 0xFF);
    }
}
