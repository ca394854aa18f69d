/*
 * Peripheral is a ScanSession whose Factory builds a GattPeripheral on the shared
 * BluetoothManager2 events loop, with a factory that opens a GattConnection from the given
 * context, device, connection lock and big-MTU flag.
 */
package app.ble.gatt

import android.bluetooth.BluetoothDevice
import android.content.Context
import bluetooth.BluetoothManager2
import bluetooth.ConnectionLocker
import bluetooth.ScanListener
import bluetooth.ScanSession

interface Peripheral : ScanSession {

	companion object Factory {

		fun create(context: Context, bluetooth: BluetoothManager2, scanner: ScanListener, connectionLock: ConnectionLocker, device: BluetoothDevice, requestBigMtu: Boolean): Peripheral {
			val eventsLoop = BluetoothManager2.eventsLoop
			val factory: (String) -> GattConnection = { s -> GattConnection(s, context, device, connectionLock, requestBigMtu) }
			return GattPeripheral(bluetooth, eventsLoop, device, scanner, connectionLock, factory)
		}
	}
}
