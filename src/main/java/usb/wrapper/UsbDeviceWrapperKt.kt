/*
 * Unwraps the platform device; any non-Impl wrapper throws ClassCastException.
 */
package usb.wrapper

import android.hardware.usb.UsbDevice

val UsbDeviceWrapper.usbDevice: UsbDevice
    get() = (this as UsbDeviceWrapperImpl).device
