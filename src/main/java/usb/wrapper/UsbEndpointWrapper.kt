/*
 * Endpoint view exposing only transfer direction and maximum packet size.
 */
package usb.wrapper

import app.usb.TransferDirection

interface UsbEndpointWrapper {
    val direction: TransferDirection
    val maxPacketSize: Int
}
