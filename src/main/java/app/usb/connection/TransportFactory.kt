/*
 * Contract that turns a device, its open connection and its default endpoints into a UsbTransport.
 */
package app.usb.connection

import app.usb.UsbDeviceInfo
import usb.wrapper.UsbDeviceConnectionWrapper

interface TransportFactory {
    fun create(
        usbDevice: UsbDeviceInfo,
        connectionWrapper: UsbDeviceConnectionWrapper,
        defaultEndpoints: UsbEndpoints,
    ): UsbTransport
}
