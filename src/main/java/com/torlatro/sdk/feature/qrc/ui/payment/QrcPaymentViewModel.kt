/*
 * Drives the QR-code payment screen by turning a transaction's session updates into
 * PaymentViewState values published through one LiveData. onStart subscribes once to the flow from
 * paymentUseCase, and toViewState maps each emission before it is posted. The back, dismiss and
 * finish handlers then rewrite the same LiveData, cancelling the transaction where one is running.
 * onCleared ends the subscription and frees the renderer's logo, while the other methods report
 * analytics, build browser intents for terms links and render the QR bitmap.
 */
package com.torlatro.sdk.feature.qrc.ui.payment

import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import flags.FlagStore
import app.lifecycle.asMonitored
import app.logging3.Logger as Logger2
import app.result.QrCodeRenderer
import com.torlatro.sdk.feature.qrc.model.QrcCheckout
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.AuthorizingState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.CompletedState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.FailedState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.FinishState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.InProgressState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.InitialState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.InvalidState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.ScannedState
import com.torlatro.sdk.feature.qrc.ui.payment.PaymentViewState.StartingState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import payment.analytics.Analytics as Analytics2
import payment.analytics.PaymentInfoAnalyticsReporter
import qrc.transaction.CancelReason
import qrc.transaction.QrcFlow
import qrc.transaction.QrcSession
import qrc.transaction.QrcTransactionModule
import qrc.transaction.toFlowState
import ui.activation.LinkProvider
import ui.activation.LinkType
import java.util.UUID

internal abstract class QrcPaymentViewModel : ViewModel() {

    // job to cancel
    private var currentJob: Job? = null

    /**
     * Lazy, so the abstract loggerStore is read only after the subclass has set it; the hashCode
     * suffix tells instances apart in logs.
     */
    private val logger by lazy { loggerStore.get("QrcPaymentViewModel-${hashCode()}") }

    private val scope = viewModelScope.asMonitored()

    abstract val analytics: Analytics2
    abstract val termsNavigator: PaymentInfoAnalyticsReporter
    /**
     * Starts at InitialState, the only state in which onStart subscribes.
     */
    private val livedata = MutableLiveData<PaymentViewState>(InitialState)

    abstract val loggerStore: Logger2
    abstract val qrCodeRenderer: QrCodeRenderer
    abstract val paymentUseCase: QrcTransactionModule
    abstract val links: LinkProvider
    abstract val checkout: QrcCheckout
    abstract val sessionId: UUID
    abstract val paymentToken: String
    abstract val flagStore: FlagStore

    companion object

    /**
     * Initial and Starting map without touching the transaction. Every later status needs it for
     * paymentInfo, so a null transaction there throws NullPointerException. A Failed status
     * becomes FailedState with finish false, and any status not listed becomes InvalidState.
     */
    private fun toViewState(
        internalState: QrcSession.SessionState,
        transaction: QrcFlow?
    ): PaymentViewState {
        val flowState = internalState.toFlowState()

        return when (flowState) {
            QrcFlow.Status.Initial -> InitialState
            QrcFlow.Status.Starting -> StartingState
            else -> {
                logger.log("internalState: $internalState")
                logger.log("transaction: $transaction")

                val info = transaction!!.paymentInfo

                when (flowState) {
                    is QrcFlow.Status.QrCodePayload ->
                        InProgressState(flowState.payload, info, transaction)
                    QrcFlow.Status.Scanned ->
                        ScannedState(info, transaction)
                    QrcFlow.Status.Authorizing ->
                        AuthorizingState(info, transaction)
                    is QrcFlow.Status.Completed ->
                        CompletedState(info, flowState.payment)
                    is QrcFlow.Status.Failed ->
                        FailedState(false, info, flowState.reason)
                    else ->
                        InvalidState
                }
            }
        }
    }

    fun getState() = livedata

