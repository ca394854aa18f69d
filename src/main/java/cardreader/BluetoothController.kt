/*
 * Publishes Bluetooth availability as an observable value, one of two singleton statuses that each
 * print their own name through toString.
 */
package cardreader

import state.observable.Observable

interface BluetoothController {
    interface BluetoothStatus {
        object Available : BluetoothStatus {
            override fun toString(): String = "Available"
        }

        object BluetoothDisabled : BluetoothStatus {
            override fun toString(): String = "BluetoothDisabled"
        }
    }

    val state: Observable<BluetoothStatus>
}
