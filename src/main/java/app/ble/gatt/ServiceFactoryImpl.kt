/*
 * Builds a GattServiceSession for each service, passing the characteristic factory and mtu
 * through.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattService

class ServiceFactoryImpl : ServiceFactory
{
    override fun newService(service: BluetoothGattService, factory: CharacteristicFactory, mtu: Int): GattDeviceListener =
        GattServiceSession(service, factory, mtu)
}