    fun onStart() {
        // Calls after the state has left InitialState do nothing, so only one subscription is
        // created.
        if (livedata.value !is InitialState) return
        // Set synchronously, unlike postValue, so the guard above sees StartingState at once.
        livedata.value = StartingState

        currentJob?.cancel()
        // Each emitted pair is mapped and sent with postValue. If several posts are made before
        // the main thread runs them, LiveData delivers only the latest.
        currentJob = paymentUseCase
            .scheduleTransaction(sessionId, checkout, paymentToken)
            .onEach { (internalState, transaction) ->
                livedata.postValue(
                    toViewState(internalState, transaction)
                )
            }
            .distinctUntilChanged()
            .launchIn(scope)
    }

    public override fun onCleared() {
        super.onCleared()
        logger.log("onCleared State: ${livedata.value}")
        livedata.postValue(InvalidState)
        currentJob?.cancel()
        qrCodeRenderer.recycleLogo()
    }

    fun onBackPressed() {
        val state = livedata.value
        logger.log("### onBackPressed State: $state")

        // Before a transaction exists, the screen is invalidated. While the code is shown or
        // scanned, a merchant cancellation is posted first and then the transaction is cancelled.
        // An already failed state is re-posted with finish true so the screen closes, and the
        // authorizing and completed states ignore back.
        when (state) {
            is InitialState,
            is StartingState,
            -> livedata.postValue(InvalidState)
            is InProgressState -> {
                livedata.postValue(FailedState(false, state.info, CancelReason.CancelledByMerchant))
                state.transaction.cancel()
            }
            is ScannedState -> {
                livedata.postValue(FailedState(false, state.info, CancelReason.CancelledByMerchant))
                state.transaction.cancel()
            }
            // internal failed
            is FailedState -> livedata.postValue(FailedState(true, state.info, state.reason))
            else -> {}
        }
    }

    fun onDismiss() {
        val state = livedata.value
        logger.log("dismiss State: $state")

        // only relevant for the failed state
        when (state) {
            // internal failed
            is FailedState -> livedata.postValue(FailedState(true, state.info, state.reason))
            else -> {}
        }
    }

    /**
     * Reads and clears the flag, so it returns true only once for each time the flag store is set
     * pending.
     */
    fun consumePendingFlag(): Boolean {
        val pending = flagStore.isPending()
        if (pending) {
            flagStore.setPending(false)
        }
        return pending
    }

    fun onScreenShown() {
        analytics.onInfoScreenViewed()
    }

    fun onScreenHidden() {
        analytics.onInfoScreenClosed()
    }

    /**
     * Returns null, with no analytics event, when no link is configured for the type. Otherwise it
     * reports an event for the type and builds a view intent for the URL.
     */
    fun getTermsIntent(type: LinkType): Intent? {
        val termsUrl = links.getLinks()[type]

        if (termsUrl != null) {
            when (type) {
                LinkType.READ_MORE -> termsNavigator.onAccepted()
                LinkType.GENERAL_TERMS -> termsNavigator.onClosed()
                LinkType.PAYMENT_TERMS -> termsNavigator.onViewed()
                LinkType.PRIVACY_TERMS -> termsNavigator.onError()
                else -> {}
            }

            return Intent(Intent.ACTION_VIEW).apply { data = Uri.parse(termsUrl) }
        }
        return null
    }

    /**
     * The renderer returns null on failure, and each call reports either a viewed or a failed
     * event.
     */
    fun generateQrBitmap(payload: String, qrCodeSize: Int): Bitmap? {
        val qrcBitmap = qrCodeRenderer.renderQrCode(payload, qrCodeSize)

        if (qrcBitmap != null) {
            analytics.onQrCodeViewed()
        } else {
            analytics.onQrCodeGenerationFailed()
        }

        return qrcBitmap
    }

    fun onQrcPaymentFinished() {
        // Only a completed payment finishes. FinishState is posted after ONE_SECOND, and the delay
        // is cancelled along with viewModelScope if the model is cleared first.
        if (livedata.value is CompletedState) {
            viewModelScope.launch {
                delay(ONE_SECOND)
                livedata.postValue(FinishState)
            }
        }
    }
}

/**
 * Delay in milliseconds before FinishState is posted.
 */
private const val ONE_SECOND = 1000L
