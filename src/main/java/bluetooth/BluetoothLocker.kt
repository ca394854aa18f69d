/*
 * Blocks a caller until the Bluetooth controller reports it is connecting to one device address,
 * so the connection is held by one caller at a time. tryLock moves an Int state from idle to
 * trying, subscribes stateListener on the events loop and waits on a condition. The listener's
 * handlers use the same ReentrantLock: they ask the controller to connect when it is working, set
 * the state to connected or failed, and signal the waiter. unlock must follow a successful
 * tryLock. Each transition is logged and kept in a list that is printed on a nested lock attempt.
 */
package bluetooth

import app.logging3.Logger as Logger2
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock
import state.observable.Observer
import ui.EventsLoop

class BluetoothLocker(
    private val address: String,
    private val bluetooth: BluetoothController,
    private val eventsLoop: EventsLoop
) : ConnectionLocker {

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()

    // 0 idle, 1 trying to connect, 2 connected, 3 failed (see stateName)
    private var state: Int = 0
    /**
     * Transitions since the last tryLock; cleared there and printed only when a nested lock is
     * detected.
     */
    private val log = mutableListOf<String>()

    private val stateListener = object : Observer<BluetoothManager2.BluetoothState> {
        override fun onChanged(value: BluetoothManager2.BluetoothState) {
            when (value) {
                is BluetoothManager2.BluetoothState.DisabledState -> onDisabled()
                is BluetoothManager2.BluetoothState.StoppedState -> onStopped()
                is BluetoothManager2.BluetoothState.ConnectingState -> onConnecting(value)
                is BluetoothManager2.BluetoothState.WorkingState -> onWorking()
                else -> {}
            }
        }
    }

    private fun onConnecting(connectingState: BluetoothManager2.BluetoothState.ConnectingState) {
        // Connecting events for other addresses are ignored, so only this device can grant the
        // lock.
        if (connectingState.address == address) {
            lock.withLock {
                val transition = "onConnecting(state=${stateName(state)})"
                Logger2.bluetooth.d(transition)
                log.add(transition)
                // Only a waiting tryLock is resolved; events arriving in any other state, such as
                // idle after a timeout, change nothing.
                when (state) {
                    1 -> {
                        state = 2
                        condition.signal()
                    }
                }
            }
        }
    }

    private fun onStopped() {
        lock.withLock {
            val transition = "onStopped(state=${stateName(state)})"
            Logger2.bluetooth.d(transition)
            log.add(transition)
            // Stopping while a tryLock waits marks failure, which tryLock turns into an
            // IOException.
            when (state) {
                1 -> {
                    state = 3
                    condition.signal()
                }
            }
        }
    }

    private fun onDisabled() {
        lock.withLock {
            val transition = "onDisabled(state=${stateName(state)})"
            Logger2.bluetooth.d(transition)
            log.add(transition)
            when (state) {
                1 -> {
                    state = 3
                    condition.signal()
                }
            }
        }
    }

    private fun onWorking() {
        // Decides under the lock but calls the controller after releasing it, and only while a
        // tryLock is waiting.
        val doConnect = lock.withLock {
            val transition = "onWorking(state=${stateName(state)})"
            Logger2.bluetooth.d(transition)
            log.add(transition)
            when (state) {
                1 -> true
                else -> false
            }
        }
        if (doConnect) {
            bluetooth.perform(BluetoothController.BluetoothAction.ConnectAction(address))
        }
    }

    private fun stateName(state: Int): String = when (state) {
        0 -> "Idle"
        1 -> "TryingToConnect"
        2 -> "Connect"
        3 -> "Failed"
        else -> "Unknown"
    }

    /**
     * Returns true when signalled before the timeout and false on timeout, resetting to idle. A
     * failure signal or an interrupt becomes an IOException. Calling it while not idle, including
     * a second call without unlock, throws AssertionError.
     */
    @Throws(IOException::class)
    override fun tryLock(tag: String, timeout: Long, timeUnit: TimeUnit): Boolean {
        return lock.withLock {
            if (state != 0) {
                Logger2.bluetooth.d(
                    log
                        .mapIndexed { index, s -> "$index: $s" }
                        .joinToString(separator = "\n")
                )
                throw AssertionError("Nested lock attempt state=$state")
            }
            log.clear()
            val transition = "lock(state=${stateName(state)}, tag=$tag)"
            Logger2.bluetooth.d(transition)
            log.add(transition)
            state = 1
            // The handlers take this same lock, which await releases while waiting, so they can
            // change state and signal.
            bluetooth.state.observe(stateListener, eventsLoop)
            try {
                val success: Boolean
                try {
                    success = condition.await(timeout, timeUnit)
                    if (!success) {
                        state = 0
                    } else if (state == 3) {
                        state = 0
                        throw IOException("Failed to switch to connecting state")
                    }
                } catch (iex: InterruptedException) {
                    state = 0
                    throw IOException(iex)
                }
                success
            } finally {
                bluetooth.state.removeObserver(stateListener)
                Logger2.bluetooth.d("Connection locker unlocked")
            }
        }
    }

    override fun unlock() {
        lock.withLock {
            val transition = "unlock(state=${stateName(state)})"
            Logger2.bluetooth.d(transition)
            log.add(transition)
            // ConnectedAction is sent only if the lock was granted; any other state just resets to
            // idle.
            if (state == 2) {
                bluetooth.perform(BluetoothController.BluetoothAction.ConnectedAction(address))
            }
            state = 0
        }
    }
}
