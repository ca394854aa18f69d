/*
 * Models reader pairing as a state machine: callers watch `state` and push both user intents and
 * collaborator updates through `dispatch`. PairingState names the steps, from loading known
 * readers through model selection, scanning, bond checking and code confirmation to success or
 * failure, and each step carries the data and controllers that step works with. PairingAction
 * mixes user commands with wrapper actions that relay state changes of the readers info loader,
 * model selector, scanner, bonder and readers manager into that same dispatch path. The companion
 * factory wires these collaborators, a pairing tracker and an events loop into a
 * ReaderSettingsStore.
 */
package readers.pairing

import analytics2.AnalyticsTracker
import asn1.CardReaderState
import cardreader.CardReaderInfo
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import readers.ReadersManager
import state.observable.Observable
import ui.EventsLoop
import java.util.UUID

interface ReaderPairingStore {
    val state: Observable<PairingState>

    /**
     * Single entry point: user commands and the relayed *StateChanged updates arrive here in the
     * same form.
     */
    fun dispatch(action: PairingAction)

    /**
     * Every concrete subclass overrides toString with its bare name, and only BondFailed adds data
     * (its error), so logged states never show readers, devices, codes or controllers.
     */
    sealed class PairingState {
        object Initial : PairingState() {
            override fun toString(): String {
               return "Initial"
            }
        }

        // Wraps another PairingState in nextState instead of dropping it, so the fields of that
        // state, such as a Scanning state's model, devices and scanner, stay reachable.
        class BluetoothDisabled(val nextState: PairingState) : PairingState() {
            override fun toString(): String {
                return "BluetoothDisabled"
            }
        }

        // directPair defaults to null here; Readers carries it on, null when pairing is not direct.
        class Loading(
            val invalidateIfEmpty: Boolean,
            val readersInfoLoader: ReadersInfoLoader,
            val directPair: DirectPairData? = null
        ) : PairingState() {
            override fun toString(): String {
                return "Loading"
            }
        }

        // Keeps the readersInfoLoader next to the loaded CardReaderState list, so that loader
        // instance stays reachable from this state.
        class Readers(
            val readers: List<CardReaderState>,
            val readersInfoLoader: ReadersInfoLoader,
            val directPair: DirectPairData?
        ) : PairingState() {
            override fun toString(): String {
                return "Readers"
            }
        }

        // Unlike Scanning, this state requires a non-null directPair and has no
        // isModelAutoSelected field.
        class DirectPairScanning(
            val model: ReaderModel,
            val devices: List<Device>,
            val directPair: DirectPairData,
            val readerScanner: ScanController
        ) : PairingState() {
            override fun toString(): String {
                return "DirectPairScanning"
            }
        }

        // Holds only directPair: no ReaderModel, device list or ScanController survives into this
        // state.
        class DirectPairFailed(
            val directPair: DirectPairData
        ) : PairingState() {
            override fun toString(): String {
                return "DirectPairFailed"
            }
        }

        // LoadingModels and SelectModel both hold a ReaderModelSelector; SelectModel adds the
        // DetectedReaders list to choose from.
        class LoadingModels(val readerModelPicker: ReaderModelSelector) : PairingState() {
            override fun toString(): String {
                return "LoadingModels"
            }
        }

        class SelectModel(
            val availableModels: List<DetectedReaders>,
            val readerModelPicker: ReaderModelSelector
        ) : PairingState() {
            override fun toString(): String {
                return "SelectModel"
            }
        }

        // ShowPowerOnInstructions, StartPairingMode and Info carry only model and
        // isModelAutoSelected, with no scan or bond controller.
        class ShowPowerOnInstructions(
            val model: ReaderModel,
            val isModelAutoSelected: Boolean
        ) : PairingState() {
            override fun toString(): String {
                return "ShowPowerOnInstructions"
            }
        }

        class StartPairingMode(
            val model: ReaderModel,
            val isModelAutoSelected: Boolean
        ) : PairingState() {
            override fun toString(): String {
                return "StartPairingMode"
            }
        }

        // isModelAutoSelected travels from here through the bond-checking, bonding, confirm and
        // finalizing states into BondFailed, but BondSuccess drops it.
        class Scanning(
            val model: ReaderModel,
            val devices: List<Device>,
            val isModelAutoSelected: Boolean,
            val readerScanner: ScanController
        ) : PairingState() {
            override fun toString(): String {
                return "Scanning"
            }
        }

