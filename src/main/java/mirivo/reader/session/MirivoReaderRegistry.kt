/*
 * Watches the state stream of each detected Mirivo reader and reports the payment outcome to the
 * backend. Detecting a tag of one of the four Mirivo models builds a ReaderSession and registers
 * it under the lock. The session is then started outside the lock and observes reader state on the
 * events loop. A record step leads to a finalize post and a limit step to an abort post; each is
 * logged and retried after network failures. Abort outcomes also go to the gratuity event sink,
 * together with the session cookie.
 */
package mirivo.reader.session

import android.os.Handler
import android.os.Looper
import app.logging3.Logger as Logger2
import app.remote.ApiClient
import cardreader.payment.json.ReferenceRequestBuilder
import cardreader.payment.json.TransactionRequestBuilder
import cardreader.CommandHandler
import cardreader.ReaderEvent
import cardreader.ReaderListener
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.payment.GratuityEventSink
import com.torlatro.sdk.feature.cardreader.payment.PaymentStep
import com.torlatro.sdk.feature.cardreader.readers.core.ReaderModel
import device.DeviceInfo
import device.Services
import ui.EventsLoop
import okhttp3.Cookie
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import state.observable.Observer

/**
 * Keeps one ReaderSession per tag for the Mirivo reader models and turns their state changes into
 * backend finalize and abort calls. The sessions map is only touched inside synchronized(this).
 */
