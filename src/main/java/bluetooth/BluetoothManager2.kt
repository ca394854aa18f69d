/*
 * Public face of the Bluetooth layer: scan returns a reader of scan events, bond takes a timeout
 * and reports a BondResult, and peripheral yields a session for a given address and type. The
 * current state is published as an Observable of BluetoothState, and the transitional states carry
 * a nextState value. The companion owns one process-wide events loop named bluetooth and builds
 * the concrete manager from a Context, the Services object and a receiver from the
 * BluetoothReceiver factory.
 */
package bluetooth

import android.content.Context
import device.Services
import java.util.concurrent.TimeUnit
import state.observable.Observable
import ui.EventsLoop

interface BluetoothManager2 {

    fun scan(settings: ScanFilter2) : NotificationReader

    val state: Observable<BluetoothState>

    fun bond(peripheral: ScanSession, timeout: Long, timeUnit: TimeUnit) : BondResult

    /**
     * requestBigMtu defaults to false when callers omit it.
     */
    fun peripheral(address: String, type: Int, requestBigMtu: Boolean = false): ScanSession

    fun start()

    fun stop()

    /**
     * Sealed hierarchy of manager states; states without data are singleton objects, so they can
     * be matched with is or compared by identity.
     */
    sealed class BluetoothState {
        object DeniedState: BluetoothState() {
            override fun toString(): String {
                return "Denied"
            }
        }

        object DisabledState: BluetoothState() {
            override fun toString(): String {
                return "Disabled"
            }
        }

        object StoppedState: BluetoothState() {
            override fun toString(): String {
                return "Stopped"
            }
        }

        object WorkingState: BluetoothState() {
            override fun toString(): String {
                return "Working"
            }
        }

        // Holds the controller that waits on this bond; BondingControllerImpl ignores a
        // BondingState for any other address and acts on it only while its own wait is active.
        class BondingState(val address: String, val lock: BondingController, val nextState: BluetoothState): BluetoothState() {
            override fun toString(): String {
                return "Bonding($address)"
            }
        }

        object LowEnergyScanningState: BluetoothState() {
            override fun toString(): String {
                return "LowEnergyScanning"
            }
        }

        object ClassicScanningState: BluetoothState() {
            override fun toString(): String {
                return "ClassicScanning"
            }
        }

        class StoppingLowEnergyScanState(val nextState: BluetoothState): BluetoothState() {
            override fun toString(): String {
                return "StoppingLowEnergyScan  [$nextState]"
            }
        }

        // toString nests the label of nextState, for example StoppingClassicScan [Working] for a
        // StoppingClassicScanState built with WorkingState.
        class StoppingClassicScanState(val nextState: BluetoothState): BluetoothState() {
            override fun toString(): String {
                return "StoppingClassicScan [$nextState]"
            }
        }

        class ConnectingState(val address: String, val nextState: BluetoothState): BluetoothState() {
            override fun toString(): String {
                return "Connecting[$address]"
            }
        }
    }

    /**
     * eventsLoop is created once, when the companion initialises, and defaultEventsLoop hands
     * every caller that same instance.
     */
    companion object BluetoothManagerFactory {
        val eventsLoop: EventsLoop = EventsLoop.create("bluetooth")
        fun defaultEventsLoop(): EventsLoop = eventsLoop
        /**
         * Each call builds a new BluetoothManager3 with its own receiver; only the events loop is
         * shared.
         */
        fun createManager(context: Context): BluetoothManager2 {
            return BluetoothManager3(context, Services, BluetoothReceiver.createReceiver())
        }
    }
}
