/*
 * Forwards Android Bluetooth system broadcasts to one BluetoothCallbacks instance. register stores
 * the callbacks and subscribes to eight adapter and device actions, onReceive dispatches each
 * broadcast by action to a private handler, and unregister removes the subscription and clears the
 * callbacks. The callbacks field doubles as the registration flag, so repeated register or
 * unregister calls have no effect. Broadcasts arriving after unregister are dropped by the safe
 * calls on callbacks.
 */
package com.torlatro.sdk.feature.cardreader.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import bluetooth.BluetoothCallbacks
import bluetooth.BluetoothReceiver

/**
 * Receiver registered for global Bluetooth events such as discovery start/stop and adapter state
 * transitions.
 */
class BluetoothBroadcastsReceiverImpl : BroadcastReceiver(), BluetoothReceiver {

    /**
     * Non-null exactly while registered, and checked by both register and unregister.
     */
    private var callbacks: BluetoothCallbacks? = null

    override fun register(context: Context, callbacks: BluetoothCallbacks) {
        // A second register call while registered is ignored, keeping the first callbacks and
        // avoiding a duplicate registration of this receiver.
        if (this.callbacks != null) return
        this.callbacks = callbacks

        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
            addAction(BluetoothDevice.ACTION_UUID)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
        }

        // Broadcasts for these actions reach onReceive on the main thread by default.
        context.registerReceiver(this, filter)
    }

    override fun unregister(context: Context) {
        if (callbacks == null) return
        try {
            context.unregisterReceiver(this)
        } catch (ignore: IllegalStateException) {
        }
        // Cleared after unregistering, so a later register call goes through again.
        callbacks = null
    }

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent is ignored, as is any action the when does not list.
        if (intent == null) return
        when (intent.action) {
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> handleDiscoveryState(false)
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> handleAclDisconnected(intent)
            BluetoothDevice.ACTION_FOUND -> handleDeviceFound(intent)
            BluetoothDevice.ACTION_UUID -> handleUuidChanged(intent)
            BluetoothDevice.ACTION_ACL_CONNECTED -> handleAclConnected(intent)
            BluetoothAdapter.ACTION_DISCOVERY_STARTED -> handleDiscoveryState(true)
            BluetoothAdapter.ACTION_STATE_CHANGED -> handleAdapterState(intent)
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> handleBondStateChanged(intent)
        }
    }

    private fun handleAclConnected(intent: Intent) {
        // A broadcast without a device extra produces no callback; the other device handlers
        // follow the same rule.
        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
            callbacks?.onConnectionStateChanged(device.address, 1)
        }
    }

    private fun handleAclDisconnected(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
            callbacks?.onConnectionStateChanged(device.address, 2)
        }
    }

    private fun handleDeviceFound(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
            val name = intent.getStringExtra(BluetoothDevice.EXTRA_NAME)
            // RSSI is passed as null rather than 0 when the extra is absent, so a missing reading
            // stays distinct from a real value.
            val rssi = if (intent.hasExtra(BluetoothDevice.EXTRA_RSSI)) {
                intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, 0)
            } else null
            // Only classic and dual-mode devices are forwarded; devices of any other type are
            // dropped.
            if (device.type == BluetoothDevice.DEVICE_TYPE_CLASSIC || device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                callbacks?.onDeviceFound(device, name, rssi)
            }
        }
    }

    private fun handleUuidChanged(intent: Intent) {
        intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
            callbacks?.onDeviceLost(device.address)
        }
    }

    private fun handleDiscoveryState(discovering: Boolean) {
        if (!discovering) {
            callbacks?.onAdapterDisabled()
        }
    }

    private fun handleBondStateChanged(intent: Intent) {
        val device = intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
        // A missing bond state extra is forwarded as BluetoothDevice.ERROR rather than skipped.
        val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
        callbacks?.onBondStateChanged(device.address, state)
    }

    private fun handleAdapterState(intent: Intent) {
        // A missing state extra defaults to STATE_ON, which matches no branch, so no callback
        // fires; STATE_ON and STATE_OFF themselves are also ignored.
        when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON)) {
            // BLE-only turning-on state
            14 -> callbacks?.onScanStarted()
            // Falls through to share the onScanStopped branch with the value on the next line.
            BluetoothAdapter.STATE_TURNING_OFF,
            // BLE-only turning-off state
            16 -> callbacks?.onScanStopped()
            BluetoothAdapter.STATE_TURNING_ON -> callbacks?.onScanStarted()
        }
    }
}