        class Info(
            val model: ReaderModel,
            val isModelAutoSelected: Boolean
        ) : PairingState() {
            override fun toString(): String {
                return "Info"
            }
        }

        // First state tied to a single Device; it has no BondingController yet, which first
        // appears in Bonding.
        class CheckingBondStatus(
            val model: ReaderModel,
            val device: Device,
            val isModelAutoSelected: Boolean,
            val directlyPairType: PairingType?
        ) : PairingState() {
            override fun toString(): String {
                return "CheckingBondStatus"
            }
        }

        class Bonding(
            val model: ReaderModel,
            val device: Device,
            val isModelAutoSelected: Boolean,
            val directlyPairType: PairingType?,
            val readerBonder: BondingController
        ) : PairingState() {
            override fun toString(): String {
                return "Bonding"
            }
        }

        sealed class BondingStateCommon : PairingState() {
            abstract val model: ReaderModel
            abstract val device: Device
            abstract val isModelAutoSelected: Boolean
            abstract val directlyPairType: PairingType?
            abstract val readerBonder: BondingController
        }

        // ConfirmCode and ConfirmCodeOnReader have identical fields, so handlers must tell them
        // apart by class. Because code is an Int, leading zeros are not kept: 012345 is held as
        // 12345.
        class ConfirmCode(
            val code: Int,
            val model: ReaderModel,
            val device: Device,
            val isModelAutoSelected: Boolean,
            val directlyPairType: PairingType?,
            val readerBonder: BondingController
        ) : PairingState() {
            override fun toString(): String {
                return "ConfirmCode"
            }
        }

        class ConfirmCodeOnReader(
            val code: Int,
            val model: ReaderModel,
            val device: Device,
            val isModelAutoSelected: Boolean,
            val directlyPairType: PairingType?,
            val readerBonder: BondingController
        ) : PairingState() {
            override fun toString(): String {
                return "ConfirmCodeOnReader"
            }
        }

        // Last state holding the BondingController; BondSuccess and BondFailed hold none.
        class FinalizingBonding(
            val model: ReaderModel,
            val device: Device,
            val isModelAutoSelected: Boolean,
            val directlyPairType: PairingType?,
            val readerBonder: BondingController
        ) : PairingState() {
            override fun toString(): String {
                return "FinalizingBonding"
            }
        }

        // Replaces model and device with the reader's tag and CardReaderInfo; tag has the same
        // name and type as the key taken by PairingAction.Forget.
        class BondSuccess(
            val tag: String,
            val info: CardReaderInfo,
            val directlyPairType: PairingType?
        ) : PairingState() {
            override fun toString(): String {
                return "BondSuccess"
            }
        }

        // Keeps model, device and both flags but no BondingController. Its toString prints the
        // error's own text, for example BondFailed[X] where X is the error's toString.
        class BondFailed(
            val error: BondingController.BondingError,
            val model: ReaderModel,
            val device: Device,
            val isModelAutoSelected: Boolean,
            val directlyPairType: PairingType?
        ) : PairingState() {
            override fun toString(): String {
                return "BondFailed[$error]"
            }
        }

        object Invalid : PairingState() {
            override fun toString(): String {
                return "Invalid"
            }
        }
    }

    /**
     * Subclasses that take an argument print it in toString, except Start, which leaves out
     * directPair; the five *StateChanged wrappers print only the wrapped state's class name.
     */
    sealed class PairingAction {
        class Start(val directPair: DirectPairData?) : PairingAction() {
            override fun toString(): String {
                return "Start"
            }
        }
        object Stop : PairingAction() {
            override fun toString(): String {
                return "Stop"
            }
        }
        object Return : PairingAction() {
            override fun toString(): String {
                return "Return"
            }
        }
        object Continue : PairingAction() {
            override fun toString(): String {
                return "Continue"
            }
        }
        class SelectModel(val model: ReaderModel) : PairingAction() {
            override fun toString(): String {
                return "SelectModel[$model]"
            }
        }
        /**
         * Names the device by an address String, while the bonding states hold Device objects.
         */
        class BondDevice(val address: String) : PairingAction() {
            override fun toString(): String {
                return "BondDevice[$address]"
            }
        }

