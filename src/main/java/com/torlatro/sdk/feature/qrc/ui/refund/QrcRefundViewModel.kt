/*
 * Runs one refund screen. requestRefund starts the module's event flow once, and updateViewState
 * maps each RefundEvent to a State. That State is posted to LiveData kept in the SavedStateHandle,
 * and a forever observer hands each old and new State to handleStateTransition for reporting.
 * startRefund completes the deferred that requestRefund passes to the module, and onCleared
 * detaches the observer.
 */
package com.torlatro.sdk.feature.qrc.ui.refund

import android.app.Activity
import android.os.Parcelable
import androidx.lifecycle.AbstractSavedStateViewModelFactory
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.SavedStateHandle
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope as vmScope
import androidx.savedstate.SavedStateRegistryOwner
import payment.analytics.RefundReporter
import payment.analytics.reportInvalidPayment
import payment.analytics.reportPaymentRetrieved
import payment.analytics.reportRefundFailure
import payment.analytics.reportRefundSucceeded
import com.torlatro.sdk.feature.qrc.model.QrcPayment
import com.torlatro.sdk.feature.qrc.model.QrcPaymentType
import com.torlatro.sdk.feature.qrc.refund.RefundFailureReason
import com.torlatro.sdk.feature.qrc.refund.RefundModule
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.Loading
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.PaymentRetrieved
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.Processing
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.RefundFailed
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.RefundStarted
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.RefundSucceeded
import com.torlatro.sdk.feature.qrc.refund.RefundModule.RefundEvent.RetrieveFailed
import com.torlatro.sdk.feature.qrc.refund.RefundType
import payment.qrc.toRefundFailureReason
import java.util.UUID
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.parcelize.Parcelize
import app.lifecycle.asMonitored
import okhttp3.OkHttpClient
import locator.ServiceKey
import locator.ServiceLocator as rootServiceScope

