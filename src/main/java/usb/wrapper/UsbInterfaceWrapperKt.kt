/*
 * Unwraps the platform interface; non-Impl wrappers throw ClassCastException on access.
 */
package usb.wrapper

import android.hardware.usb.UsbInterface

val UsbInterfaceWrapper.usbInterface: UsbInterface
    get() = (this as UsbInterfaceWrapperImpl).usbInterface
