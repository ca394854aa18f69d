/*
 * Defines a reader scanner that is driven by submitted actions and watched through an observable
 * ScanState, plus a factory that picks a scan configuration for each reader model. Callers push
 * ScanAction values through submit and read the current ScanState from state. The action set mixes
 * caller commands (start, stop, select by tag) with events reported by the scanning side, such as
 * devices found or lost and the scanner thread starting or stopping. The factory builds a
 * ReaderScanConfig for the requested model and hands it, together with the Bluetooth manager and
 * an optional connection checker, to DefaultReaderScanner.
 */
package readers.pairing

import cardreader.BluetoothController
import bluetooth.BluetoothManager2
import bluetooth.NotificationReader
import bluetooth.ScanResult2
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import cardreader.state.MirivoReaderV2Uuids
import cardreader.state.MirivoReaderV3Uuids
import state.observable.Observable

interface ScanController {

    val state: Observable<ScanState>

    /**
     * Caller commands and scanner-reported events both arrive here, since all of them are
     * ScanAction subtypes.
     */
    fun submit(action: ScanAction)

    sealed class ScanAction {
        object StartAction : ScanAction() {
            override fun toString(): String = "Start"
        }

        object StopAction : ScanAction() {
            override fun toString(): String = "Stop"
        }

        class SelectAction(val tag: String) : ScanAction() {
            override fun toString(): String = "Select[$tag]"
        }

        sealed class ScannerEvent : ScanAction() {
            class DeviceFound(val scanResult: ScanResult2, val isPowerOn: Boolean) : ScanAction() {
                /**
                 * The log form shows only the device name and address; isPowerOn is left out.
                 */
                override fun toString(): String = "DeviceFound[${scanResult.name},${scanResult.address}]"
            }

            class DeviceLost(val scanResult: ScanResult2) : ScanAction() {
                override fun toString(): String = "DeviceLost[${scanResult.name},${scanResult.address}]"
            }

            /**
             * Carries the NotificationReader in use, which is the same type that ScanningState
             * keeps as its scanner.
             */
            class ScannerThreadStarted(val scanner: NotificationReader) : ScannerEvent() {
                override fun toString(): String = "ScannerThreadStarted"
            }

            object ScannerThreadStopped : ScannerEvent() {
                override fun toString(): String = "ScannerThreadStopped"
            }

            object BluetoothDisabledEvent : ScannerEvent() {
                override fun toString(): String = "BluetoothDisabled"
            }

            object ReaderConnectionAvailable : ScannerEvent() {
                override fun toString(): String = "ReaderConnectionAvailable"
            }
        }
    }

    sealed class ScanState {
        object InitialState : ScanState() {
            override fun toString(): String = "Initial"
        }

        object BluetoothDisabledState : ScanState() {
            override fun toString(): String = "BluetoothDisabled"
        }

        object InitializingScannerState : ScanState() {
            override fun toString(): String = "InitializingScanner"
        }

        /**
         * Pairs the current device list with the NotificationReader in use; toString hides both,
         * so logs show only "Scanning".
         */
        class ScanningState(val devices: List<Device>, val scanner: NotificationReader) : ScanState() {
            override fun toString(): String = "Scanning"
        }

        /**
         * Records the state to move to once the scanner has finished stopping.
         */
        class StoppingScannerState(val nextState: ScanState) : ScanState() {
            override fun toString(): String = "StoppingScanner"
        }

        /**
         * Carries the chosen Device; its log form exposes only the address.
         */
        class DoneState(val device: Device) : ScanState() {
            override fun toString(): String = "Done[${device.address}]"
        }

        class FailedState(private val error: ScanError) : ScanState() {
            override fun toString(): String = "Failed"
        }
    }

    /**
     * Reasons a scan can end; FailedState stores one of these.
     */
    enum class ScanError {
        Cancelled,
        Failed,
    }

    companion object ScanControllerFactory {
        /**
         * Only the three Mirivo models can be scanned for; any other model throws
         * IllegalArgumentException before a scanner is built.
         */
        fun create(
            model: ReaderModel,
            bluetooth: BluetoothManager2,
            readerConnectionAvailabilityChecker: BluetoothController?,
        ): ScanController {
            // Each supported model maps to its own ReaderScanConfig. V1 is matched by a
            // manufacturer code through MirivoV1ScanConfig, while V2 and V3 share MirivoScanConfig
            // and differ only in the service UUID taken from their UUID holders.
            val config = when (model) {
                ReaderModel.MirivoV1 -> MirivoV1ScanConfig(
                    model = model,
                    manufacturerCode = 7936
                )
                ReaderModel.MirivoV2 -> MirivoScanConfig(
                    model = model,
                    serviceUUID = MirivoReaderV2Uuids.serviceUuid
                )
                ReaderModel.MirivoV3 -> MirivoScanConfig(
                    model = model,
                    serviceUUID = MirivoReaderV3Uuids.serviceUuid
                )
                else -> throw IllegalArgumentException("Can't scan for reader $model")
            }
            // The config is passed positionally between named arguments, and
            // readerConnectionAvailabilityChecker may be null; it is forwarded unchanged.
            return DefaultReaderScanner(
                bluetooth = bluetooth,
                config,
                readerConnectionAvailabilityChecker = readerConnectionAvailabilityChecker
            )
        }
    }
}
