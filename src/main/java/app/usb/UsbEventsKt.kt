/*
 * Buffered channel of USB devices; once it is full, the oldest device is dropped, so sends never
 * suspend.
 */
package app.usb

import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import usb.wrapper.UsbDeviceWrapper

internal val events: Channel<UsbDeviceWrapper> = Channel(
    Channel.BUFFERED,
    onBufferOverflow = BufferOverflow.DROP_OLDEST,
)