        /**
         * Shares its name with PairingState.DirectPairFailed; inside this interface the two are
         * told apart only by their enclosing sealed class.
         */
        object DirectPairFailed : PairingAction() {
            override fun toString(): String {
                return "DirectPairFailed"
            }
        }

        object ResetDirectPair : PairingAction() {
            override fun toString(): String {
                return "ResetDirectPair"
            }
        }

        /**
         * Carries no value, unlike the ConfirmCode state of the same name with its Int code.
         */
        object ConfirmCode : PairingAction() {
            override fun toString(): String {
                return "ConfirmCode"
            }
        }

        class Forget(val tag: String) : PairingAction() {
            override fun toString(): String {
                return "Forget[$tag]"
            }
        }

        object ConnectReader : PairingAction() {
            override fun toString(): String {
                return "ConnectReader"
            }
        }

        object Info : PairingAction() {
            override fun toString(): String {
                return "Info"
            }
        }

        /**
         * Requires non-null DirectPairData, whereas Start accepts null.
         */
        class SwitchToDirectPair(val directPair: DirectPairData) : PairingAction() {
            override fun toString(): String {
                return "SwitchToDirectPair[$directPair]"
            }
        }

        /**
         * toString uses javaClass.simpleName, so a failed loader logs as
         * ReadersInfoLoaderStateChanged[Failed], without the error that
         * ReadersInfoLoaderState.Failed's own toString would add.
         */
        class ReadersInfoLoaderStateChanged(
            val state: ReadersInfoLoader.ReadersInfoLoaderState
        ) : PairingAction() {
            override fun toString(): String {
                return "ReadersInfoLoaderStateChanged[${state.javaClass.simpleName}]"
            }
        }

        /**
         * Same relay pattern for the ReaderModelSelector's SelectionState.
         */
        class ReaderModelPickerStateChanged(
            val state: ReaderModelSelector.SelectionState
        ) : PairingAction() {
            override fun toString(): String {
                return "ReaderModelPickerStateChanged[${state.javaClass.simpleName}]"
            }
        }

        /**
         * Same relay pattern for a ScanController's ScanState.
         */
        class ReaderScannerStateChanged(
            val state: ScanController.ScanState
        ) : PairingAction() {
            override fun toString(): String {
                return "ReaderScannerStateChanged[${state.javaClass.simpleName}]"
            }
        }

        /**
         * Same relay pattern for a BondingController's BondingState.
         */
        class ReaderBonderStateChanged(
            val state: BondingController.BondingState
        ) : PairingAction() {
            override fun toString(): String {
                return "ReaderBonderStateChanged[${state.javaClass.simpleName}]"
            }
        }

        /**
         * Same relay pattern for the ReadersManager's ManagerState.
         */
        class ReadersManagerStateChanged(
            val state: ReadersManager.ManagerState
        ) : PairingAction() {
            override fun toString(): String {
                return "ReadersManagerStateChanged[${state.javaClass.simpleName}]"
            }
        }
    }

    /**
     * The scanner and bonder factories take a ReaderModel, or a ReaderModel and Device, as
     * arguments, so those controllers are built from values chosen inside the flow; the loader and
     * model-picker factories take none.
     */
    companion object PairingStoreFactory {

        /**
         * The same id goes to the store and to PairingTracker.create, while the AnalyticsTracker
         * reaches only the tracker, not the store.
         */
        fun create(
            id: UUID,
            readersManager: ReadersManager,
            analytics: AnalyticsTracker,
            readersInfoLoaderFactory: () -> ReadersInfoLoader,
            readerModelPickerFactory: () -> ReaderModelSelector,
            readerScannerFactory: (ReaderModel) -> ScanController,
            readerBonderFactory: (ReaderModel, Device) -> BondingController,
            eventsLoop: EventsLoop
        ): ReaderPairingStore = ReaderSettingsStore(
            id,
            readersManager,
            PairingTracker.create(id, analytics),
            readersInfoLoaderFactory,
            readerModelPickerFactory,
            readerScannerFactory,
            readerBonderFactory,
            eventsLoop
        )
    }
}
