/*
 * Unwraps the platform endpoint; other implementations fail the cast at runtime.
 */
package usb.wrapper

import android.hardware.usb.UsbEndpoint

val UsbEndpointWrapper.endpoint: UsbEndpoint
    get() = (this as UsbEndpointWrapperImpl).endpoint
