/*
 * Registers and unregisters for Bluetooth system broadcasts against a Context and sends them to a
 * BluetoothCallbacks; the factory returns a new BluetoothBroadcastsReceiverImpl on each call.
 */
package bluetooth

import android.content.Context
import com.torlatro.sdk.feature.cardreader.bluetooth.BluetoothBroadcastsReceiverImpl

interface BluetoothReceiver {
    fun register(context: Context, callbacks: BluetoothCallbacks)
    fun unregister(context: Context)

    companion object BluetoothReceiverFactory {
        fun createReceiver(): BluetoothReceiver
        {
            return BluetoothBroadcastsReceiverImpl()
        }
    }
}
