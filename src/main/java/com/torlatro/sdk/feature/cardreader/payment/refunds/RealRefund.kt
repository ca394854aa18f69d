/*
 * Runs one refund as a state machine and sends its backend request. dispatch posts each action to
 * the EventsLoop, where reduce picks the next state and state.update stores it. mutate is handed
 * to MutableState as its change hook, and it sends the request when the state moves into
 * Refunding. The request's outcome comes back through the private callback as a ResultAction and
 * takes the same dispatch path. Completed and Failed then ignore all actions.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import cardreader.Translations
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.TransactionReference
import device.DeviceInfo
import device.SystemInfo
import java.util.UUID
import cardreader.payment.json.AmountRequestBuilder as PaymentJsonFactory
import app.logging3.Logger as Logger2
import app.network.HttpClientFactory
import app.remote.RemoteService as ActionRefundAccepted
import app.remote.TransactionType
import state.observable.MutableState
import ui.EventsLoop

class RealRefund(
    private val networkModule: HttpClientFactory,
    private val translations: Translations,
    private val refundInfo: RefundInfo,
    private val appInfo: DeviceInfo,
    private val platformInfo: SystemInfo,
    private val locationInfo: LocationInfo,
    private val eventsLoop: EventsLoop = PaymentFeature.eventsLoop
) : Refund {

    /**
     * Turning results into actions means they are applied on the event loop like caller actions,
     * and only reduceRefunding acts on them.
     */
    private val callback = object : RefundsManager.Callback<RefundPayload, RefundFailureReason> {

        override fun onFailure(reason: RefundFailureReason) {
            dispatch(Refund.Action2.ResultAction.Failed(reason))
        }

        override fun onSuccess(payload: RefundPayload) {
            dispatch(Refund.Action2.ResultAction.Completed(payload))
        }
    }

    private val transactionReference: TransactionReference = refundInfo.reference

    override val id: UUID = refundInfo.refundId

    /**
     * Starts at Initial; mutate is passed as the hook that reacts to transitions, given the old
     * and new states.
     */
    override val state: MutableState<Refund.State> = MutableState.create(
        Refund.State.Initial,
        this::mutate
    )

    /**
     * The action is only queued here; reduce runs later against whatever the state is when the
     * task executes, not when dispatch was called.
     */
    override fun dispatch(action: Refund.Action2) {
        eventsLoop.post {
            state.update { c ->
                val r = reduce(c, action)

                Logger2.refundState.log("State $c -> $r. Action: $action")

                r
            }
        }
    }

    /**
     * Builds the JSON from device, system and location info plus the amount, the card payment's
     * transactionId and the reference, then posts it to refund; RefundCallback turns the response
     * into a call on callback.
     */
    fun requestRefund(
        refundInfo: RefundInfo,
        callback: RefundsManager.Callback<RefundPayload, RefundFailureReason>
    ) {
        val body = PaymentJsonFactory
            .create(appInfo, platformInfo, locationInfo.location)
            .withAmount(refundInfo.amount)
            .withId(refundInfo.cardPayment.transactionId)
            .withReference(refundInfo.reference)
            .build()

        Logger2.refundBackend.log("App -> Backend [Refund] $body")

        networkModule.createNetworkClient(ActionRefundAccepted.CardPayment, TransactionType.Refund)
            .postJson(
                "refund",
                body,
                RefundCallback(refundInfo, translations, callback)
            )
    }

    // Starts the backend request when the state machine enters Refunding
    private fun mutate(old: Refund.State, new: Refund.State) {
        // Checking old as well as new limits the request to the move into Refunding, so a later
        // update that stays in Refunding does not send it again.
        if (old !is Refund.State.Refunding && new is Refund.State.Refunding) {
            requestRefund(refundInfo, callback)
        }
    }

    private fun reduceInitial(
        current: Refund.State.Initial,
        action: Refund.Action2
    ): Refund.State {
        // Example: Start with isRefundable true goes to WaitingConfirmation; with false it fails
        // at once with NotRefundable, and no request is sent.
        return when (action) {
            is Refund.Action2.Start -> if (refundInfo.cardPayment.isRefundable) {
                Refund.State.WaitingConfirmation(refundInfo)
            } else {
                Refund.State.Failed(refundInfo, RefundFailureReason.NotRefundable(translations))
            }
            is Refund.Action2.Cancel -> Refund.State.Failed(
                refundInfo,
                RefundFailureReason.Failed(translations)
            )
            // Ignore other
            else -> current
        }
    }

    private fun reduceWaitingConfirmation(
        current: Refund.State.WaitingConfirmation,
        action: Refund.Action2
    ): Refund.State {
        // Confirm is the only way into Refunding, and so the only path that ends in requestRefund.
        return when (action) {
            is Refund.Action2.Confirm -> Refund.State.Refunding(current.refundInfo)
            is Refund.Action2.Cancel -> Refund.State.Failed(
                current.refundInfo,
                RefundFailureReason.Failed(translations)
            )
            // Ignore other
            else -> current
        }
    }

    private fun reduceRefunding(
        current: Refund.State.Refunding,
        action: Refund.Action2
    ): Refund.State {
        // Cancel is ignored here, so once the request is out only its result can end the refund.
        return when (action) {
            is Refund.Action2.ResultAction.Completed -> Refund.State.Completed(
                refundInfo,
                action.payload
            )
            is Refund.Action2.ResultAction.Failed -> Refund.State.Failed(
                refundInfo,
                action.reason
            )
            // Ignore other
            else -> current
        }
    }

    private fun reduceCompleted(
        current: Refund.State.Completed,
        action: Refund.Action2
    ): Refund.State {
        return current
    }

    private fun reduceFailed(
        current: Refund.State.Failed,
        action: Refund.Action2
    ): Refund.State {
        return current
    }

    /**
     * The when is exhaustive over the sealed State, so a new State subclass needs a branch here.
     */
    fun reduce(current: Refund.State, action: Refund.Action2): Refund.State {
        return when (current) {
            is Refund.State.Initial -> reduceInitial(current, action)
            is Refund.State.WaitingConfirmation -> reduceWaitingConfirmation(current, action)
            is Refund.State.Refunding -> reduceRefunding(current, action)
            is Refund.State.Completed -> reduceCompleted(current, action)
            is Refund.State.Failed -> reduceFailed(current, action)
        }
    }
}
