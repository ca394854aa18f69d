package com.fenvevo.merchant.reader.util

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.fenvevo.merchant.reader.helpers.SoloUsbIdentifier
import com.fenvevo.merchant.reader.models.ReaderConfigurationModel
import javax.inject.Inject

/**
 * What the phone's operating system tells of the reader: here, the reader plugged in over USB.
 */
class ReaderOSUtils @Inject constructor(
    private val readerConfigurationModel: ReaderConfigurationModel,
) {

    /**
     * The Solo plugged in over USB, else the first USB device plugged in; null when there is none.
     */
    fun retrieveConnectedUsbDevice(context: Context): UsbDevice? {
        val usbManager = context.getSystemService(Context.USB_SERVICE) as? UsbManager ?: return null
        val devices = usbManager.deviceList.values
        return devices.firstOrNull { device ->
            device.vendorId == SoloUsbIdentifier.SOLO_VENDOR_ID &&
                device.productId == SoloUsbIdentifier.SOLO_PRODUCT_ID
        } ?: devices.firstOrNull()
    }
}
