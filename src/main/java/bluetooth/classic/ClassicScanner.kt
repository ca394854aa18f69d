/*
 * Shares one system classic Bluetooth discovery among many scan readers. startScan counts
 * subscribers and asks the controller to start classic scanning for the first one. The
 * controller's state changes, seen by the observer on the events loop, then start or stop the
 * underlying lifecycle. Found devices and errors are appended under the lock to a shared results
 * list, and waiting readers are signalled. Each ScanReader keeps its own index into that list and
 * stops once its epoch no longer matches. Closing the last reader stops the lifecycle and clears
 * the results.
 */
package bluetooth.classic

import android.bluetooth.BluetoothDevice
import app.logging3.Logger as Logger2
import bluetooth.BluetoothController
import bluetooth.BluetoothManager2.BluetoothState
import bluetooth.DeviceChange
import bluetooth.NotificationReader
import bluetooth.ScanEvent
import bluetooth.ScanFilter2
import bluetooth.ScanListener
import bluetooth.bluetoothScanner
import device.Clock
import device.Services
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.util.ArrayList
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.Condition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The order of these values matters: stopScanning tests < SCANNING, so both STOPPED and STARTED
 * count as not scanning.
 */
private const val STOPPED = 0
private const val STARTED = 1
private const val SCANNING = 2

// A zero timeout means waiting without a deadline
private const val UNSPECIFIED_TIME = 0L

