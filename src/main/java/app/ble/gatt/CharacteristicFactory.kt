/*
 * Declares how the GATT layer gets a GattCallback for one characteristic. There is one method per
 * access style: plain channel, write-only, chunked writer, subscription, or writable subscription.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic

interface CharacteristicFactory
{
    fun newWriter(characteristic: BluetoothGattCharacteristic, mtu: Int): GattCallback
    fun newCharacteristic(characteristic: BluetoothGattCharacteristic): GattCallback
    fun newSubscription(characteristic: BluetoothGattCharacteristic, repeatLastValue: Boolean): GattCallback
    fun newWritableSubscription(characteristic: BluetoothGattCharacteristic, repeatLastValue: Boolean, mtu: Int): GattCallback
    fun newChunkedWriter(characteristic: BluetoothGattCharacteristic, mtu: Int): GattCallback
}
