/*
 * Bridges Android's BluetoothGattCallback to a GattCallback2. Each platform callback is logged,
 * except writes, and passed on, mostly by posting onto the given Handler so the receiver runs on
 * that handler's thread. Characteristic callbacks unpack the service, UUID and value bytes first.
 * Both the deprecated and the API 33 overloads of changed and read feed the same receiver methods.
 */
package app.ble.gatt

import android.annotation.TargetApi
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import app.logging3.Logger as Logger2

/**
 * Forwards GATT callbacks to the given callback, posting all but MTU changes on the handler
 */
class GattCallbackAdapter(private val handler: Handler, private val callback: GattCallback2) : BluetoothGattCallback()
{
    @Suppress("OverridingDeprecatedMember")
    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?)
    {
        Logger2.BluetoothGattWrapper.log("Characteristic changed: ${characteristic?.uuid} device: ${gatt?.device?.address}")
        // The bytes are read now, on the callback thread. The posted call then sees the value
        // present when this callback fired, not whatever the shared characteristic object holds
        // when the post runs.
        val bs = characteristic?.value
        this.handler.post { this.callback.onCharacteristicChanged(characteristic?.service, characteristic?.uuid, bs) }
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int)
    {
        Logger2.BluetoothGattWrapper.log("Characteristic read: ${characteristic?.uuid} device: ${gatt?.device?.address}")
        val bs = characteristic?.value
        // Status comes first in the receiver's read call, unlike the changed callback, which
        // carries no status at all.
        this.handler.post { this.callback.onCharacteristicRead2(status, characteristic?.service, characteristic?.uuid, bs) }
    }

    @Suppress("OverridingDeprecatedMember")
    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int)
    {
        // Write callbacks are not logged, and the status is passed on unchanged, so the receiver
        // must check it for failure.
        val bs = characteristic?.value
        this.handler.post { this.callback.onCharacteristicWrite2(status, characteristic?.service, characteristic?.uuid, bs) }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int)
    {
        Logger2.BluetoothGattWrapper.log("New connection state for [${gatt?.device?.address}] state: $newState, status $status")
        this.handler.post { this.callback.onConnectionStateChange(gatt, status, newState) }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int)
    {
        Logger2.BluetoothGattWrapper.log("Descriptor updated: ${descriptor?.uuid} device: ${gatt?.device?.address}")
        this.handler.post { this.callback.onDescriptorWrite2(gatt, descriptor, status) }
    }

    override fun onMtuChanged(gatt: BluetoothGatt?, mtu: Int, status: Int)
    {
        Logger2.BluetoothGattWrapper.log("Mtu changed: $mtu status: $status device: ${gatt?.device?.address}")
        // This runs directly on the platform callback thread, not on the handler. onMtuChanged2
        // must therefore tolerate being called from a different thread than the posted callbacks.
        this.callback.onMtuChanged2(mtu, status)
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int)
    {
        Logger2.BluetoothGattWrapper.log("Services discovered: $status device: ${gatt?.device?.address}")
        this.handler.post { this.callback.onServicesDiscovered(gatt, status) }
    }

    /**
     * From API 33 the platform passes the value as a parameter, so no field read is needed before
     * posting.
     */
    @TargetApi(33)
    override fun onCharacteristicChanged(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray)
    {
        Logger2.BluetoothGattWrapper.log("Characteristic changed v2: ${characteristic.uuid} device: ${gatt.device?.address}")
        this.handler.post { this.callback.onCharacteristicChanged(characteristic.service, characteristic.uuid, value) }
    }

    @TargetApi(33)
    override fun onCharacteristicRead(gatt: BluetoothGatt, characteristic: BluetoothGattCharacteristic, value: ByteArray, status: Int)
    {
        Logger2.BluetoothGattWrapper.log("Characteristic read v2: ${characteristic.uuid} device: ${gatt.device?.address}")
        this.handler.post { this.callback.onCharacteristicRead2(status, characteristic.service, characteristic.uuid, value) }
    }
}