class MirivoReaderRegistry(
    private val appInfo: DeviceInfo,
    private val platform: Services,
    private val locationInfo: LocationInfo,
    private val eventsLoop: EventsLoop,
    private val reporter: GratuityEventSink
) : ReaderListener {

    /**
     * Per-tag observer that owns the retry counter and main-thread handler used by its finalize
     * and abort requests.
     */
    class ReaderSession(
        tag: String,
        private val reader: CommandHandler,
        private val appInfo: DeviceInfo,
        private val platform: Services,
        private val locationInfo: LocationInfo,
        private val reporter: GratuityEventSink
    ) {

        private val finishedReporter = Logger2.MirivoTransactionFinishedReporter.get(tag)
        private val retryCount = AtomicInteger(0)
        private val stateListener: Observer<ReaderEvent>
        /**
         * Retries are scheduled on the main looper rather than on the thread that delivered the
         * network failure.
         */
        private val mainHandler = Handler(Looper.getMainLooper())

        init {
            stateListener = object : Observer<ReaderEvent> {
                override fun onChanged(event: ReaderEvent) {
                    when (event) {
                        is PaymentStep.PaymentConfigRecord -> sendFinalize(event)
                        is PaymentStep.PaymentConfigLimit -> sendAbort(event)
                    }
                }
            }
        }

        /**
         * No reader events reach the listener until this runs, and delivery happens on the given
         * events loop.
         */
        fun start(eventsLoop: EventsLoop) {
            reader.state.observe(stateListener, eventsLoop)
        }

        /**
         * Only detaches the listener; retries already posted to the main handler still run.
         */
        fun stop() {
            reader.state.removeObserver(stateListener)
        }

        /**
         * The body holds device, system and location data, the reader identifier, the reference
         * when present and the transaction id, and goes out through the step's own network client.
         */
        private fun sendFinalize(state: PaymentStep.PaymentConfigRecord) {
            val transactionConfig = state.transactionConfig
            val requestBody = ReferenceRequestBuilder.create(
                appInfo, platform.systemInfo, locationInfo.location)
                .withIdentifier(state.info.model.getIdentifier(state.info.capabilities))
                .apply { state.transaction.reference?.let(this::withReference) }
                .withUuid(state.transaction.id)
                .build()
            finishedReporter.info("App -> Backend [mirivo/finalize] " + requestBody)
            resendRequest(transactionConfig.networkClient, "mirivo/finalize", requestBody)
        }

        private fun sendAbort(state: PaymentStep.PaymentConfigLimit) {
            // A limit step without a transaction config produces no abort request.
            val transactionConfig = state.transactionConfig ?: return
            val requestBody = TransactionRequestBuilder.create(
                appInfo, platform.systemInfo, locationInfo.location)
                .withReason(state.reason.toString())
                .withIdentifier(state.info.model.getIdentifier(state.info.capabilities))
                .apply { state.transaction.reference?.let(this::withReference) }
                .withUuid(state.transaction.id)
                .build()
            finishedReporter.info("App -> Backend [mirivo/abort] " + requestBody)
            resendRequest(transactionConfig.networkClient, "mirivo/abort", requestBody)
        }

        /**
         * Returns the value of the RP-SESS cookie held for the abort endpoint, or null when no
         * such cookie exists.
         */
        private fun findSessionId(networkClient: ApiClient, path: String): String? =
            networkClient.getCookies("mirivo/abort").find { cookie: Cookie -> cookie.name == "RP-SESS" }?.value

        /**
         * Reports only abort requests, and only when a session cookie is found; abortStatus is
         * true whenever any HTTP response arrived, even a non-2xx one, and false on an
         * IOException.
         */
        private fun reportAbortResult(networkClient: ApiClient, path: String, abortStatus: Boolean) {
            if (path != "mirivo/abort") return
            val sessionId = findSessionId(networkClient, path) ?: return
            reporter.onEvent(GratuityEventSink.GratuityEvent.SessionAbortEvent(sessionId, abortStatus))
        }

        private fun postWithRetry(networkClient: ApiClient, path: String, requestBody: String) {
            networkClient.postJson(path, requestBody, object : ApiClient.Callback2 {
                override fun onResponse(response: ApiClient.Response2) {
                    reportAbortResult(networkClient, path, true)
                    if (!response.isSuccessful()) {
                        finishedReporter.info("App <- Backend http code: " + response.code)
                        return
                    }
                    finishedReporter.info("App <- Backend " + response.body)
                }

                override fun onFailure(e: IOException) {
                    reportAbortResult(networkClient, path, false)
                    finishedReporter.error("Request failed", e)
                    // Retry up to three times, two seconds apart
                    if (retryCount.get() < 3) {
                        // The counter is checked before it is incremented, so failures seen at
                        // counts 0, 1 and 2 each post a retry and the failure at count 3 stops,
                        // giving at most four attempts per request.
                        retryCount.incrementAndGet()
                        mainHandler.postDelayed(
                            { postWithRetry(networkClient, path, requestBody) },
                            2000L)
                    }
                }
            })
        }

        /**
         * Shared entry point for finalize and abort, which resets the counter before the first
         * attempt.
         */
        private fun resendRequest(networkClient: ApiClient, path: String, requestBody: String) {
            retryCount.set(0)
            postWithRetry(networkClient, path, requestBody)
        }
    }

    private val sessions = mutableMapOf<String, ReaderSession>()

    override fun onTagDetected(tag: String, model: ReaderModel, reader: CommandHandler) {
        when (model) {
            // Any other reader model falls into the empty else branch and gets no session.
            ReaderModel.MirivoV1, ReaderModel.MirivoV2, ReaderModel.MirivoV3, ReaderModel.MirivoTouchV1 -> {
                // Registration happens under the lock, but start is called on the returned session
                // after the lock is released.
                synchronized(this) {
                    if (sessions.containsKey(tag)) {
                        // A second detection of a tag that is still registered throws instead of
                        // replacing the session.
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    val session = ReaderSession(tag, reader, appInfo, platform, locationInfo, reporter)
                    sessions[tag] = session
                    session
                }.start(eventsLoop)
            }
            else -> {}
        }
    }

    override fun onTagLost(tag: String) {
        // Removal is locked; stop runs outside the lock and is skipped when the tag was never
        // registered.
        synchronized(this) { sessions.remove(tag) }?.stop()
    }
}
