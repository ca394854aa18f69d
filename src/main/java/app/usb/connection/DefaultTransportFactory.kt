/*
 * Chooses the UsbTransport implementation for a device by its chip type. Every branch gets the
 * same IO dispatcher, connection wrapper and default endpoints.
 */
package app.usb.connection

import app.usb.ChipType
import app.usb.UsbDeviceInfo
import kotlinx.coroutines.CoroutineDispatcher
import usb.wrapper.UsbDeviceConnectionWrapper

public class DefaultTransportFactory(
    private val ioDispatcher: CoroutineDispatcher,
) : TransportFactory {
    override fun create(
        usbDevice: UsbDeviceInfo,
        connectionWrapper: UsbDeviceConnectionWrapper,
        defaultEndpoints: UsbEndpoints,
    ): UsbTransport =
        when (usbDevice.type) {
            ChipType.Default ->
                DefaultUsbDeviceConnection(
                    ioDispatcher = ioDispatcher,
                    connectionWrapper = connectionWrapper,
                    endpoints = defaultEndpoints,
                )
            ChipType.FT232R ->
                FT232RUsbDeviceConnection(
                    ioDispatcher = ioDispatcher,
                    connectionWrapper = connectionWrapper,
                    endpoints = defaultEndpoints,
                )
        }
}
