/*
 * Wakes the card reader and suspends until an event-bus event reports the outcome, returning it as
 * a Result. invoke moves to the main dispatcher and caps the wait at WAKE_UP_TIMEOUT, turning a
 * timeout into a failure. The suspended call stores its continuation in a field, registers this
 * object as a subscriber, then starts the wake-up. Each subscriber method resumes that
 * continuation and unregisters.
 */
package com.fenvevo.merchant.reader.controllers.usecase

import com.fenvevo.base.CoroutinesDispatcherProvider
import com.fenvevo.base.common.eventbus.EventBusWrapper
import com.fenvevo.merchant.reader.cardreader.ReaderCoreManager
import com.fenvevo.merchant.reader.cardreader.events.CardReaderErrorEvent
import com.fenvevo.merchant.reader.cardreader.events.CardReaderReadyEvent
import com.fenvevo.merchant.reader.cardreader.events.ReaderAlreadyConnectedEvent
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import javax.inject.Inject

class WakeupCardReaderUseCase @Inject constructor(
    private val readerCoreManager: ReaderCoreManager,
    private val eventBusWrapper: EventBusWrapper,
    private val coroutinesDispatcherProvider: CoroutinesDispatcherProvider,
) {
    /**
     * Holds the pending wait, or null once it is resumed, cancelled or never started, so events
     * that arrive while it is null resume nothing.
     */
    private var continuation: CancellableContinuation<Result<Boolean>>? = null

    private suspend fun doCleanAndWakeUpCardReader(): Result<Boolean> =
        suspendCancellableCoroutine { continuation ->
            this.continuation = continuation

            if (!eventBusWrapper.isRegistered(this)) {
                eventBusWrapper.register(this)
            }

            readerCoreManager.cleanAndWakePinPlusDevice()

            // The field may already be cleared if an event arrived during the wake-up call
            this.continuation?.invokeOnCancellation { unSubscribe() }
        }

    private fun resumeAndUnsubscribe(result: Result<Boolean>) {
        // The callback unregisters if the coroutine was cancelled before this resume takes effect.
        // Clearing the field afterwards stops a second event from resuming the same continuation
        // again.
        continuation?.resume(result) { unSubscribe() }
        unSubscribe()
    }

    internal fun unSubscribe() {
        eventBusWrapper.unregister(this)
        continuation = null
    }

    suspend operator fun invoke(): Result<Boolean> {
        return withContext(coroutinesDispatcherProvider.main) {
            // After 10,000 ms the wait is cancelled, its cancellation handler unsubscribes, and
            // the null result becomes the timeout failure.
            withTimeoutOrNull(WAKE_UP_TIMEOUT) {
                doCleanAndWakeUpCardReader()
            }
        } ?: Result.failure(Exception("Timeout error"))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderDisconnect(event: CardReaderErrorEvent) {
        // An error event ends the wait with a failed Result rather than throwing.
        resumeAndUnsubscribe(Result.failure(Exception("Card reader connection failed")))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCardReaderReady(event: CardReaderReadyEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onReaderAlreadyConnected(event: ReaderAlreadyConnectedEvent) {
        resumeAndUnsubscribe(Result.success(true))
    }

    private companion object {
        const val WAKE_UP_TIMEOUT = 10_000L
    }
}
