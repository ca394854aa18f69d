package com.fenvevo.merchant.reader.plugandplay

import android.hardware.usb.UsbDevice

/**
 * What is done when a USB device is plugged in or pulled out: a Solo reader is connected over the
 * cable on plug-in, and its loss announced on removal.
 */
interface UsbPlugAndPlay {
    fun isSolo(usbDevice: UsbDevice): Boolean
    fun handleSoloUsbDisconnection(usbDevice: UsbDevice)
    fun startSoloUsbConnection(usbDevice: UsbDevice)
}
