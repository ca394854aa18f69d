package com.fenvevo.reader.core.usb

/**
 * Power-cycles the USB port a reader hangs on, so that a reader that stopped answering starts again.
 */
interface UsbPowerCycleApi {

    /**
     * @return true when the power cycle was started
     */
    fun runUsbPowerCycle(): Boolean
}
