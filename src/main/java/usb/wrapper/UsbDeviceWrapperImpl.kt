/*
 * Wraps an Android UsbDevice, reading every property from it on each access.
 */
package usb.wrapper

import android.hardware.usb.UsbDevice

class UsbDeviceWrapperImpl(
    val device: UsbDevice
) : UsbDeviceWrapper {

    override val deviceId: Int
        get() = device.deviceId
    override val productId: Int
        get() = device.productId
    override val vendorId: Int
        get() = device.vendorId


    /**
     * Builds new interface wrappers, one per index, on every call.
     */
    override val interfaces: List<UsbInterfaceWrapper>
        get() = (0 until device.interfaceCount).map { index ->
            UsbInterfaceWrapperImpl(usbInterface = device.getInterface(index))
        }

    override val productName: String
        get() = device.productName.orEmpty()

}
