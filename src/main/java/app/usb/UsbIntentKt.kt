/*
 * Channel for devices taken from USB intents, plus a parser that wraps an intent's device extra.
 */
package app.usb

import android.content.Intent
import android.hardware.usb.UsbDevice
import android.hardware.usb.UsbManager
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.Channel
import usb.wrapper.UsbDeviceWrapper
import usb.wrapper.UsbDeviceWrapperImpl

internal val intentEvents: Channel<UsbDeviceWrapper> =
    Channel(
        Channel.BUFFERED,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

/**
 * Returns null when the intent has no UsbManager.EXTRA_DEVICE parcelable; otherwise returns a
 * wrapper around that device.
 */
internal fun Intent.parseUsbDevice(): UsbDeviceWrapper? =
    getParcelableExtra<UsbDevice?>(UsbManager.EXTRA_DEVICE)?.let {
        UsbDeviceWrapperImpl(
            device = it,
        )
    }
