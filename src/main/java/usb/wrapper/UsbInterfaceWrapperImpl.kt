/*
 * Adapts an Android UsbInterface; endpoints builds a fresh wrapper list per access, indexed 0
 * until endpointCount.
 */
package usb.wrapper

import android.hardware.usb.UsbInterface

class UsbInterfaceWrapperImpl(val usbInterface: UsbInterface) : UsbInterfaceWrapper {
    override val endpoints: List<UsbEndpointWrapper>
        get() = (0 until usbInterface.endpointCount)
            .map { UsbEndpointWrapperImpl(endpoint = usbInterface.getEndpoint(it)) }

    override val id: Int
        get() = usbInterface.id
}
