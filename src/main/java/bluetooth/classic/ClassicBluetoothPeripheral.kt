/*
 * Represents one classic Bluetooth device as a peripheral: it bonds with the device, discovers its
 * service UUIDs and turns each UUID into a connection, caching that list as one snapshot. scan()
 * drives discovery, onServicesDiscovered() wakes the discovery wait, and
 * onConnectionStateChanged() passes state changes to the cached connections. A Bluetooth state
 * observer on the events loop handles disabled or stopped Bluetooth: it clears the cache, closes
 * the cached connections and marks the peripheral stopped. The observer clears the stopped flag
 * once Bluetooth is working again. The lock guards filling the cache and the discovery condition.
 */
package bluetooth.classic

import android.bluetooth.BluetoothDevice
import app.logging3.Logger as Logger2
import bluetooth.BluetoothController
import bluetooth.BluetoothManager2.BluetoothState
import bluetooth.BondResult
import bluetooth.BondingController
import bluetooth.GattConnection
import bluetooth.bluetooth
import device.BluetoothAccess
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class ClassicBluetoothPeripheral(
    bluetooth: BluetoothController,
    private val bluetoothInfo: BluetoothAccess,
    private val device: BluetoothDevice,
    private val connectionFactory: ConnectionFactory2,
    private val bondLock: BondingController,
    private val discoveryTimeout: Long,
    private val discoveryTimeoutUnit: TimeUnit,
    eventsLoop: EventsLoop
) : ClassicPeripheral {

    /**
     * Holds the connections built by one discovery, so the whole list is published or cleared
     * through a single reference.
     */
    private class ServiceSnapshot(val connections: List<Connection>)

    override val address = device.address

    /**
     * Set by the observer when Bluetooth goes down. It is checked before and after the discovery
     * wait, so a waiting caller fails instead of building connections.
     */
    @Volatile
    private var stopped = false

    /**
     * Read without the lock as a fast path in discoverServices and onConnectionStateChanged, and
     * written only under the lock.
     */
    @Volatile
    private var cachedServices: ServiceSnapshot? = null
    private val lock = ReentrantLock()
    private val servicesDiscovered = lock.newCondition()

    init {
        bluetooth.state.observe(Observer {
            when (it) {
                is BluetoothState.DisabledState, is BluetoothState.StoppedState -> {
                    // The snapshot is taken and cleared under the lock, and signalAll wakes any
                    // discovery wait, which then sees stopped. The connections are closed only
                    // after the lock is released.
                    val snapshot = lock.withLock {
                        val snapshot = cachedServices
                        cachedServices = null
                        stopped = true
                        servicesDiscovered.signalAll()
                        snapshot
                    }
                    for (connection in snapshot?.connections.orEmpty()) {
                        connection.close()
                    }
                }

                is BluetoothState.WorkingState -> {
                    stopped = false
                }

                else -> Unit
            }
        }, eventsLoop)
    }


    /**
     * Returns AlreadyBonded without waiting when the device is already bonded. A false result from
     * waitForBond is logged as a timeout, and an IOException from it maps to Failed.
     */
    override fun bond(timeout: Long, timeUnit: TimeUnit): BondResult {
        // A bond counts as Bonded only if the device reports BOND_BONDED after the wait.
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            return BondResult.AlreadyBonded
        }
        return try {
            val result = bondLock.waitForBond(timeout, timeUnit)
            if (result) {
                if (device.bondState == BluetoothDevice.BOND_BONDED) {
                    BondResult.Bonded
                } else {
                    BondResult.Failed
                }
            } else {
                Logger2.bluetooth.w("Timeout reached while bonding to ${device.address}")
                BondResult.Failed
            }

        } catch (ioException: IOException) {
            Logger2.bluetooth.error("Bonding to ${device.address} failed", ioException)
            BondResult.Failed
        }
    }


    // Falls back to an SDP query when the device has no cached service UUIDs
    private fun discoverServices(): ServiceSnapshot {
        // These checks are repeated inside the lock because the state can change while this thread
        // waits for the lock.
        if (stopped) {
            throw IOException("Peripheral is stopped")
        }
        if (needsBonding()) {
            throw BluetoothNotBondedException()
        }
        val snapshot = cachedServices
        if (snapshot != null) {
            return snapshot
        }
        return lock.withLock {
            if (stopped) {
                throw IOException("Peripheral is stopped")
            }
            if (needsBonding()) {
                throw BluetoothNotBondedException()
            }
            var snapshot = cachedServices
            if (snapshot != null) {
                return snapshot
            }
            // A null or empty UUID array starts an SDP request and waits for onServicesDiscovered
            // or the stop signal. Running out of discoveryTimeout throws IOException.
            val cachedUuids = device.uuids
            if (cachedUuids == null || cachedUuids.isEmpty()) {
                device.fetchUuidsWithSdp()
                val timeout =
                    !servicesDiscovered.await(discoveryTimeout, discoveryTimeoutUnit)
                if (timeout) {
                    throw IOException("Can't discover services from ${device.name}")
                }
                if (stopped) {
                    throw IOException("Peripheral is stopped")
                }
            }
            // Another thread may have filled the cache while this one waited on the condition.
            snapshot = cachedServices
            if (snapshot != null) {
                return snapshot
            }
            // After the wait, device.uuids can still be null, which is reported as unreachable. An
            // empty array gives a cached snapshot with no connections.
            val uuids = device.uuids
                ?: throw IOException("SDP request timeout. Most probably device is unreachable.")
            val connection = uuids
                .map { connectionFactory.createConnection(it.uuid) }
                .toList()
            // The snapshot is cached, so later scans return the same connection objects until
            // Bluetooth stops.
            return ServiceSnapshot(connections = connection).also {
                cachedServices = it
            }
        }
    }

    fun needsBonding(): Boolean {
        // False whenever the adapter is off, so discovery then reaches the stopped or SDP checks
        // instead of throwing BluetoothNotBondedException.
        return bluetoothInfo.isEnabled() &&
                device.bondState != BluetoothDevice.BOND_BONDED
    }

    override fun onConnectionStateChanged(newState: Int) {
        // Reads the volatile cache once. Before discovery, or after a stop, it is null and the
        // state change is dropped.
        val connections = cachedServices?.connections
        if (connections != null) {
            for (connection in connections) {
                connection.onState(newState)
            }
        }
    }

    override fun onServicesDiscovered() {
        lock.withLock {
            servicesDiscovered.signalAll()
        }
    }

    /**
     * The first call can block for up to the discovery timeout while SDP runs.
     */
    override fun scan(): List<GattConnection> {
        return discoverServices().connections
    }

    override fun startScan(onScan: (() -> Unit)?) {
        throw RuntimeException("Not supported on classic bluetooth peripheral")
    }
}
