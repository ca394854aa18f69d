/*
 * Wraps one Bluetooth device as a Peripheral that opens a GATT connection when needed and reuses
 * it. ensureConnection first checks the stopped flag and returns any valid connection. Otherwise
 * it confirms the device is reachable, either because it is bonded or because a 40-second filtered
 * scan sees it. Only then does it create a connection while holding both the local lock and the
 * shared ConnectionLocker. A Bluetooth state observer on the events loop closes or shuts down the
 * connection and sets stopped when the adapter is disabled or stopped, and it clears stopped when
 * the adapter works again.
 */
package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.BOND_BONDED
import bluetooth.BluetoothManager2
import bluetooth.BluetoothManager2.BluetoothState
import bluetooth.ConnectionLocker
import bluetooth.GattService
import bluetooth.ScanFilter2
import bluetooth.ScanListener
import bluetooth.TransportType
import java.io.IOException
import java.util.concurrent.TimeUnit.SECONDS
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import state.observable.Observer
import ui.EventsLoop

class GattPeripheral(
	bluetooth: BluetoothManager2,
	eventsLoop: EventsLoop,
	val device: BluetoothDevice,
	private val lookup: ScanListener,
	private val connectionLock: ConnectionLocker,
	private val connectionFactory: (String) -> GattConnection
) : Peripheral {
	private val lock: ReentrantLock = ReentrantLock()
	private val scanFilter: ScanFilter2 = ScanFilter2.ScanFilterBuilder(TransportType.LowEnergy).setAddress(device.address).build()
	@Volatile private var connection: GattConnection? = null
	@Volatile var stopped: Boolean = false

	init {
		bluetooth.state.observe(Observer<BluetoothState> { s ->
			when (s) {
				is BluetoothState.DisabledState  -> lock.withLock {
					stopped = true
					connection?.close()
					connection = null
				}
				is BluetoothState.StoppedState  -> lock.withLock {
					stopped = true
					connection?.shutdown()
					connection = null
				}
				is BluetoothState.WorkingState -> stopped = false
				else                           -> {}
			}
		}, eventsLoop)
	}

	@Throws(IOException::class)
	override fun scan(): List<GattService> = ensureConnection().services

	/**
	 * Registers onClosed on the current connection; if there is no connection, onClosed is invoked
	 * at once.
	 */
	override fun startScan(onClosed: (() -> Unit)?) {
		connection?.let {
			it.setOnClosed(onClosed)
			return
		}
		onClosed?.invoke()
	}

	override val address: String = device.address

	@Throws(IOException::class)
	fun ensureConnection(): GattConnection {
		if (stopped) throw IOException("Peripheral is stopped")
		return connection?.takeIf { it.isValid() } ?: run {
			if (device.bondState == BOND_BONDED ||                // Bonded devices skip the lookup
				lookup.startScan(scanFilter).use { session ->
					try {
						// A timeout yields null, which counts as a failed lookup, so the else
						// branch throws.
						session.readWithTimeout(40, SECONDS)
					} catch (e: TimeoutException) {
						null
					}
				} != null
			) {
				lock.withLock {
					if (stopped) throw IOException("Peripheral is stopped")
					// This is checked again under the lock because another thread may have
					// connected while the scan ran.
					connection?.takeIf { it.isValid() }?.let { return it }
					// On success the shared lock stays taken, since only the failure path below
					// unlocks it.
					if (!connectionLock.tryLock("BlePeripheral", 5, SECONDS)) throw IOException("GATT connection timeout")
					try {
						return connectionFactory(device.name ?: device.address).also { connection = it }
					} catch (e: Exception) {
						connectionLock.unlock()
						throw e
					}
				}
			} else throw IOException("The device lookup failed")
		}
	}
}
