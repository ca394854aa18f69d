/*
 * Holds one GATT link to a BLE device and exposes it as a blocking byte transport. open starts
 * connectGatt and waits on a latch until the GATT callback has found a notifying and a writable
 * characteristic and enabled notifications, or until the link drops or the timeout passes.
 * Incoming notifications go byte by byte to the current handler. transmit writes one chunk at a
 * time and blocks on a semaphore that the write callback releases. Every drop clears the link
 * state, closes the gatt and wakes any waiter; if the link had been ready, it also tells
 * registered callbacks that it closed.
 */
package app.ble.connection

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.os.Build
import app.device.protocol.ByteListener
import app.device.protocol.ResultCallback
import app.device.protocol.ResultCode
import spec.ChannelSpec
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * The printer's BLE link over GATT. After connecting it looks for a characteristic that notifies
 * (the printer's output) and one that takes writes (its input), switches notifications on, and
 * is then ready. Writes go out in chunks of at most [CHUNK_SIZE] bytes, each acknowledged before
 * the next.
 */
@SuppressLint("MissingPermission")
@Suppress("DEPRECATION")
class BleConnectionImpl(
    private val context: Context,
    private val device: BluetoothDevice
) : BleConnection {

    private val channel = ChannelSpec(this)
    private val callbacks = CopyOnWriteArrayList<ResultCallback>()
    private val stateActions = CopyOnWriteArrayList<() -> Unit>()

    @Volatile private var handler: ByteListener? = null
    @Volatile private var gatt: BluetoothGatt? = null
    @Volatile private var input: BluetoothGattCharacteristic? = null
    @Volatile private var connected = false
    @Volatile private var ready = false
    /**
     * A latch cannot be reset, so a new one is made for each fresh connect. Both readiness and a
     * drop count it down, so open does not wait out the full timeout after a failure.
     */
    @Volatile private var readyLatch = CountDownLatch(1)
    /**
     * Released once per write callback. transmit drains it before each chunk, so a permit left
     * over from an earlier chunk is not taken as this chunk's acknowledgement.
     */
    private val writeDone = Semaphore(0)
    @Volatile private var writeOk = false

    private val gattCallback = object : BluetoothGattCallback() {
        // A connected link is not yet ready, because services must be discovered first. If
        // discovery cannot be started, the link is dropped at once.
        override fun onConnectionStateChange(g: BluetoothGatt, status: Int, newState: Int) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                connected = true
                stateChanged()
                if (!g.discoverServices()) {
                    drop(g)
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                drop(g)
            }
        }

        override fun onServicesDiscovered(g: BluetoothGatt, status: Int) {
            // Takes the first matching characteristics across all services, in discovery order.
            // With two notifying characteristics, the earlier one is used.
            val characteristics = g.services.flatMap { it.characteristics }
            val output = characteristics.firstOrNull {
                it.properties and BluetoothGattCharacteristic.PROPERTY_NOTIFY != 0
            }
            input = characteristics.firstOrNull {
                it.properties and (BluetoothGattCharacteristic.PROPERTY_WRITE or
                        BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0
            }
            // This only disconnects. The drop follows with the disconnected state change, which
            // also releases a waiting open.
            if (status != BluetoothGatt.GATT_SUCCESS || output == null || input == null) {
                g.disconnect()
                return
            }
            g.setCharacteristicNotification(output, true)
            val config = output.getDescriptor(CLIENT_CONFIG)
            // Without the configuration descriptor there is nothing to write, so the link counts
            // as ready with only the local notification setting.
            if (config == null) {
                becomeReady()
                return
            }
            config.value = BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
            if (!g.writeDescriptor(config)) {
                g.disconnect()
            }
        }

        // Only a successful descriptor write makes the link ready; any other status disconnects.
        override fun onDescriptorWrite(g: BluetoothGatt, descriptor: BluetoothGattDescriptor, status: Int) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                becomeReady()
            } else {
                g.disconnect()
            }
        }

        override fun onCharacteristicWrite(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, status: Int) {
            // writeOk is set before the permit is released, so the waiting transmit reads this
            // chunk's status.
            writeOk = status == BluetoothGatt.GATT_SUCCESS
            writeDone.release()
        }

        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray) {
            deliver(value)
        }

        // From Android 13 on, the other form carries the value, so this one delivers only on older
        // versions and bytes are not handed over twice.
        override fun onCharacteristicChanged(g: BluetoothGatt, characteristic: BluetoothGattCharacteristic) {
            // Before Android 13 only this form is called.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                deliver(characteristic.value ?: return)
            }
        }
    }

    override fun getChannel(): ChannelSpec = channel

    override fun open(): Boolean {
        synchronized(this) {
            // Returns at once when the link is ready. When a connect is already pending, it skips
            // connectGatt and just waits on the current latch.
            if (ready) return true
            if (gatt == null) {
                readyLatch = CountDownLatch(1)
                gatt = device.connectGatt(context, false, gattCallback, BluetoothDevice.TRANSPORT_LE)
                    ?: return false
            }
        }
        // The wait runs outside the lock so that drop, which takes the same lock, can run
        // meanwhile. ready is read afterwards, so a timeout or a drop gives false.
        readyLatch.await(OPEN_TIMEOUT_MS, TimeUnit.MILLISECONDS)
        return ready
    }

    override fun attach(callback: ResultCallback) {
        addCallback(callback)
    }

    override fun onStateChanged(action: () -> Unit) {
        stateActions.add(action)
    }

    override fun isConnected(): Boolean = connected

    override fun isReady(): Boolean = ready

    /** true connects (as [open]); false disconnects and frees the link. */
    override fun setEnabled(enabled: Boolean): Boolean {
        if (enabled) return open()
        gatt?.let { drop(it) }
        return true
    }

    override fun transmit(data: ByteArray): ResultCode {
        val g = gatt
        val characteristic = input
        // gatt and input are read once, so a drop during the call cannot turn them null mid-write.
        // A link that is not ready gives PROTOCOL_NOT_RUNNING.
        if (!ready || g == null || characteristic == null) return ResultCode.PROTOCOL_NOT_RUNNING
        // Allows one transmit at a time, since the shared characteristic value and permit would
        // otherwise mix chunks from two callers.
        synchronized(writeDone) {
            var offset = 0
            while (offset < data.size) {
                // For 45 bytes the chunks are 0-20, 20-40 and 40-45. An empty array sends nothing
                // and returns OK.
                val end = minOf(offset + CHUNK_SIZE, data.size)
                writeDone.drainPermits()
                characteristic.value = data.copyOfRange(offset, end)
                if (!g.writeCharacteristic(characteristic)) return ResultCode.DEVICE_ERROR
                // Each chunk waits up to WRITE_TIMEOUT_MS for its acknowledgement. A timeout or a
                // failed status ends the transmit, and chunks already sent stay sent.
                if (!writeDone.tryAcquire(WRITE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) return ResultCode.TIMEOUT
                if (!writeOk) return ResultCode.MESSAGE_FAILED
                offset = end
            }
        }
        return ResultCode.OK
    }

    override fun setHandler(listener: ByteListener?) {
        handler = listener
    }

    override fun addCallback(callback: ResultCallback?) {
        if (callback != null) callbacks.add(callback)
    }

    private fun becomeReady() {
        ready = true
        readyLatch.countDown()
        callbacks.forEach { it.onResult(this, true) }
    }

    private fun drop(g: BluetoothGatt) {
        // ready is read before it is cleared, so callbacks hear of a close only when the link had
        // been open.
        val wasReady = ready
        synchronized(this) {
            // The handle is cleared only when it is the current one, so a callback from an older
            // gatt leaves a newer handle in place.
            if (gatt === g) gatt = null
            ready = false
            connected = false
            input = null
        }
        g.close()
        // Releases a waiting open, which then sees ready as false.
        readyLatch.countDown()
        stateChanged()
        if (wasReady) callbacks.forEach { it.onResult(this, false) }
    }

    private fun stateChanged() {
        stateActions.forEach { it() }
    }

    private fun deliver(value: ByteArray) {
        // With no handler set, incoming bytes are dropped.
        val h = handler ?: return
        value.forEach { h.onByte(it) }
    }

    companion object {
        /** Client characteristic configuration descriptor, which switches notifications on. */
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
        /** The payload of one write at the default ATT MTU. */
        private const val CHUNK_SIZE = 20
        private const val OPEN_TIMEOUT_MS = 15_000L
        private const val WRITE_TIMEOUT_MS = 2_000L
    }
}
