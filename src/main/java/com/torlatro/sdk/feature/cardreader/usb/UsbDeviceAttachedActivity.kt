/*
 * Base activity for screens launched by a USB attach intent. onCreate parses the device from the
 * launch intent, logs its name and publishes it on the shared events channel, while
 * getAttachedDevice parses the same intent again whenever it is called.
 */
package com.torlatro.sdk.feature.cardreader.usb

import android.hardware.usb.UsbManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import app.logging3.Logger as Logger2
import app.usb.UsbDeviceInfo
import app.usb.events
import app.usb.parseUsbDevice
import app.usb.toUsbDeviceInfo
import usb.wrapper.UsbDeviceWrapper as AUsbDevice
import usb.wrapper.usbDevice

abstract class UsbDeviceAttachedActivity : AppCompatActivity() {

    private val logger = Logger2.create("UsbDeviceAttachedActivity")

    fun getAttachedDevice(): UsbDeviceInfo? =
        intent.parseUsbDevice()?.let(AUsbDevice::toUsbDeviceInfo)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        when (intent.action) {
            UsbManager.ACTION_USB_DEVICE_ATTACHED -> intent.parseUsbDevice()?.also {
                logger.info("Device attached ${it.usbDevice.deviceName}")
                // A non-suspending send whose result is not checked, so onCreate never waits on
                // the channel.
                events.trySend(it)
            }
        }
    }
}
