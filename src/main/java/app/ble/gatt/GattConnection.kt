/*
 * Declares what callers can do with a GATT connection and provides a companion that is called like
 * a function to open one. The companion starts a named worker thread, builds a GattClientImpl
 * driven by that thread's handler, and connects the device with callbacks routed through the same
 * handler. If the platform returns no connection, the worker looper quits and an IOException is
 * thrown.
 */
package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.content.Context
import bluetooth.ConnectionLocker
import bluetooth.DeviceService
import java.io.IOException
import ui.ThreadFactories
import android.os.Handler

interface GattConnection {

    @get:Throws(IOException::class, InterruptedException::class)
    val services: List<DeviceService>

    fun setOnClosed(onClosed: (() -> Unit)?)

    fun isValid(): Boolean

    fun shutdown()

    fun acquire()

    fun close()

    fun readCharacteristic(characteristic: BluetoothGattCharacteristic)

    fun writeCharacteristic(characteristic: BluetoothGattCharacteristic, data: ByteArray, writeType: Int)

    fun setNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean)

    fun release()

    companion object : (String, Context, BluetoothDevice, ConnectionLocker, Boolean) -> GattConnection {

        override fun invoke(
            tag: String,
            context: Context,
            device: BluetoothDevice,
            connectionLock: ConnectionLocker,
            requestBigMtu: Boolean,
        ): GattConnection {
            // The thread must be started before its looper is read.
            val thread = ThreadFactories.newThread("$tag-gatt-worker")
            thread.start()
            val looper = thread.looper
            val handler = Handler(looper)

            // The client's logger is tagged with the device address, while the thread name uses
            // tag.
            val client = GattClientImpl(
                tag = device.address,
                executor = HandlerTaskScheduler(handler),
                connectionLock = connectionLock,
                factory = ServiceFactoryImpl(),
                requestBigMtu = requestBigMtu,
            )

            // autoConnect is false, and callbacks reach the client through a GattCallbackAdapter
            // on the worker handler.
            val bluetoothGatt: BluetoothGatt? = device.connectGatt(context, false, GattCallbackAdapter(handler, client))
            if (bluetoothGatt == null) {
                looper.quit()
                throw IOException("Can't open GATT connection")
            }
            return client
        }
    }
}
