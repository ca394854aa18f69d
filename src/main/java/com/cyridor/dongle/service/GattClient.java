/*
 * BLE GATT client built on the Nordic BleManager. During service discovery it finds one write
 * characteristic, and optionally one read characteristic, inside the requested service. Connect
 * queues a connection with success and failure callbacks. Writes are queued on the chosen
 * characteristic, split into several packets when needed. When services are invalidated, both
 * characteristics are cleared.
 */
package com.cyridor.dongle.service;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;

import java.util.UUID;

import no.nordicsemi.android.ble.BleManager;
import no.nordicsemi.android.ble.callback.FailCallback;
import no.nordicsemi.android.ble.callback.SuccessCallback;

final class GattClient extends BleManager {

    /**
     * Set during discovery; cleared by onServicesInvalidated.
     */
    private BluetoothGattCharacteristic readCharacteristic;
    private BluetoothGattCharacteristic writeCharacteristic;

    /**
     * No-response by default. Discovery switches it to match the write characteristic's
     * properties.
     */
    private int writeType = BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE;

    private final BluetoothDevice device;

    private final UUID serviceUuid;
    private final UUID writeUuid;
    private final UUID readUuid;

    private final Handler handler;

    public GattClient(final Context context, final Handler handler, final BluetoothDevice device, final UUID serviceUuid, final UUID writeUuid, final UUID readUuid) {
        super(context, handler);

        this.device = device;

        this.serviceUuid = serviceUuid;
        this.writeUuid = writeUuid;
        this.readUuid = readUuid;

        this.handler = handler;
    }

    @Override
    protected BleManager.BleManagerGattCallback getGattCallback() {
        return new BleManager.BleManagerGattCallback() {
            @Override
            protected boolean isRequiredServiceSupported(BluetoothGatt gatt) {
                // Only characteristics inside the service with serviceUuid are considered. A later
                // match overwrites an earlier one.
                for(BluetoothGattService service : gatt.getServices()) {
                    if(service.getUuid().equals(serviceUuid)) {
                        for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                            final UUID uuid = characteristic.getUuid();
                            final int properties = characteristic.getProperties();

                            if(uuid.equals(readUuid) && (properties & BluetoothGattCharacteristic.PROPERTY_READ) != 0) {
                                readCharacteristic = characteristic;
                            }

                            // A characteristic qualifies as the write target if it supports any of
                            // the three write kinds.
                            if(uuid.equals(writeUuid) && (properties & (BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE)) != 0) {
                                writeCharacteristic = characteristic;

                                // Plain write is preferred. A characteristic with only signed
                                // write gets the signed type, and one with write-without-response
                                // keeps the default. For example, properties WRITE_NO_RESPONSE
                                // alone leave the type at no-response.
                                if((properties & BluetoothGattCharacteristic.PROPERTY_WRITE) != 0) {
                                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT;
                                } else if((properties & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) == 0) {
                                    writeType = BluetoothGattCharacteristic.WRITE_TYPE_SIGNED;
                                }
                            }
                        }
                    }
                }

                // Only the write characteristic is required; a missing read characteristic still
                // counts as supported.
                return writeCharacteristic != null;
            }

            @Override
            protected void initialize() {
                // Sets the MTU value the manager works with to a fixed number; nothing here queues
                // an MTU request.
                GattClient.this.overrideMtu(67);
            }

            @Override
            protected void onServicesInvalidated() {
                // Locks on the client instance while both characteristics are cleared.
                synchronized(GattClient.this) {
                    writeCharacteristic = readCharacteristic = null;
                }
            }
        };
    }

    public void connect(final SuccessCallback connectCallback, final FailCallback failureCallback) {
        // The request is only queued; the callbacks run later with the outcome.
        connect(device)
        .done(connectCallback)
        .fail(failureCallback)
        .enqueue();
    }

    /**
     * split lets data longer than one packet go out in several writes. The method returns true
     * once the request is queued, whatever its outcome.
     */
    public boolean writeData(final byte[] data) {
        writeCharacteristic(writeCharacteristic, data, writeType)
        .split()
        .enqueue();
        return true;
    }
}
