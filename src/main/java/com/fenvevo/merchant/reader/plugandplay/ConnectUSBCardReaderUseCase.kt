/*
 * Connects a USB card reader by first making sure the reader payment option is on, then switching
 * to solo USB mode and making up to two timed connection attempts. Each attempt suspends on a
 * continuation stored in a field, registers this object on the event bus and starts the cable
 * connection through the setup controller. The subscribed handlers move the attempt forward: a USB
 * connection starts a device scan, a ready reader is asked for its device info, and that info
 * resumes the attempt with success. Error and failure events resume it with a failure, and every
 * resume unsubscribes and clears the stored continuation.
 */
package com.fenvevo.merchant.reader.plugandplay

import com.fenvevo.android.logging.Log
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.events.CardReaderDeviceInfoEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.controllers.CardReaderSetupController
import com.fenvevo.merchant.reader.events.UsbConnectionEvent
import com.fenvevo.merchant.reader.events.UsbConnectionFailedEvent
import com.fenvevo.reader.core.Devices.CardReaderDevice
import com.fenvevo.reader.core.Devices.PinPlusReaderDevice
import com.fenvevo.reader.core.model.ConnectionMode
import javax.inject.Inject
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.EventBusException
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Use case for connecting to a USB card reader. Returns a failure if the card reader payment option
 * cannot be enabled or if no connection succeeds within the allowed number of attempts.
 */
class ConnectUSBCardReaderUseCase @Inject constructor(
    private val cardReaderSetupController: CardReaderSetupController,
    private val toggleSoloUsbModeUseCase: ToggleSoloUsbModeUseCase,
    private val enableCardReaderPaymentOptionUseCase: EnableCardReaderPaymentOptionUseCase,
    private val eventBusWrapper: EventBusWrapper
) {
    /**
     * The continuation of the attempt in progress, shared between the suspending call and the
     * event handlers; it is null between attempts, so events arriving then resume nothing.
     */
    private var continuation: CancellableContinuation<Result<Boolean>>? = null

    suspend operator fun invoke(): Result<Boolean> {
        // If the option cannot be enabled, no USB mode change or connection attempt is made.
        if (!enableCardReaderPaymentOptionUseCase()) {
            return Result.failure(Exception("Failed to enable card reader payment option"))
        }
        toggleSoloUsbModeUseCase()
        // Attempts 0 and 1 give two tries, so the worst case waits about 2 × 30,000 ms = 60
        // seconds before failing.
        for (i in 0..< MAX_CONNECTION_ATTEMPTS) {
            val result = withTimeoutOrNull(CONNECTION_TIMEOUT) {
                doConnectUSBCardReader()
            }
            // A timeout yields null, and an event-driven failure yields a failure result; both
            // lead to another attempt while attempts remain.
            if (result != null && result.isSuccess) {
                return result
            } else {
                // Clears any subscription and continuation left behind, such as after a timeout,
                // so the next attempt starts fresh.
                unSubscribe()
            }
        }
        return Result.failure(Exception("Exceeded max connection attempts"))
    }

    /**
     * Run the connection logic and return result.
     */
    private suspend fun doConnectUSBCardReader() = suspendCancellableCoroutine<Result<Boolean>> { continuation ->
        this@ConnectUSBCardReaderUseCase.continuation = continuation
        // Registers before the controller calls so the handlers are in place when the controller
        // reacts to them.
        subscribe()
        cardReaderSetupController.setConnectionMode(ConnectionMode.CABLE)
        cardReaderSetupController.forgetSelectedReaderType()
        cardReaderSetupController.onUsbInterfaceSelected()
        // A cancellation, for example the timeout expiring, drops the subscription.
        this@ConnectUSBCardReaderUseCase.continuation?.invokeOnCancellation { unSubscribe() }
    }

    private inline fun resumeAndUnsubscribe(result: Result<Boolean>) {
        // When no attempt is waiting, the resume is skipped but the unsubscribe still runs.
        continuation?.resume(result) { it.message }
        unSubscribe()
    }

    private fun sendGetDeviceInfoCommand(device: CardReaderDevice) {
        if (device is PinPlusReaderDevice) {
            device.deviceInfo()
        } else {
            // Only a PinPlusReaderDevice can be asked for device info, so any other reader ends
            // the attempt with a failure.
            Log.e("Card reader is not a PinPlusReaderDevice")
            resumeAndUnsubscribe(Result.failure(Exception("Card reader is not a PinPlusReaderDevice")))
        }
    }

    private fun startDeviceScan() {
        cardReaderSetupController.startDeviceScan(ConnectionMode.CABLE, false)
    }

    private fun subscribe() {
        try {
            eventBusWrapper.register(this)
        } catch (e: EventBusException) {
            Log.e("Failed to register event bus: ${e.message}")
        }
    }

    private fun unSubscribe() {
        try {
            eventBusWrapper.unregister(this)
        } catch (e: EventBusException) {
            Log.e("Failed to unregister event bus: ${e.message}")
        }
        // Clearing the continuation here keeps late events from resuming an attempt that has
        // already ended.
        continuation = null
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderError(event: CardReaderErrorEvent) {
        resumeAndUnsubscribe(Result.failure(Exception("Card reader error")))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderReady(event: CardReaderReadyEvent) {
        sendGetDeviceInfoCommand(event.device)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onDeviceInfoReceived(event: CardReaderDeviceInfoEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    /**
     * The USB connection alone does not complete the attempt; the scan leads to the ready event
     * and then the device-info event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUSBConnectionEvent(event: UsbConnectionEvent) {
        startDeviceScan()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUSBConnectionFailedEvent(event: UsbConnectionFailedEvent) {
        resumeAndUnsubscribe(Result.failure(Exception("Solo USB connection failed")))
    }

    companion object {
        /**
         * Maximum number of connection attempts before giving up. Each connection attempt will times out
         * after [CONNECTION_TIMEOUT] milliseconds.
         */
        private const val MAX_CONNECTION_ATTEMPTS = 2
        /**
         * Connection timeout in milliseconds to address the case where the connection is stuck and never
         * returns.
         */
        private const val CONNECTION_TIMEOUT = 30_000L
    }

}
