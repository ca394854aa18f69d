/*
 * Turns Bluetooth system broadcasts into calls on one listener. register stores the listener and
 * subscribes this receiver to eight adapter and device actions. onReceive dispatches on the action
 * string to a private handler, which reads the device and extras from the intent and passes a
 * reduced form (address plus a state number, or the device itself) to the listener. The listener
 * field also serves as the registration flag, and every handler checks it for null, so broadcasts
 * that arrive after unregister are dropped.
 */
package com.zalsavel.payments.android.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import x9.BluetoothEventListener;
import x9.BluetoothEventSource;

public final class BluetoothBroadcastsReceiverImpl extends BroadcastReceiver implements BluetoothEventSource {
    /**
     * Non-null only between register and unregister; both methods test it to decide whether the
     * receiver is currently registered.
     */
    private BluetoothEventListener listener;

    // 11 and 14: (BLE) turning on, 13 and 16: (BLE) turning off
    private final void handleAdapterState(Intent intent) {
        // A missing extra defaults to 12, which matches none of the branches below, so it produces
        // no callback.
        int state = intent.getIntExtra("android.bluetooth.adapter.extra.STATE", 12);
        // In the nested branches, 13 and 16 both call onAdapterTurningOff, 14 calls
        // onAdapterTurningOn, and 11 falls through to the bottom block. Any other value, such as
        // the default 12, returns with no callback.
        if (state != 11) {
            if (state != 16) {
                if (state != 13) {
                    if (state == 14 && this.listener != null) {
                        BluetoothEventListener bluetoothEventListener = this.listener;
                        bluetoothEventListener.onAdapterTurningOn();
                        return;
                    }
                    return;
                } else if (this.listener != null) {
                    BluetoothEventListener bluetoothEventListener = this.listener;
                    bluetoothEventListener.onAdapterTurningOff();
                    return;
                } else {
                    return;
                }
            } else if (this.listener != null) {
                BluetoothEventListener bluetoothEventListener = this.listener;
                bluetoothEventListener.onAdapterTurningOff();
                return;
            } else {
                return;
            }
        }
        if (this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            bluetoothEventListener.onAdapterTurningOn();
        }
    }

    private final void handleAclConnected(Intent intent) {
        // A broadcast without a device extra is ignored; connected links are reported with state 1
        // and disconnected ones with state 2.
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (bluetoothDevice != null && this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            String address = bluetoothDevice.getAddress();
            bluetoothEventListener.onConnectionStateChanged(address, 1);
        }
    }

    private final void handleAclDisconnected(Intent intent) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (bluetoothDevice != null && this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            String address = bluetoothDevice.getAddress();
            bluetoothEventListener.onConnectionStateChanged(address, 2);
        }
    }

    private final void handleBondStateChanged(Intent intent) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (bluetoothDevice == null) {
            return;
        }
        // A missing bond state arrives as Integer.MIN_VALUE and is passed on unchanged, so the
        // listener must handle that value.
        int bondState = intent.getIntExtra("android.bluetooth.device.extra.BOND_STATE", Integer.MIN_VALUE);
        if (this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            String address = bluetoothDevice.getAddress();
            bluetoothEventListener.onBondStateChanged(address, bondState);
        }
    }

    private final void handleDeviceFound(Intent intent) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (bluetoothDevice == null) {
            return;
        }
        String name = intent.getStringExtra("android.bluetooth.device.extra.NAME");
        // RSSI is boxed and stays null when the extra is absent, so the listener can tell a
        // missing reading from a reading of 0; the name may also be null.
        Short rssi = intent.hasExtra("android.bluetooth.device.extra.RSSI") ? Short.valueOf(intent.getShortExtra("android.bluetooth.device.extra.RSSI", (short) 0)) : null;
        // Only classic (type 1) and dual-mode (type 3) devices are forwarded; LE-only and
        // unknown-type devices are dropped.
        if ((bluetoothDevice.getType() == 1 || bluetoothDevice.getType() == 3) && this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            bluetoothEventListener.onDeviceFound(bluetoothDevice, name, rssi);
        }
    }

    /**
     * Discovery start produces no callback; only the finished event reaches the listener.
     */
    private final void handleDiscoveryState(boolean started) {
        if (!started && this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            bluetoothEventListener.onDiscoveryFinished();
        }
    }

    /**
     * Only the device address is forwarded; the UUIDs carried in the intent are not read here.
     */
    private final void handleUuid(Intent intent) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra("android.bluetooth.device.extra.DEVICE");
        if (bluetoothDevice == null) {
            return;
        }
        if (this.listener != null) {
            BluetoothEventListener bluetoothEventListener = this.listener;
            String address = bluetoothDevice.getAddress();
            bluetoothEventListener.onUuidReceived(address);
        }
    }

    @Override
    public void register(Context context, BluetoothEventListener bluetoothEventListener) {
        // A second register while one listener is set is ignored and the new listener is
        // discarded, so changing listeners needs unregister first.
        if (this.listener != null) {
            return;
        }
        this.listener = bluetoothEventListener;
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        intentFilter.addAction(BluetoothDevice.ACTION_UUID);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver instance itself is registered, so it can be registered with only one
        // listener at a time.
        context.registerReceiver(this, intentFilter);
    }

    @Override
    public void unregister(Context context) {
        if (this.listener == null) {
            return;
        }
        // An IllegalStateException from unregisterReceiver is swallowed, and the listener is
        // cleared either way.
        try {
            context.unregisterReceiver(this);
        } catch (IllegalStateException ignored) {
        }
        this.listener = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or a null action is ignored, and actions not listed fall to the default
        // and are ignored too.
        String action = intent == null ? null : intent.getAction();
        if (action != null) {
            switch (action) {
                case BluetoothDevice.ACTION_BOND_STATE_CHANGED:
                    handleBondStateChanged(intent);
                    return;
                case BluetoothDevice.ACTION_ACL_CONNECTED:
                    handleAclConnected(intent);
                    return;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    handleAdapterState(intent);
                    return;
                case BluetoothAdapter.ACTION_DISCOVERY_FINISHED:
                    handleDiscoveryState(false);
                    return;
                case BluetoothAdapter.ACTION_DISCOVERY_STARTED:
                    handleDiscoveryState(true);
                    return;
                case BluetoothDevice.ACTION_ACL_DISCONNECTED:
                    handleAclDisconnected(intent);
                    return;
                case BluetoothDevice.ACTION_FOUND:
                    handleDeviceFound(intent);
                    return;
                case BluetoothDevice.ACTION_UUID:
                    handleUuid(intent);
                    return;
                default:
                    return;
            }
        }
    }
}
