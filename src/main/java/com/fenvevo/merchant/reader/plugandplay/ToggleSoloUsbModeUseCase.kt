/*
 * Sends a toggle-USB text command to the card reader over a USB cable transport and suspends until
 * the send succeeds or fails. invoke registers a callback on a listener stub, then builds the
 * transport with that stub; when onTransportReady fires, the callback sends the bytes from
 * getToggleUSbCommand. onMessageSent resumes with true and onError resumes with false, and both
 * detach the callback. Cancelling the coroutine also detaches it.
 */
package com.fenvevo.merchant.reader.plugandplay

import android.content.Context
import com.fenvevo.android.logging.Log
import com.fenvevo.reader.core.pinplus.transport.UsbCableTransport
import com.fenvevo.reader.core.utils.HexUtils
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * This use-case sends the toggle USB mode command to the card reader over the USB cable transport
 */
class ToggleSoloUsbModeUseCase @Inject constructor(
    private val context: Context
) {
    fun getToggleUSbCommand() = run {
        val locale = Locale.getDefault()
        // A device country of "UK" is rewritten to "GB". For example, language "en" with country
        // "UK" gives "en-GB".
        val country = if (locale.country == "UK") "GB" else locale.country
        val languageString = "${locale.language}-$country"
        // Kotlin's toByteArray defaults to UTF-8. The result is, for example, the bytes of
        // "TOGGLE_USB:lang=en-GB".
        val command = "TOGGLE_USB:lang=$languageString".toByteArray()
        HexUtils.bsToString(command)
        command
    }

    suspend operator fun invoke(): Boolean = suspendCancellableCoroutine { continuation ->
        var transport: UsbCableTransport? = null
        val stub = UsbTransportListenerStub()

        val transportListener = object : UsbTransportListenerStub.UsbTransportCallback {

            val onCancelLogMsg =
                "Failed to resume with result because coroutine was cancelled"

            override fun onTransportReady() {
                val toggleUsbCommand = this@ToggleSoloUsbModeUseCase.getToggleUSbCommand()
                transport?.sendData(toggleUsbCommand)
            }

            override fun onMessageSent() {
                // The lambda runs instead of delivering the result when the coroutine was already
                // cancelled; it only logs a warning.
                continuation.resume(true) { Log.w(onCancelLogMsg) }
                removeCallback()
            }

            override fun onError() {
                continuation.resume(false) { Log.w(onCancelLogMsg) }
                removeCallback()
            }

            fun removeCallback() {
                stub.setCallback(null)
            }
        }
        // The callback is set on the stub before the transport is built, so it is in place for the
        // transport's first events.
        stub.setCallback(transportListener)
        transport = UsbCableTransport(this.context, stub)

        // Detaching on cancellation stops later transport events from reaching a finished
        // continuation.
        continuation.invokeOnCancellation {
            transportListener.removeCallback()
        }
    }
}
