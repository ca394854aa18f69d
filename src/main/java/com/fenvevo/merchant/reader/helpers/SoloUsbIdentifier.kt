/*
 * Decides whether a Solo reader can connect over USB, using a local feature toggle and the devices
 * the UsbManager reports. isEligibleToConnect runs cheap checks first: the toggle, then whether
 * any USB device is attached, and only then the interface scan. The class is open and its two
 * public checks are open, so they can be overridden, for example in tests.
 */
package com.fenvevo.merchant.reader.helpers

import android.content.Context
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import com.fenvevo.base.common.featureflag.FeatureUtils
import javax.inject.Inject

open class SoloUsbIdentifier @Inject constructor(
    val context: Context,
    val manager: UsbManager,
    val featureUtils: FeatureUtils,
) {
    /**
     * Fails fast: the device list is read only when the toggle is on, and the interface scan runs
     * only when at least one device is attached.
     */
    open fun isEligibleToConnect(): Boolean =
        if (!featureUtils.isFeatureEnabled("Solo over USB")) {
            false
        } else if (!isAnyUsbDeviceConnected()) {
            false
        } else {
            isSoloUsbInterfaceFound()
        }

    open fun isAnyUsbDeviceConnected(): Boolean {
        val deviceList = manager.deviceList
        return deviceList.isNotEmpty()
    }

    /**
     * Only the first attached device whose product and vendor ids both match is inspected. A
     * second matching device is never checked.
     */
    private fun isSoloUsbInterfaceFound(): Boolean {
        val soloDevice = manager.deviceList.values
            .firstOrNull { device ->
                isSoloVendorAndProductId(device)
            }

        // With no matching device the elvis gives false. Otherwise it returns true at the first
        // interface whose class matches, and false if the device has zero interfaces or none
        // match.
        return soloDevice?.let { device ->
            for (i in 0 until device.interfaceCount) {
                device.getInterface(i).toString()

                if (isSoloInterface(device, i)) return true
            }
            false
        } ?: false
    }

    /**
     * The interfaceIndex must lie in 0 until device.interfaceCount, as the caller's loop ensures.
     */
    fun isSoloInterface(device: UsbDevice, interfaceIndex: Int): Boolean =
        device.getInterface(interfaceIndex).interfaceClass == SOLO_USB_INTERFACE_CLASS

    fun isSoloVendorAndProductId(device: UsbDevice): Boolean =
        device.productId == SOLO_PRODUCT_ID && device.vendorId == SOLO_VENDOR_ID

    companion object {
        const val SOLO_PRODUCT_ID: Int = 0x0002
        const val SOLO_VENDOR_ID: Int = 0x345B
        const val SOLO_USB_INTERFACE_CLASS: Int = 0xff
    }
}
