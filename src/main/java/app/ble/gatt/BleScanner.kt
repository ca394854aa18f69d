/*
 * Runs one shared low energy scan for many readers: each startScan call adds a filter and returns
 * a ScanSession that reads matching events from a common result list. Filter and state changes run
 * on the events loop, driven by the Bluetooth controller's state observer. Sessions block on a
 * lock and condition in their own threads. addDevice, removeDevice and onScanError change the list
 * and wake every waiting session. resetScan ends all open sessions at once by changing the
 * generation stamp they were created with, while subclasses supply the platform start and stop
 * calls.
 */
package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import app.logging3.Logger as Logger2
import bluetooth.BluetoothController
import bluetooth.BluetoothManager2.BluetoothState
import bluetooth.DeviceChange
import bluetooth.NotificationReader
import bluetooth.ScanEvent
import bluetooth.ScanFilter2
import bluetooth.ScanListener
import bluetooth.ScanResult2
import bluetooth.bluetoothScanner
import device.Clock
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

abstract class BleScanner(
        private val bluetooth: BluetoothController,
        private val eventsLoop: EventsLoop,
        private val clock: Clock) : ScanListener {

    /**
     * Guards scanResults and each session's closed flag; the condition wakes sessions when results
     * arrive, on reset and on close.
     */
    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    private val scanResults = mutableListOf<BleScanEvent>()
    /**
     * Filters of open sessions, changed only on the events loop.
     */
    private val filters = mutableListOf<ScanFilter2>()

    // 0 = idle, 1 = stop pending, 2 = scanning
    private var state = 0
    /**
     * Generation stamp: sessions copy it when created and stop waiting once it differs; it is only
     * compared for equality, so cutting the nanosecond time to Int does not matter. startScan
     * reads it on the caller's thread.
     */
    @Volatile
    private var startedAt = clock.getElapsedRealtimeNanos().toInt()
    /**
     * True when the running scan was started with exactly one filter handed to the platform, so
     * adding a second filter needs a restart without one.
     */
    private var unfilteredScan = false
    @Volatile
    private var bluetoothDisabled = false

    init {
        // The observer runs on the events loop, like every other change to state and filters.
        bluetooth.state.observe(object : Observer<BluetoothState> {
            override fun onChanged(state: BluetoothState) = when (state) {
                is BluetoothState.WorkingState -> onBluetoothOn()
                is BluetoothState.LowEnergyScanningState -> onStartRequested()
                is BluetoothState.DisabledState -> onBluetoothOff()
                is BluetoothState.StoppingLowEnergyScanState -> onFiltersCleared()
                else -> Unit
            }
        }, eventsLoop)
    }

    private fun onBluetoothOff() {
        bluetoothDisabled = true
        // Treat this as though all filters have been removed
        onFiltersCleared()
    }

    /**
     * Runs when the controller reports LowEnergyScanningState.
     */
    private fun onStartRequested() {
        if (state == 2) return
        // A stop was pending, so the platform scan is still running and is simply kept.
        if (state == 1) {
            state = 2
        } else if (filters.isEmpty()) {
            // Every session closed before the start came back (one read a result left over from
            // the last scan): nothing is scanned for, so the request is ended at once.
            resetScan()
        } else {
            // Only a single filter goes to the platform scanner; with two or more, e.g. filters A
            // and B, startLeScan(null) scans everything and each session applies its own filter.
            val filter = if (filters.size == 1) filters.first() else null
            if (startLeScan(filter)) {
                state = 2
                unfilteredScan = filter != null
            } else {
                Logger2.bluetoothScanner.warn("Failed to start low energy scanning")
                resetScan()
            }
        }
    }

    /**
     * Back to idle: stops the platform scan if one may be running, changes the generation so every
     * open session's wait loop ends with null, drops old results, wakes waiters and tells the
     * controller the scan is over.
     */
    private fun resetScan() {
        if (state != 0) {
            stopScan()
        }
        state = 0
        startedAt = clock.getElapsedRealtimeNanos().toInt()
        lock.withLock {
            scanResults.clear()
            condition.signalAll()
        }
        bluetooth.perform(BluetoothController.BluetoothAction.StopLowEnergyScanAction)
    }

    /**
     * Only acts on a running scan; setting state to 1 first keeps it non-zero, so resetScan still
     * calls stopScan.
     */
    private fun onFiltersCleared() {
        if (state < 2) return
        state = 1
        filters.clear()
        resetScan()
    }

    private fun onBluetoothOn() {
        bluetoothDisabled = false
    }

    /**
     * The session takes the current generation now, while the filter is added later on the events
     * loop.
     */
    override fun startScan(filter: ScanFilter2): NotificationReader {
        val session = ScanSession(filter, startedAt)
        eventsLoop.post {
            addFilterAndScan(filter)
        }
        return session
    }

    /**
     * A reader with its own cursor into the shared list; all sessions see the same entries but
     * each through its own filter.
     */
    inner class ScanSession(private val filter: ScanFilter2, private val generation: Int) : NotificationReader {

        private var closed = false
        /**
         * Together with lastAddress, identifies the last event returned so it is not returned
         * twice.
         */
        private var lastTimestamp = Long.MIN_VALUE
        private var lastAddress: String? = null
        /**
         * Int.MAX_VALUE forces a cursor search on the first read.
         */
        private var index = Int.MAX_VALUE
        /**
         * The entry just before index; if it is no longer there, removeAll or clear changed the
         * list.
         */
        private var lastVisited: BleScanEvent? = null

        /**
         * A zero timeout means waiting with no limit.
         */
        override fun next(): ScanEvent? = awaitResult(0L)

        /**
         * Returns the next matching event, or null once the session is closed, the scan is reset
         * or Bluetooth is off. Throws IOException for a recorded scan error and TimeoutException
         * when a non-zero timeout runs out.
         */
        fun awaitResult(timeoutNanos: Long): ScanEvent? {
            if (bluetoothDisabled) {
                Logger2.bluetoothScanner.info("Bluetooth disabled, ignoring scan attempt")
                return null
            }
            var timeout = timeoutNanos
            lock.withLock {
                while (!closed && startedAt == generation) {
                    if (scanResults.isNotEmpty()) {
                        // Finds the cursor again after the list changed by walking back from the
                        // end past entries newer than the last one returned. On the first read
                        // lastTimestamp is Long.MIN_VALUE, so the walk reaches index 0 and reading
                        // starts at the oldest result.
                        if (index >= scanResults.size || (index > 0 && scanResults[index - 1] !== lastVisited)) {
                            index = scanResults.lastIndex
                            while (index > 0 && scanResults[index].timestamp > lastTimestamp) {
                                --index
                            }
                        }
                        while (index < scanResults.size) {
                            val result = scanResults[index++]
                            lastVisited = result
                            result.exception?.let {
                                // onScanError leaves this entry alone in the list, so every
                                // session that reads on fails the same way.
                                throw IOException("Scan attempt failed", it)
                            }
                            result.event?.let { ev ->
                                if (filter.matches(ev.item) && (lastTimestamp != result.timestamp || lastAddress != ev.item.address)) {
                                    lastTimestamp = result.timestamp
                                    lastAddress = ev.item.address
                                    return ev
                                }
                            }
                        }
                    }
                    when {
                        // Without a timeout it waits until signalled; otherwise awaitNanos returns
                        // the time left, and a negative remainder means the limit has passed.
                        timeoutNanos == 0L -> condition.await()
                        timeout < 0L -> throw TimeoutException()
                        else -> timeout = condition.awaitNanos(timeout)
                    }
                }
            }
            // Reached when the session is closed or the generation has changed.
            return null
        }

        override fun readWithTimeout(timeout: Long, unit: TimeUnit): ScanEvent? = awaitResult(unit.toNanos(timeout))

        /**
         * A second call does nothing; signalling makes a read blocked in another thread return
         * null, and the filter is removed later on the events loop.
         */
        override fun close() {
            lock.withLock {
                if (closed) return
                closed = true
                condition.signalAll()
            }
            eventsLoop.post {
                removeFilter(filter)
            }
        }
    }

    abstract fun stopScan()

    abstract fun startLeScan(filter: ScanFilter2?): Boolean

    /**
     * Results reach this class through addDevice and removeDevice instead, so these listener
     * callbacks throw.
     */
    override fun onDeviceFound(device: BluetoothDevice, rssi: Short) {
        throw AssertionError("Should never be called")
    }

    override fun onScanStopped() {
        throw AssertionError("Should never be called")
    }

    /**
     * Runs on the events loop. A running single-filter scan, or one waiting to stop, is restarted
     * with no filter so the old and new filters can all match. Otherwise the controller is asked
     * to start, and onStartRequested follows once it reports the scanning state.
     */
    fun addFilterAndScan(filter: ScanFilter2) {
        filters.add(filter)
        when {
            // && binds first: (state == 2 && unfilteredScan) || state == 1.
            state == 2 && unfilteredScan || state == 1 -> {
                stopScan()
                if (startLeScan(null)) {
                    unfilteredScan = false
                } else {
                    state = 0
                    resetScan()
                }
            }
            else -> bluetooth.perform(BluetoothController.BluetoothAction.StartLowEnergyScanAction)
        }
    }

    /**
     * Keeps one entry per address: any earlier found or lost event for it is removed before the
     * new one is added with a millisecond timestamp, e.g. found then lost for one device leaves
     * only the lost event.
     */
    fun addDevice(result: ScanResult2): Boolean {
        lock.withLock {
            scanResults.removeAll { it.event?.item?.address == result.address }
            scanResults.add(BleScanEvent(SystemClock.elapsedRealtime(), ScanEvent(DeviceChange.DeviceFound, result)))
            condition.signalAll()
        }
        return true
    }

    fun removeDevice(result: ScanResult2): Boolean {
        lock.withLock {
            scanResults.removeAll { it.event?.item?.address == result.address }
            scanResults.add(BleScanEvent(SystemClock.elapsedRealtime(), ScanEvent(DeviceChange.DeviceLost, result)))
            condition.signalAll()
        }
        return true
    }

    /**
     * Clears the list so the error entry is the only thing sessions read next.
     */
    fun onScanError(exception: Exception): Boolean {
        lock.withLock {
            scanResults.clear()
            scanResults.add(BleScanEvent(SystemClock.elapsedRealtime(), exception = exception))
            condition.signalAll()
        }
        return true
    }

    /**
     * Removing the last filter only marks a pending stop, and the scan is kept for 800 ms. If a
     * filter arrives in that time, state returns to 2; otherwise resetScan runs.
     */
    fun removeFilter(filter: ScanFilter2) {
        filters.remove(filter)
        if (filters.isEmpty() && state == 2) {
            state = 1
            eventsLoop.postDelayed("ble-scanner-stop", 800, TimeUnit.MILLISECONDS) {
                if (filters.isNotEmpty()) {
                    state = 2
                } else if (state == 1) {
                    resetScan()
                }
            }
        }
    }
}
