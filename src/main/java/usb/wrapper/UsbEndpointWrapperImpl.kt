/*
 * Adapts an Android UsbEndpoint, translating its direction constant into TransferDirection.
 */
package usb.wrapper

import android.hardware.usb.UsbConstants
import android.hardware.usb.UsbEndpoint
import app.usb.TransferDirection

class UsbEndpointWrapperImpl(val endpoint: UsbEndpoint) : UsbEndpointWrapper {

    override val direction: TransferDirection
        get() = when (endpoint.direction) {
            UsbConstants.USB_DIR_OUT -> TransferDirection.OUT
            UsbConstants.USB_DIR_IN -> TransferDirection.IN
            else -> TransferDirection.UNKNOWN
        }

    override val maxPacketSize: Int
        get() = endpoint.maxPacketSize
}
