/*
 * Blocks a caller until one device is bonded, driving the bond through the manager's state
 * machine. waitForBond marks the controller active, observes manager state on the events loop and
 * awaits a condition. A Working state makes it request a BondAction, a BondingState for this
 * device makes it create the bond or finish if already bonded, and a Disabled or Stopped state
 * records failure. All paths share bondState under one lock, where 0 means idle, 1 waiting and 3
 * failed, and the finally block detaches the observer, reports BondedAction and resets to idle.
 */
package bluetooth

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.BOND_BONDED
import android.bluetooth.BluetoothDevice.BOND_BONDING
import android.bluetooth.BluetoothDevice.BOND_NONE
import bluetooth.BluetoothController.BluetoothAction
import bluetooth.BluetoothManager2.BluetoothState
import bluetooth.BluetoothManager2.BluetoothState.BondingState
import bluetooth.BluetoothManager2.BluetoothState.DisabledState
import bluetooth.BluetoothManager2.BluetoothState.StoppedState
import bluetooth.BluetoothManager2.BluetoothState.WorkingState
import state.observable.Observer
import ui.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

class BondingControllerImpl(
    val bluetooth: BluetoothController,
    val eventsLoop: EventsLoop,
    val device: BluetoothDevice
) :
    BondingController {

    private val lock = ReentrantLock()
    private val condition = lock.newCondition()
    private var bondState = 0

    /**
     * Returns false on timeout and true when signalled without failure; throws IOException if
     * failure was recorded or the thread was interrupted.
     */
    override fun waitForBond(timeout: Long, timeUnit: TimeUnit): Boolean {
        lock.withLock {
            // Only one wait at a time per controller; a second call while bondState is 1 gets an
            // AssertionError.
            if (bondState != 0) {
                throw AssertionError("Nested bond attempt")
            }

            bondState = 1

            // Attached after bondState is set to 1, so its handlers treat this wait as active;
            // they run on eventsLoop and block on the lock until await releases it.
            bluetooth.state.observe(eventsHandler, eventsLoop)

            try {
                // await releases the lock while it waits, which lets onBondStateChanged and the
                // state handlers take the lock and signal.
                if (!condition.await(timeout, timeUnit)) {
                    return false
                }

                // A signal with bondState 3 means a handler recorded failure, for example
                // BOND_NONE in onBondStateChanged or a Disabled state.
                if (bondState == 3) {
                    throw IOException("Failed to switch to bonding state")
                }
            } catch (e: InterruptedException) {
                throw IOException(e)
            } finally {
                // Runs on every exit, including timeout and exceptions, so the observer never
                // outlives the wait and bondState is 0 again for the next call.
                bluetooth.state.removeObserver(eventsHandler)
                bluetooth.perform(BluetoothAction.BondedAction(device.address))
                bondState = 0
            }

            return true
        }
    }

    /**
     * BOND_BONDING is an intermediate step and is ignored, BOND_NONE records failure, and any
     * other value, such as BOND_BONDED, just wakes the waiter, which then returns true.
     */
    override fun onBondStateChanged(state: Int) {
        if (state == BOND_BONDING) {
            return
        }

        lock.withLock {
            // Updates that arrive outside an active wait are dropped.
            if (bondState != 1) {
                return
            }

            if (state == BOND_NONE) {
                bondState = 3
            }

            condition.signalAll()
        }
    }

    /**
     * Runs on eventsLoop for each published state; scanning, connecting and the other states fall
     * through and are ignored.
     */
    private val eventsHandler: Observer<BluetoothState> = Observer<BluetoothState> { state ->
        when {
            state is DisabledState -> {
                onDisabled()
            }

            state is StoppedState -> {
                onStopped()
            }

            state is WorkingState -> {
                onWorking()
            }

            state is BluetoothState.BondingState -> {
                onBonding(state)
            }
        }
    }

    private fun onBonding(state: BondingState) {
        //  Skip other devices
        if (state.address != device.address) {
            return
        }

        lock.withLock {
            //  Only waiting for completion
            if (bondState != 1) {
                return
            }

            //  Complete bond of restart it. Complete by execution of a bond task.
            when {
                // A device already bonded ends the wait as a success; a device still in
                // BOND_BONDING matches neither branch, so the wait goes on.
                device.bondState == BOND_BONDED -> {
                    bondState = 0
                    condition.signalAll()
                }

                //  Start new bonding task if still not bonded
                device.bondState == BOND_NONE -> {
                    // false means the system did not start bonding, so failure is recorded at
                    // once; otherwise the outcome is left to onBondStateChanged.
                    if (!device.createBond()) {
                        bondState = 3
                        condition.signalAll()
                    }
                }
            }
        }
    }

    /**
     * A Disabled state ends an active wait with failure; outside a wait it does nothing.
     */
    private fun onDisabled() {
        lock.withLock {
            //  Only waiting for completion
            if (bondState != 1) {
                return
            }

            //  Turned off. Cancel operation.
            bondState = 3
            condition.signalAll()
        }
    }

    /**
     * A Stopped state ends an active wait with failure, the same way as Disabled.
     */
    private fun onStopped() {
        lock.withLock {
            //  Only waiting for completion
            if (bondState != 1) {
                return
            }

            //  Turned off. Cancel operation.
            bondState = 3
            condition.signalAll()
        }
    }

    /**
     * Asks the manager to bond this device and passes itself along so the resulting BondingState
     * can be matched back; this runs without the lock and whatever bondState is.
     */
    private fun onWorking() = bluetooth.perform(
        BluetoothAction.BondAction(
            device.address,
            this@BondingControllerImpl
        )
    )
}
