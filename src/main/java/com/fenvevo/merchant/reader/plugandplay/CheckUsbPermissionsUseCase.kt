/*
 * Suspends until it knows whether the app may use a given USB device, asking the user through
 * UsbManager when needed. invoke stores the device and the coroutine continuation in fields. It
 * resumes at once with false if no USB device is connected, or with true if permission is already
 * held. Otherwise it registers a broadcast receiver and sends a permission request. The receiver's
 * callback rechecks UsbManager, unregisters and resumes, while a timeout or cancellation
 * unregisters and yields false. State lives in fields, so one call should finish before the next
 * starts on the same instance.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import android.os.Build
import com.fenvevo.android.logging.Log
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.suspendCancellableCoroutine
import javax.inject.Inject

internal class CheckUsbPermissionsUseCase @Inject constructor(
    private val context: Context,
    private val soloUsbIdentifier: SoloUsbIdentifier,
) : CheckUsbPermissions {

    /**
     * Set inside invoke, so isPermissionGranted and the receiver rely on invoke having run first.
     */
    private lateinit var usbManager: UsbManager
    private lateinit var continuation: CancellableContinuation<Boolean>
    private lateinit var usbDevice: UsbDevice

    private val usbReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Broadcasts with any other action are ignored.
            if (ACTION_USB_PERMISSION == intent.action) {
                val permissionGranted =
                    intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)
                handlePermissionResult(permissionGranted)
            }
        }
    }

    private fun handlePermissionResult(permissionGranted: Boolean) {
        // Checks with UsbManager so the result does not rest on the intent extra.
        val hasPermission = isPermissionGranted(usbDevice)
        // Unregisters before resuming, so the receiver does not stay registered once the result is
        // delivered.
        unregister()
        // The empty lambda is the cancellation handler, so a result arriving after cancellation is
        // dropped.
        continuation.resume(hasPermission) { }
    }

    override suspend operator fun invoke(device: UsbDevice): Boolean {
        this.usbDevice = device
        // A null from the timeout becomes false, so a user who does not answer within 30000 ms
        // counts as denied.
        return withTimeoutOrNull(REQUEST_USB_PERMISSIONS_TIMEOUT_MILLIS) {
            suspendCancellableCoroutine { continuation ->
                this@CheckUsbPermissionsUseCase.continuation = continuation
                usbManager = context.getSystemService(Context.USB_SERVICE) as UsbManager
                // Checked first, so with no connected device false is returned without asking
                // UsbManager.
                val noUsbDeviceConnected = !soloUsbIdentifier.isAnyUsbDeviceConnected()
                when {
                    noUsbDeviceConnected -> {
                        continuation.resume(false) { Log.w("Coroutine cancelled") }
                    }
                    isPermissionGranted(device) -> {
                        continuation.resume(true) { Log.w("Coroutine cancelled") }
                    }
                    else -> {
                        requestForUsbPermissions(device)
                        // withTimeoutOrNull cancels this coroutine on expiry, and this handler
                        // then removes the receiver so it does not outlive the call.
                        continuation.invokeOnCancellation {
                            unregister()
                        }
                    }
                }
            }
        } ?: false
    }

    private fun isPermissionGranted(usbDevice: UsbDevice): Boolean {
        return usbManager.hasPermission(usbDevice)
    }

    private fun register() {
        val filter = IntentFilter(ACTION_USB_PERMISSION)
        // From Android 13 the receiver is registered as not exported, so other apps cannot deliver
        // this action to it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(usbReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            context.registerReceiver(usbReceiver, filter)
        }
    }

    private fun requestForUsbPermissions(usbDevice: UsbDevice) {
        register()
        val flags = PendingIntent.FLAG_IMMUTABLE
        // Request code 0 and a fixed action mean every request here resolves to the same
        // PendingIntent.
        val permissionIntent = PendingIntent.getBroadcast(
            context,
            0,
            Intent(ACTION_USB_PERMISSION),
            flags,
        )
        usbManager.requestPermission(usbDevice, permissionIntent)
    }

    /**
     * Must only follow register, since Android throws IllegalArgumentException when unregistering
     * a receiver that is not registered.
     */
    internal fun unregister() {
        context.unregisterReceiver(usbReceiver)
    }

    private companion object {

        internal const val ACTION_USB_PERMISSION = "com.fenvevo.merchant.USB_PERMISSION"

        /**
         * Upper bound on waiting for the user's answer, after which invoke returns false.
         */
        internal const val REQUEST_USB_PERMISSIONS_TIMEOUT_MILLIS = 30000L
    }
}
