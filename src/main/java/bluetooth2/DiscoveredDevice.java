package bluetooth2;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * One device seen by classic discovery or a BLE scan: the device, its last RSSI, and the service
 * UUIDs and raw advertising records collected for it so far.
 */
class DiscoveredDevice {
    BluetoothDevice device;
    int rssi;
    final List<UUID> serviceUuids = new ArrayList<UUID>();
    final List<ScanRecord> scanRecords = new ArrayList<ScanRecord>();
}