class ClassicScanner(
    private val bluetooth: BluetoothController,
    private val eventsLoop: EventsLoop,
    private val scanner: ClassicLifecycle = DefaultClassicLifecycle(),
    private val clock: Clock = Services.clock
) : ScanListener {

    /**
     * Counts open readers. It is incremented in startScan and decremented in releaseScan, both
     * under the lock, so the 0 to 1 and 1 to 0 transitions happen in order.
     */
    private val subscriberCount = AtomicInteger()
    private val lock = ReentrantLock()
    private val condition: Condition = lock.newCondition()
    /**
     * Readers index into this list, so it is cleared only when the epoch changes in stopScanning
     * or when no reader is left in releaseScan.
     */
    private val results = ArrayList<ClassicScanEvent>()

    // Changes whenever scanning stops, so readers of an earlier scan run end
    @Volatile
    private var scanEpoch = clock.getElapsedRealtimeNanos().toInt()

    @Volatile
    private var scanState = STOPPED

    @Volatile
    private var bluetoothDisabled = false

    init {
        bluetooth.state.observe(Observer {
            when (it) {
                is BluetoothState.WorkingState -> onBluetoothOn()
                is BluetoothState.ClassicScanningState -> startScanning()
                is BluetoothState.StoppingClassicScanState -> stopScanning()
                is BluetoothState.DisabledState -> onBluetoothOff()
                else -> Unit
            }
        }, eventsLoop)
    }

    private fun onBluetoothOff() {
        bluetoothDisabled = true
        stopScanning()
    }

    private fun onBluetoothOn() {
        bluetoothDisabled = false
    }

    /**
     * Leaves the state at STARTED, which is below SCANNING, so a later startScanning runs again.
     */
    private fun releaseScan() {
        lock.withLock {
            val count = subscriberCount.decrementAndGet()
            if (count == 0) {
                scanState = STARTED
                results.clear()
                scanner.stop()
            }
        }
    }

    private fun startScanning() {
        // The state is checked without the lock first, then again under it, so only one caller
        // moves to SCANNING and starts the lifecycle.
        if (scanState == SCANNING) {
            return
        }
        lock.withLock {
            if (scanState == SCANNING) {
                return
            }
            scanState = SCANNING
        }

        val result = scanner.start()
        if (result) {
            Logger2.bluetoothScanner.d("Classic bluetooth scanner started")
        } else {
            // The stop action is posted to the events loop rather than performed inline, so it
            // runs after this observer callback returns.
            eventsLoop.post {
                bluetooth.perform(BluetoothController.BluetoothAction.StopClassicScanAction)
            }
            Logger2.bluetoothScanner.d("Can't start classic bluetooth scanner")
        }
    }

    private fun stopScanning() {
        if (scanState < SCANNING) {
            return
        }

        lock.withLock {
            if (scanState < SCANNING) {
                return
            }
            // The new epoch ends every reader created before this point: signalAll wakes waiting
            // readers, their loop sees the mismatch, and they return null.
            scanEpoch = clock.getElapsedRealtimeNanos().toInt()
            results.clear()
            condition.signalAll()
            scanState = STARTED
        }

        scanner.stop()
    }

    override fun startScan(filter: ScanFilter2): NotificationReader {
        // The reader captures the current epoch before the subscriber count is raised.
        val token = ScanReader(scanEpoch)
        // Only the first subscriber requests a classic scan; later subscribers join the running
        // one.
        if (lock.withLock { subscriberCount.incrementAndGet() } == 1) {
            bluetooth.perform(BluetoothController.BluetoothAction.StartClassicScanAction)
        }
        return token
    }

    override fun onDeviceFound(bluetoothDevice: BluetoothDevice, rssi: Short) {
        lock.withLock {
            // Dual-mode devices are reported only once
            if (bluetoothDevice.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                // The address check only looks at the current results, which are cleared when
                // scanning stops, so a dual-mode device can appear again in a later run. Other
                // device types are added on every report.
                val isDeviceFound = results.any { event ->
                    val item = event.item?.item
                    item?.address == bluetoothDevice.address
                }

                if (isDeviceFound) {
                    return
                }
            }
            val event = DiscoveredDevice(bluetoothDevice, rssi)
            val devFound = ScanEvent(DeviceChange.DeviceFound, event)
            results.add(ClassicScanEvent(item = devFound))
            condition.signalAll()
        }
    }

    override fun onScanStopped() {
        Logger2.bluetoothScanner.d("Classic bluetooth scanner stopped by system")
        // While readers are open, a system stop is answered with a restart. If the restart fails,
        // an error entry is added so each reader throws IOException on reaching it, and the scan
        // is then stopped as if there were no readers.
        if (subscriberCount.get() != 0) {
            val restarted = scanner.start()
            if (restarted) {
                Logger2.bluetoothScanner.d("Classic bluetooth scanner successfully restarted")
                return
            } else {
                lock.withLock {
                    results.add(
                        ClassicScanEvent(
                            error = IOException("Can't restart scanning")
                        )
                    )
                    condition.signalAll()
                }
            }
        }
        bluetooth.perform(BluetoothController.BluetoothAction.StopClassicScanAction)
        scanState = STOPPED
        Logger2.bluetoothScanner.d("Classic bluetooth scanner stopped")
    }

    /**
     * Per-subscriber cursor. Its index, closed and failed fields are changed only under the
     * scanner lock.
     */
    private inner class ScanReader(private val epoch: Int) : NotificationReader {

        private var index = 0
        private var closed = false
        private var failed = false

        override fun readWithTimeout(timeout: Long, timeUnit: TimeUnit): ScanEvent? {
            // For example, 2 SECONDS becomes 2_000_000_000 ns. A timeout of 0 here waits with no
            // deadline.
            val nanos = timeUnit.toNanos(timeout)
            return pollResult(nanos)
        }

        override fun next(): ScanEvent? {
            return pollResult(UNSPECIFIED_TIME)
        }

        /**
         * Returns null when Bluetooth is off, the reader is closed, an error entry was already
         * reported or the epoch has changed.
         * Throws TimeoutException once the wait time is used up. A timeout of 0 waits with no
         * deadline, the same as next().
         */
        fun pollResult(timeoutNanos: Long): ScanEvent? {
            if (bluetoothDisabled) {
                Logger2.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }
            lock.withLock {
                var currentTimeout = timeoutNanos
                // Example with a 1 s timeout and no results: awaitNanos returns the time left,
                // which falls below zero once the second has passed. The next pass, still without
                // a result, throws TimeoutException.
                while (!closed && !failed && scanEpoch == epoch) {
                    if (index >= results.size) {
                        if (timeoutNanos == UNSPECIFIED_TIME) {
                            condition.await()
                            continue
                        }
                        if (currentTimeout < 0L) {
                            throw TimeoutException()
                        }
                        currentTimeout = condition.awaitNanos(currentTimeout)
                        continue
                    } else {
                        // Each reader advances its own index, so every reader sees all entries in
                        // order. An error entry sets failed, so later calls return null.
                        val result = results[index++]
                        if (result.error != null) {
                            failed = true
                            throw IOException("Scan attempt failed", result.error)
                        }
                        return result.item
                    }
                }
            }
            return null
        }

        /**
         * Repeated calls do nothing, so releaseScan runs once per reader. The signal wakes this
         * reader if another thread is waiting in pollResult.
         */
        override fun close() {
            lock.withLock {
                if (closed) {
                    return
                }
                closed = true
                condition.signalAll()
            }
            releaseScan()
        }
    }
}
