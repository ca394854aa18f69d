/*
 * Broadcast receiver that, for a USB device-detached intent carrying a parseable device, logs the
 * device name and pushes the device onto the shared detached-events channel. Every other action,
 * and a null intent, is ignored.
 */
package com.torlatro.sdk.feature.cardreader.usb

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.hardware.usb.UsbManager
import app.logging3.Logger as Logger2
import app.usb.intentEvents as detachedEvents
import app.usb.parseUsbDevice
import usb.wrapper.usbDevice

internal class UsbDeviceDetachedReceiver : BroadcastReceiver() {

    private val logger = Logger2.create("UsbDeviceDetachedReceiver")

    override fun onReceive(context: Context?, intent: Intent?) {
        when (intent?.action) {
            UsbManager.ACTION_USB_DEVICE_DETACHED -> intent.parseUsbDevice()?.also {
                logger.info("Device detached ${it.usbDevice.deviceName}")
                detachedEvents.trySend(it)
            }

            else -> Unit
        }
    }
}
