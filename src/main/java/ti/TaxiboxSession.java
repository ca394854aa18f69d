package ti;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.cyridor.txconnect.service.TXConnectService;
import com.cyridor.txconnect.service.adapter.BluetoothAdapterConnector;

import java.util.UUID;

/**
 * The Bluetooth serial session with the taxibox: finds the box (paired or by discovery), connects
 * to it and reports each state change through the service.
 */
public class TaxiboxSession implements BluetoothAdapterConnector.DiscoveryListener,
        BluetoothAdapterConnector.ConnectCallback {

    public enum SessionState {DISCONNECTED, SEARCHING, CONNECTING, CONNECTED}

    /** The serial port profile the box speaks. */
    static final UUID SERIAL_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final TXConnectService service;
    private BluetoothAdapterConnector connector;
    private SessionState state = SessionState.DISCONNECTED;
    private String wantedName;
    private BluetoothSocket socket;

    public TaxiboxSession(TXConnectService service) {
        this.service = service;
    }

    public void setConnector(BluetoothAdapterConnector connector) {
        this.connector = connector;
        connector.addListener(this);
    }

    public SessionState getState() {
        return this.state;
    }

    /**
     * Starts connecting to the device. Returns false, leaving the session as it is, when there is
     * no device or no connector.
     */
    public boolean connectDevice(BluetoothDevice device) {
        if (device == null || this.connector == null) {
            return false;
        }
        setState(SessionState.CONNECTING);
        this.connector.connect(SERIAL_UUID, device, this);
        return true;
    }

    /**
     * Connects to the paired device with that name, or else scans and connects to the first found
     * device with that name.
     */
    public void connectByName(String name) throws BluetoothAdapterConnector.DiscoveryException {
        BluetoothDevice[] bonded = this.connector.getBondedDevices();
        if (bonded != null) {
            for (BluetoothDevice device : bonded) {
                if (name.equals(nameOf(device))) {
                    connectDevice(device);
                    return;
                }
            }
        }
        this.wantedName = name;
        setState(SessionState.SEARCHING);
        try {
            this.connector.startDiscovery();
        } catch (BluetoothAdapterConnector.DiscoveryException e) {
            this.wantedName = null;
            setState(SessionState.DISCONNECTED);
            throw e;
        }
    }

    private static String nameOf(BluetoothDevice device) {
        try {
            return device.getName();
        } catch (SecurityException e) {
            return null;
        }
    }

    private void setState(SessionState state) {
        this.state = state;
        this.service.broadcastStatus(state);
    }

    @Override
    public void onDeviceFound(BluetoothDevice device) {
        if (this.state == SessionState.SEARCHING && this.wantedName != null
                && this.wantedName.equals(nameOf(device))) {
            this.wantedName = null;
            connectDevice(device);
        }
    }

    @Override
    public void onDiscoveryChanged() {
        // A scan that finished without finding the box ends the search.
        if (this.state == SessionState.SEARCHING && !this.connector.isDiscovering()) {
            this.wantedName = null;
            setState(SessionState.DISCONNECTED);
        }
    }

    @Override
    public void onDevicesChanged() {
    }

    @Override
    public void onStateChanged() {
    }

    @Override
    public void onConnected(BluetoothDevice device, BluetoothSocket socket) {
        this.socket = socket;
        setState(SessionState.CONNECTED);
    }

    @Override
    public void onConnectFailed(BluetoothDevice device, Exception e) {
        this.socket = null;
        setState(SessionState.DISCONNECTED);
    }

}
