/*
 * Implements CharacteristicFactory by building one concrete callback class per method. Each one
 * gets the GattConnection and ChannelFactory captured at construction, so every characteristic
 * built here uses the same connection.
 */
package app.ble.gatt

import android.bluetooth.BluetoothGattCharacteristic
import bluetooth.ChannelFactory

class CharacteristicFactoryImpl(private val gatt: GattConnection, private val factory: ChannelFactory) : CharacteristicFactory
{
    override fun newWriter(characteristic: BluetoothGattCharacteristic, mtu: Int): GattCallback =
        WriteOnlyCharacteristic(this.gatt, characteristic, this.factory, mtu)

    override fun newCharacteristic(characteristic: BluetoothGattCharacteristic): GattCallback =
        CharacteristicChannel(this.gatt, characteristic, this.factory)

    override fun newSubscription(characteristic: BluetoothGattCharacteristic, repeatLastValue: Boolean): GattCallback =
        SubscribedCharacteristic(this.gatt, characteristic, this.factory, repeatLastValue)

    override fun newWritableSubscription(characteristic: BluetoothGattCharacteristic, repeatLastValue: Boolean, mtu: Int): GattCallback =
        WritableSubscribedCharacteristic(this.gatt, characteristic, this.factory, repeatLastValue, mtu)

    // newWriter builds a standalone write-only callback, but this one extends
    // CharacteristicChannel, so it keeps channel behaviour and also accepts writes. Both pass mtu
    // through to the WriterFlow that each readCharacteristic call creates.
    override fun newChunkedWriter(characteristic: BluetoothGattCharacteristic, mtu: Int): GattCallback =
        ChunkedCharacteristicWriter(this.gatt, characteristic, this.factory, mtu)
}
