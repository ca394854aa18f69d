/*
 * Source of USB devices and their connections, with channels carrying attach and detach events and
 * a way to discard pending attach events.
 */
package usb.wrapper

import kotlinx.coroutines.channels.Channel

interface UsbDeviceManager {
    val attachedDeviceFlow: Channel<UsbDeviceWrapper>
    val devices: List<UsbDeviceWrapper>

    fun openConnection(deviceWrapper: UsbDeviceWrapper): UsbDeviceConnectionWrapper?
    val detachedDeviceFlow: Channel<UsbDeviceWrapper>
    fun hasPermission(deviceWrapper: UsbDeviceWrapper): Boolean
    fun drainAttachedDevices()
}
