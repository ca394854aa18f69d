package bluetooth.classic

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter

/**
 * Starts and stops classic Bluetooth discovery; start reports whether discovery began.
 */
interface ClassicLifecycle {
    fun start(): Boolean

    fun stop()
}

/**
 * Discovery on the default adapter. Without an adapter (Bluetooth unavailable) start gives false.
 */
@SuppressLint("MissingPermission")
class DefaultClassicLifecycle : ClassicLifecycle {
    override fun start(): Boolean = BluetoothAdapter.getDefaultAdapter()?.startDiscovery() ?: false

    override fun stop() {
        BluetoothAdapter.getDefaultAdapter()?.cancelDiscovery()
    }
}
