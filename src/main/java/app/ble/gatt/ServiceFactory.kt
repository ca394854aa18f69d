/*
 * Declares how a GATT service is turned into a GattDeviceListener.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattService

interface ServiceFactory
{
    fun newService(service: BluetoothGattService, factory: CharacteristicFactory, mtu: Int): GattDeviceListener
}
