/*
 * Extends the manager interface with a single entry point, perform, that takes commands and events
 * as BluetoothAction values. Actions without parameters are singleton objects, while those tied to
 * a device are classes carrying its address. Each action overrides toString to give a short label,
 * with the address in brackets where there is one.
 */
package bluetooth

interface BluetoothController : BluetoothManager2 {
    /**
     * Accepts any BluetoothAction; BondingControllerImpl calls it with BondAction when the state
     * turns Working, and with BondedAction each time a wait ends, whatever the outcome.
     */
    fun perform(action: BluetoothAction)

    /**
     * Sealed, so a when over actions can cover every subtype without an else branch.
     */
    sealed class BluetoothAction {
        object TurnOffAction: BluetoothAction() {
            override fun toString(): String {
                return "TurnOff"
            }
        }

        object TurnOnAction: BluetoothAction() {
            override fun toString(): String {
                return "TurnOn"
            }
        }

        object ResumeAction: BluetoothAction() {
            override fun toString(): String {
                return "Resume"
            }
        }

        object PermissionChangeAction: BluetoothAction() {
            override fun toString(): String {
                return "PermissionChange"
            }
        }

        object PauseAction: BluetoothAction() {
            override fun toString(): String {
                return "Pause"
            }
        }

        // Carries the BondingController that sent it, so whoever handles the action can reach the
        // waiting controller; address is non-null here, unlike BondedAction.
        class BondAction(val address: String, val lock: BondingController) : BluetoothAction() {
            override fun toString(): String {
                return "Bond[$address]"
            }
        }

        // Address is nullable because it comes from BluetoothDevice.address; BondingControllerImpl
        // sends it from a finally block, so it follows success, timeout and failure alike.
        class BondedAction(val address: String?) : BluetoothAction() {
            override fun toString(): String {
                return "Bonded[$address]"
            }
        }

        // state is a raw Int, the same kind of bond state code that BluetoothCallbacks reports.
        class BondStateAction(val address: String?, val state: Int) : BluetoothAction() {
            override fun toString(): String {
                return "BondState[$address, $state]"
            }
        }

        object StartLowEnergyScanAction: BluetoothAction() {
            override fun toString(): String {
                return "StartLowEnergyScan"
            }
        }

        object StopLowEnergyScanAction: BluetoothAction() {
            override fun toString(): String {
                return "StopLowEnergyScan"
            }
        }

        object StartClassicScanAction: BluetoothAction() {
            override fun toString(): String {
                return "StartClassicScan"
            }
        }

        object StopClassicScanAction: BluetoothAction() {
            override fun toString(): String {
                return "StopClassicScan"
            }
        }

        class ConnectAction(val address: String): BluetoothAction() {
            override fun toString(): String {
                return "Connect [$address]"
            }
        }

        class ConnectedAction(val address: String): BluetoothAction() {
            override fun toString(): String {
                return "Connected [$address]"
            }
        }
    }
}
