/*
 * Runs one BLE GATT connection and shares its services with callers. Reads, writes and
 * notification changes are queued on the executor. Each queued task returns true when no gatt is
 * held and false after it sends a request; that request's callback then calls onTaskFinished. The
 * connection flow runs from onConnectionStateChange to startServiceDiscovery, then to
 * onServicesDiscovered, which publishes the services and wakes waiters on servicesReady. A
 * disconnect, close() or shutdown() clears the state. A use count that drops to zero through
 * acquire/release calls shutdown().
 */
package app.ble.gatt

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothStatusCodes
import android.os.Build.VERSION.SDK_INT
import android.os.Build.VERSION_CODES.TIRAMISU
import app.logging3.Logger as Logger2
import app.queue2.toHex
import bluetooth.ChannelFactoryImpl
import bluetooth.ConnectionLocker
import bluetooth.DeviceService
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import kotlin.math.max

/**
 * tag only selects the logger. requestBigMtu decides whether discovery first asks for a 512-byte
 * MTU.
 */
class GattClientImpl(
    tag: String,
    private val executor: TaskScheduler2,
    private val connectionLock: ConnectionLocker,
    private val factory: ServiceFactory,
    private val requestBigMtu: Boolean,
) : GattConnection,
    GattCallback2 {

    /**
     * Guards discoveredServices, closed, onClosed, valid and mtu, and owns both conditions.
     */
    private val lock: ReentrantLock = ReentrantLock()
    private val logger: Logger2 = Logger2.BluetoothGatt.get(tag)
    private var gatt: BluetoothGatt? = null

    /**
     * Signalled when services are published or the connection is torn down; the services getter
     * waits on it.
     */
    private val servicesReady: Condition = lock.newCondition()
    /**
     * Signalled by onMtuChanged2 and by teardown; onServicesDiscovered waits on it for at most 5
     * s.
     */
    private val mtuChanged: Condition = lock.newCondition()
    /**
     * Null until discovery publishes a non-empty list, and null again after teardown or failed
     * discovery.
     */
    private var discoveredServices: List<GattDeviceListener>? = null
    private var closed = false
    private var onClosed: (() -> Unit)? = null
    private var valid: Boolean = true
    /**
     * Usable payload size: the negotiated MTU minus 3, never below 20. It stays null until an MTU
     * change succeeds.
     */
    private var mtu: Int? = null
    /**
     * Holders counted by acquire(); when release() brings it to zero, shutdown() runs.
     */
    private val users = AtomicInteger(0)

    private val queue = ChannelFactoryImpl()
    private val commandQueue: CharacteristicFactoryImpl = CharacteristicFactoryImpl(this, queue)

    /**
     * Handles a disconnect or a failed connect. Clearing gatt first makes every later queued task
     * return true without sending anything.
     */
    private fun closeGatt(gatt: BluetoothGatt?) {
        this.gatt = null
        connectionLock.unlock()
        // A NullPointerException from close() is logged and swallowed so the state reset below
        // still runs.
        try {
            gatt?.close()
        } catch (e: NullPointerException) {
            logger.error("Failed to close BluetoothGatt due to NullPointerException", e)
        }

        // Services are taken out under the lock but closed only after it is released.
        val services: List<GattDeviceListener>?
        lock.withLock {
            services = discoveredServices
            discoveredServices = null
            // A services getter blocked in await wakes, finds null and throws
            // IOException("Connection closed").
            servicesReady.signalAll()
            mtuChanged.signalAll()
            valid = false
            closed = true
            onClosed?.invoke()
        }
        services?.forEach { it.close() }
        executor.shutdown()
    }

    /**
     * The connection lock is released only after a successful connect. The discovery result
     * arrives later in onServicesDiscovered.
     */
    private fun startServiceDiscovery(gatt: BluetoothGatt?) {
        gatt?.discoverServices()
        this.gatt = gatt
        connectionLock.unlock()
    }

    /**
     * Waits at most once. If the wake-up comes from teardown or failed discovery, the list is
     * still null and an IOException is thrown.
     */
    @get:Throws(IOException::class, InterruptedException::class)
    override val services: List<DeviceService>
        get() =
            lock.withLock {
                var result = discoveredServices
                if (result == null) {
                    servicesReady.await()
                    result = discoveredServices
                }
                result ?: throw IOException("Connection closed")
            }

    /**
     * When already closed, the callback runs at once under the lock and is not stored; otherwise
     * it replaces any earlier one.
     */
    override fun setOnClosed(onClosed: (() -> Unit)?) {
        lock.withLock {
            if (closed) onClosed?.invoke()
            else this.onClosed = onClosed
        }
    }

    /**
     * Local teardown: forgets the gatt reference without disconnecting or closing it, resets the
     * same state as closeGatt, and releases the connection lock last.
     */
    override fun close() {
        val services = lock.withLock {
            gatt = null
            val result = discoveredServices
            discoveredServices = null
            servicesReady.signalAll()
            mtuChanged.signalAll()
            valid = false
            closed = true
            onClosed?.invoke()
            result
        }

        services?.forEach { it.close() }
        executor.shutdown()
        connectionLock.unlock()
    }

    /**
     * If the read cannot start, the client disconnects, so teardown follows through
     * onConnectionStateChange. Otherwise onCharacteristicRead2 finishes the task.
     */
    override fun readCharacteristic(characteristic: BluetoothGattCharacteristic) {
        executor.enqueue {
            val gatt = gatt
            if (gatt == null) {
                true
            } else {
                if (!gatt.readCharacteristic(characteristic)) {
                    logger.warn("Data request for ${characteristic.uuid} unexpectedly failed")
                    gatt.disconnect()
                }

                false
            }
        }
    }

    /**
     * Reports to the listener whose uuid equals the service's uuid. Success goes to
     * onCharacteristicUnsubscribed and failure becomes a GattException with the status.
     */
    override fun onCharacteristicWrite2(
        status: Int,
        service: BluetoothGattService?,
        uuid: UUID?,
        value: ByteArray?,
    ) {
        logger.v("onCharacteristicWrite() called $uuid")
        if (service != null && uuid != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.v("Device -> Peripheral 0x${value?.toHex()} [$uuid]")
            }
            discoveredServices?.find { it.uuid == service.uuid }?.run {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onCharacteristicUnsubscribed(uuid)
                } else {
                    val reason = "Can't write the characteristic value. Error code: $status"
                    onCharacteristicError(uuid, GattException(status, reason))
                }
            }
        }
        // Runs even when service or uuid is null, so the queue always moves on after a write
        // response.
        executor.onTaskFinished()
    }

    /**
     * Does not call onTaskFinished, because notifications do not answer a queued task.
     */
    override fun onCharacteristicChanged(
        service: BluetoothGattService?,
        uuid: UUID?,
        value: ByteArray?,
    ) {
        if (service != null && uuid != null && value != null) {
            logger.v("Device <- Peripheral 0x${value.toHex()} [$uuid]")
            discoveredServices?.find { it.uuid == service.uuid }?.run {
                onCharacteristicValue(uuid, value)
            }
        }
    }

    override fun acquire() {
        users.incrementAndGet()
    }

    /**
     * Example: a granted 517 gives 514, 23 gives 20 and 10 gives max(7, 20) = 20.
     */
    override fun onMtuChanged2(mtu: Int, status: Int) {
        logger.v("onMtuChanged() called mtu: $mtu status: $status")
        lock.withLock {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                this.mtu = max(mtu - 3, 20)
            }
            // Signals even on failure, so a waiting discovery does not sit out the full 5 s.
            mtuChanged.signalAll()
        }
    }

    override fun writeCharacteristic(
        characteristic: BluetoothGattCharacteristic,
        data: ByteArray,
        writeType: Int,
    ) {
        executor.enqueue {
            val gatt = gatt
            if (gatt == null) {
                true
            } else {
                // API 33+ passes the data and write type directly and checks the returned status
                // code. Older APIs store them on the characteristic and use the boolean call.
                if (SDK_INT >= TIRAMISU) {
                    if (gatt.writeCharacteristic(characteristic, data, writeType) != BluetoothStatusCodes.SUCCESS) {
                        logger.warn("Write data unexpectedly failed for ${characteristic.uuid}")
                        gatt.disconnect()
                    }
                } else {
                    characteristic.value = data
                    characteristic.writeType = writeType
                    if (!gatt.writeCharacteristic(characteristic)) {
                        logger.warn("Write data unexpectedly failed for ${characteristic.uuid}")
                        gatt.disconnect()
                    }
                }

                false
            }
        }
    }

    override fun isValid(): Boolean {
        lock.withLock {
            return valid
        }
    }

    /**
     * A null value skips the listener, but the task is still finished below.
     */
    override fun onCharacteristicRead2(
        status: Int,
        service: BluetoothGattService?,
        uuid: UUID?,
        value: ByteArray?,
    ) {
        logger.v("onCharacteristicRead() $uuid called")
        if (service != null && uuid != null && value != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.v("Device <- Peripheral 0x${value.toHex()} [$uuid]")
            } else {
                logger.v("Characteristic read failed 0x${status.toString(16)} [$uuid]")
            }
            discoveredServices?.find { it.uuid == service.uuid }?.run {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    onCharacteristicValue(uuid, value)
                } else {
                    val reason = "Can't read the characteristic value. Error code: $status"
                    onCharacteristicError(uuid, GattException(status, reason))
                }
            }
        }

        executor.onTaskFinished()
    }

    /**
     * Turns on local notification delivery, then writes the enable or disable value to the
     * characteristic's configuration descriptor. onDescriptorWrite2 then finishes the task.
     */
    override fun setNotification(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        executor.enqueue {
            val gatt = gatt
            if (gatt == null) {
                true
            } else {
                if (gatt.setCharacteristicNotification(characteristic, enabled)) {
                    val value =
                        if (enabled) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                        else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                    characteristic.descriptors.find { it.uuid == CLIENT_CHARACTERISTIC_CONFIGURATION_DESCRIPTOR }
                        ?.run {
                            if (SDK_INT >= TIRAMISU) {
                                if (gatt.writeDescriptor(this, value) != BluetoothStatusCodes.SUCCESS) {
                                    logger.warn("Updating notification descriptor for ${characteristic.uuid} failed")
                                    gatt.disconnect()
                                }
                            } else {
                                this.value = value
                                if (!gatt.writeDescriptor(this)) {
                                    logger.warn("Updating notification descriptor for ${characteristic.uuid} failed")
                                    gatt.disconnect()
                                }
                            }
                        } ?: return@enqueue true
                } else {
                    val action = if (enabled) "enable" else "disable"
                    logger.warn("Can't $action notifications for ${characteristic.uuid}")
                    gatt.disconnect()
                }

                false
            }
        }
    }

    /**
     * At zero it shuts the connection down. Below zero it throws AssertionError, and the count
     * stays negative.
     */
    override fun release() {
        val count = users.decrementAndGet()
        when {
            count < 0 -> throw AssertionError("Users count is less then 0. It is definitely a bug")
            count == 0 -> shutdown()
        }
    }

    /**
     * On failure the client disconnects and drops gatt without finishing the task; only success
     * calls onTaskFinished. The gatt parameter shadows the field, hence the qualified assignment.
     */
    override fun onDescriptorWrite2(
        gatt: BluetoothGatt?,
        descriptor: BluetoothGattDescriptor?,
        status: Int,
    ) {
        val characteristicUuid = descriptor?.characteristic?.uuid
        logger.v("onDescriptorWrite() characteristic: $characteristicUuid. Status: $status")
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger.v("onDescriptorWrite()  descriptor: $characteristicUuid status: $status")
            gatt?.disconnect()
            this@GattClientImpl.gatt = null
        } else {
            executor.onTaskFinished()
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        logger.v("Connection state changed: ${getStateName(newState)}. Status: $status")
        when (newState) {
            BluetoothProfile.STATE_DISCONNECTED -> closeGatt(gatt)
            BluetoothProfile.STATE_CONNECTED -> {
                if (status == BluetoothGatt.GATT_SUCCESS) startServiceDiscovery(gatt)
                else closeGatt(gatt)
            }

            else -> Unit
        }
    }

    /**
     * Runs only when discovery succeeded with at least one service; any other result disconnects
     * and forgets gatt.
     */
    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        logger.v("Services discovery finished. Status: $status")
        var services: List<GattDeviceListener>? = null
        if (status == BluetoothGatt.GATT_SUCCESS && gatt != null && !gatt.services.isNullOrEmpty()) {
            val mtu =
                (if (requestBigMtu) {
                    // await releases the lock while waiting, so onMtuChanged2 can take it and set
                    // mtu. If requestMtu returns false, no wait happens and mtu may stay null.
                    lock.withLock {
                        logger.v("Requesting mtu size 512")
                        if (gatt.requestMtu(512)) {
                            mtuChanged.await(5, TimeUnit.SECONDS)
                        }
                        this.mtu
                    }
                } else null) ?: 20
            logger.v("Configured mtu size is $mtu")

            services = gatt.services
                ?.asSequence()
                ?.map { factory.newService(it, commandQueue, mtu) }
                ?.toList()
        } else {
            gatt?.disconnect()
            this.gatt = null
        }
        // Only the first publish updates the use count or validity; later calls just replace the
        // list and signal again.
        lock.withLock {
            if (discoveredServices == null) {
                when {
                    services != null -> {
                        // Hold an extra user for 5 s once the services are ready
                        acquire()
                        // If nobody else acquired, the count goes 1 → 0 after 5000 ms and
                        // shutdown() runs.
                        executor.postDelayed(5000) { release() }
                    }

                    else -> valid = false
                }
            }
            discoveredServices = services
            servicesReady.signalAll()
        }
    }

    /**
     * The disconnect is queued, but the connection lock is released and valid is cleared at once,
     * before that task runs.
     */
    override fun shutdown() {
        executor.enqueue {
            gatt?.disconnect()
            gatt = null
            true
        }
        connectionLock.unlock()
        lock.withLock {
            valid = false
        }
    }
}
