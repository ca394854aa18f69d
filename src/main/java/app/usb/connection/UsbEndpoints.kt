/*
 * Groups a USB interface with the read and write endpoints handed to each transport.
 */
package app.usb.connection

import usb.wrapper.UsbEndpointWrapper
import usb.wrapper.UsbInterfaceWrapper

public class UsbEndpoints(
    public val endpointInterface: UsbInterfaceWrapper,
    public val readEndpoint: UsbEndpointWrapper,
    public val writeEndpoint: UsbEndpointWrapper,
)
