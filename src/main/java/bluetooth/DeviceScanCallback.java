package bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Answer of a meter device pick: the device chosen, or none.
 */
public interface DeviceScanCallback {
    void onDeviceSelected(BluetoothDevice device);

    void onCancelled();
}
