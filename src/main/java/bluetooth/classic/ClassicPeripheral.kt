/*
 * Defines the classic peripheral contract, which adds bonding and callbacks for connection state
 * and service discovery on top of ScanSession. Its factory builds a ClassicBluetoothPeripheral. By
 * default the peripheral and a bonding controller created for the same device share one events
 * loop.
 */
package bluetooth.classic

import android.bluetooth.BluetoothDevice
import bluetooth.BluetoothController
import bluetooth.BluetoothManager2
import bluetooth.BondResult
import bluetooth.BondingController
import bluetooth.ScanSession
import device.BluetoothAccess
import ui.EventsLoop
import java.util.concurrent.TimeUnit

interface ClassicPeripheral : ScanSession {

    fun bond(timeout: Long, timeUnit: TimeUnit): BondResult

    fun onConnectionStateChanged(newState: Int)

    fun onServicesDiscovered()

    companion object PeripheralFactory {
        fun createPeripheral(
            bluetooth: BluetoothController,
            bluetoothInfo: BluetoothAccess,
            device: BluetoothDevice,
            factory: ConnectionFactory2,
            eventsLoop: EventsLoop = BluetoothManager2.eventsLoop,
            bondLock: BondingController = BondingController.createController(
                device = device,
                bluetooth = bluetooth,
                eventsLoop = eventsLoop
            ),
            discoveryTimeout: Long = 30,
            discoveryTimeoutUnits: TimeUnit = TimeUnit.SECONDS
        ): ClassicPeripheral {
            return ClassicBluetoothPeripheral(
                bluetooth,
                bluetoothInfo,
                device,
                factory,
                bondLock,
                discoveryTimeout,
                discoveryTimeoutUnits,
                eventsLoop
            )
        }
    }
}