class QrcRefundViewModel(
    private val handle: SavedStateHandle,
    private val uuid: UUID,
    val request: QrcRefundRequest,
    private val okHttpClient: OkHttpClient
) : ViewModel() {

    /**
     * Stays null until a Ready or Refunding state brings a payment type; every report call uses
     * ?., so transitions before then go unreported.
     */
    private var presenter: RefundReporter? = null
    private val viewModelScope = vmScope.asMonitored()
    /**
     * Lazy, so the module is built only when requestRefund first reads value.
     */
    private val refundModule = lazy { RefundModule(okHttpClient, request.paymentType) }
    private val stateKey = "QrcRefundViewModel#state#$uuid"
    /**
     * Completes at most once; later complete calls return false and change nothing.
     */
    private val actionFlow = CompletableDeferred<Unit>()
    private var refundRequested = false
    /**
     * getLiveData restores the value saved under stateKey, if any, and otherwise starts at
     * Initial.
     */
    private val stateLiveData: MutableLiveData<State> = handle.getLiveData(stateKey, State.Initial)

    // Previous state, so that only transitions into a new state get reported
    private var lastState: State = stateLiveData.value ?: State.Initial
    /**
     * observeForever delivers the current value at once; because lastState starts equal to it,
     * that first call compares a state with itself and reports nothing. Having no lifecycle owner,
     * the observer must be removed in onCleared.
     */
    private val stateObserver = Observer<State> {
        handleStateTransition(lastState, it)
        lastState = it
    }.also {
        stateLiveData.observeForever(it)
    }

    val state: MutableLiveData<State> = stateLiveData

    /**
     * setValue must run on the main thread, and it reaches the observer before returning.
     */
    fun invalidate() {
        stateLiveData.value = State.Invalid
    }

    override fun onCleared() {
        super.onCleared()
        stateLiveData.removeObserver(stateObserver)
        presenter = null
    }

    fun startRefund(activity: Activity) {
        // Repeat calls do nothing more, since the deferred completes only once.
        actionFlow.complete(Unit)
    }

    fun requestRefund(refundType: RefundType, paymentReference: String, refundReference: String) {
        // Only the first call starts a flow; a recreated view calls again on this same view model.
        if (refundRequested) return
        refundRequested = true
        // Reading value creates the module; each emitted event is then mapped to a State inside
        // viewModelScope.
        refundModule.value
            .refundPayment(actionFlow, paymentReference, refundReference, refundType)
            .onEach { updateViewState(it) }
            .launchIn(viewModelScope)
    }

    /**
     * Looks up a RefundReporter keyed by its class and the payment type's toString, with a lambda
     * that yields a list holding uuid.
     */
    private fun createPresenter(type: QrcPaymentType) =
        rootServiceScope.get(ServiceKey(RefundReporter::class.java, type.toString())) { listOf(uuid) }

    /**
     * The match ignores case: "venmo" gives Venmo, while any other string, such as "card", gives
     * PayPal.
     */
    private fun toPaymentType(type: String) = when {
        "VENMO".equals(type, true) -> QrcPaymentType.Venmo
        else -> QrcPaymentType.PayPal
    }

    private fun toQrcRefund(payment: QrcPayment, originalAmount: Long, reference: String) =
        QrcRefund(payment.type, payment.amount, originalAmount, reference, payment.details?.transactionId, payment.description)

    private fun updateViewState(refundState: RefundEvent) {
        // postValue works from any thread, but values posted before the main thread runs coalesce,
        // so the observer may see only the last one and miss a transition.
        stateLiveData.postValue(
            when (refundState) {
                // Loading and Processing both show as Loading; a retrieve failure's reason is
                // converted, while a refund failure's reason is used as is.
                Loading -> State.Loading
                is Processing -> State.Loading
                is PaymentRetrieved -> State.Ready(refundState.payment)
                is RefundStarted -> State.Refunding(refundState.payment)
                is RefundSucceeded -> State.Success(
                    toQrcRefund(refundState.payment, refundState.amount, refundState.refundReference)
                )
                is RetrieveFailed -> State.Failed(refundState.reason.toRefundFailureReason())
                is RefundFailed -> State.Failed(refundState.reason)
            }
        )
    }

    /**
     * First makes sure a reporter exists, then reports only on entering a state type, never on
     * staying in it.
     */
    fun handleStateTransition(old: State, state: State) {
        ((state as? State.Ready)?.payment?.type ?: (state as? State.Refunding)
            ?.payment?.type)
            ?.let {
                // Created once; a later state with another payment type keeps the first reporter.
                if (presenter == null) {
                    presenter = createPresenter(toPaymentType(it))
                }
            }

        // Loading to Ready reports once; Ready to Ready reports nothing.
        if (old !is State.Ready && state is State.Ready) {
            presenter?.reportPaymentRetrieved()
        }
        if (old !is State.Success && state is State.Success) {
            presenter?.reportRefundSucceeded()
        }
        if (old !is State.Failed && state is State.Failed) {
            // The smart cast to Failed supplies the reason passed to the reporter.
            presenter?.reportRefundFailure(state.reason)
        }
        if (old !is State.Invalid && state is State.Invalid) {
            presenter?.reportInvalidPayment()
        }
    }

    /**
     * Builds each view model with a fresh QrcRefundRequest made from its arguments, plus the
     * handle from the owner's saved-state registry.
     */
    class QrcRefundViewModelFactory(
        owner: SavedStateRegistryOwner,
        private val uuid: UUID,
        private val refundType: RefundType,
        private val paymentType: QrcPaymentType,
        private val paymentReference: String,
        private val refundReference: String,
        private val okHttpClient: OkHttpClient
    ) : AbstractSavedStateViewModelFactory(owner, null) {
        override fun <T : ViewModel> create(
            key: String,
            modelClass: Class<T>,
            handle: SavedStateHandle
        ): T = QrcRefundViewModel(
            handle, uuid, QrcRefundRequest(paymentType, refundType, paymentReference, refundReference), okHttpClient
        ) as T
    }

    /**
     * Every state is Parcelable so the SavedStateHandle can save it; Ready and Refunding carry the
     * payment, Success the refund, Failed the reason.
     */
    @Parcelize
    sealed class State : Parcelable {
        @Parcelize
        object Initial : State()

        @Parcelize
        object Loading : State()

        @Parcelize
        class Ready(val payment: QrcPayment) : State()

        @Parcelize
        class Refunding(val payment: QrcPayment) : State()

        @Parcelize
        class Success(val info: QrcRefund) : State()

        @Parcelize
        class Failed(val reason: RefundFailureReason) : State()

        @Parcelize
        object Invalid : State()
    }
}
