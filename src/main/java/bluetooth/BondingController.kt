/*
 * Contract for blocking until one device is bonded while system bond state changes are fed in
 * through onBondStateChanged; the factory builds BondingControllerImpl from a device, the
 * controller and an events loop.
 */
package bluetooth

import android.bluetooth.BluetoothDevice
import ui.EventsLoop
import java.io.IOException
import java.util.concurrent.TimeUnit

interface BondingController {

    @Throws(IOException::class)
    fun waitForBond(timeout: Long, timeUnit: TimeUnit): Boolean
    fun onBondStateChanged(state: Int)

    companion object BondingControllerFactory {
        fun createController(
            device: BluetoothDevice,
            bluetooth: BluetoothController,
            eventsLoop: EventsLoop
        ): BondingController {
            return BondingControllerImpl(bluetooth, eventsLoop, device)
        }
    }
}
