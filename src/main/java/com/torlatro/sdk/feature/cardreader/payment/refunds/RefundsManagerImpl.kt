/*
 * Keeps active and finished refunds as observable state driven by a reducer, and looks up card
 * payments before a refund. dispatch applies reduce inside a state update. Scheduling builds a
 * Refund through the factory, observes its state on the events loop and starts it. When that
 * refund fails or completes, the observer dispatches CancelRefund, which moves it to the finished
 * list. retrieve first resolves the merchant currency from the user config, then requests the card
 * payment by reference, and results reach the caller through an EventLoopCallback wrapper.
 */
package com.torlatro.sdk.feature.cardreader.payment.refunds

import android.util.Log
import app.cardpayment.Strings
import app.logging3.Logger as Logger2
import app.network.HttpClientFactory
import app.remote.RemoteService as ConnectionType
import app.remote.TransactionType
import auth2.UserConfigProvider
import cardreader.Translations
import cardreader.payment.json.CardPaymentPayloadParser
import com.torlatro.android.entities.UserConfig
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import logging.cardReader
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop
import java.net.URLEncoder
import java.util.Currency
import java.util.UUID

/**
 * refundFactory builds each Refund for a ScheduleRefund. eventsLoop is used both for observing
 * refund states and for wrapping retrieve callbacks.
 */
internal class RefundsManagerImpl(
    private val merchantConfig: UserConfigProvider,
    private val networkModule: HttpClientFactory,
    private val translations: Translations,
    private val refundFactory: (RefundInfo) -> Refund,
    private val eventsLoop: EventsLoop = PaymentFeature.eventsLoop
) : RefundsManager {

    /**
     * Starts Empty and never returns to Empty: removeRefund always yields HasRefunds, even when
     * both lists end up holding only finished refunds.
     */
    private val mutableState: MutableState<RefundsManager.State> =
        MutableState.create(RefundsManager.State.Empty)

    override val state: MutableState<RefundsManager.State>
        get() = mutableState

    /**
     * Each action is applied to the current state by reduce and the result replaces it; the log
     * records the old state, the new state and the action.
     */
    override fun dispatch(action: RefundsManager.Action) {
        mutableState.update {
            reduce(it, action).also { new ->
                Logger2.cardReader.d("State $it -> $new. Action: $action")
            }
        }
    }

    override fun retrieve(
        referenceId: String,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        Log.d("###", "Retrieving in Manager")
        // Every outcome below, success or failure, is reported through this wrapper rather than
        // the caller's callback directly.
        val eventCallback = EventLoopCallback(eventsLoop, callback)

        // An empty reference fails at once with NotFound and makes no network call.
        if (referenceId.isEmpty()) {
            Log.d("###", "No reference")
            eventCallback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            return
        }
        Log.d("###", "Getting merchant config")
        // A null config or an unusable currency name ends in NotAuthorized, and so does a failed
        // result.
        merchantConfig.getUserConfigAsync { result ->
            result.onSuccess {
                Log.d("###", "Has merchant config -> $it")
                val currency = it?.resolveCurrencyOf()
                if (currency != null) {
                    Log.d("###", "Do retrieve")
                    retrieveCardPayment(referenceId, currency, eventCallback)
                    return@onSuccess
                }
                eventCallback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            }
            // Checked outside onSuccess: return@onSuccess only leaves that lambda, so a success is
            // handled above and only a failure reaches this branch.
            if (result.exceptionOrNull() != null)
                eventCallback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
        }
    }

    /**
     * Currency.getInstance throws IllegalArgumentException for a code it does not know, such as a
     * name that is not an ISO 4217 code; that case is logged and becomes null.
     */
    private fun UserConfig.resolveCurrencyOf(): Currency? = try {
        Currency.getInstance(userInfo.currency.name)
    } catch (e: IllegalArgumentException) {
        Logger2.cardReader.e("Can't get currency from name '${userInfo.currency}'", e)
        null
    }

    private fun retrieveCardPayment(
        referenceId: String,
        currency: Currency,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // The reference id is sent under the apiReference key.
        val map = mapOf(
            REF_API to referenceId
        )

        // The parser is built per request from the resolved merchant currency and this reference
        // id.
        val parser = CardPaymentPayloadParser(currency, referenceId)

        Logger2.cardReader.d("App -> Backend [RetrieveCardPayment:$referenceId]")
        val uri = "resources/payment/card"

        // The response goes to RetrieveCardPaymentCallback, which is also given checkRefundable as
        // a function reference and the wrapped callback.
        networkModule
            .createNetworkClient(ConnectionType.Api, TransactionType.Refund)
            .get(
                uri,
                map,
                RetrieveCardPaymentCallback(referenceId, translations, callback, parser, ::checkRefundable)
            )
    }

    internal fun checkRefundable(
        cardPaymentPayload: CardPaymentPayload,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // The transaction id is URL-encoded as UTF-8 so it cannot break the path, e.g. "a b/c"
        // becomes "a+b%2Fc".
        val uri = Strings.concat(
            "resources/payment/card/refundable/",
            URLEncoder.encode(cardPaymentPayload.transactionId, Charsets.UTF_8.name())
        )

        Logger2.cardReader.d("App -> Backend [CheckRefundable:${cardPaymentPayload.transactionId}]")

        networkModule
            .createNetworkClient(ConnectionType.Api, TransactionType.Refund)
            .get(
                uri,
                emptyMap(),
                CheckRefundableCallback(cardPaymentPayload, translations, callback)
            )
    }

    // Removes a refund from the active ones once it has failed or completed
    private val stateObserver = Observer<Refund.State> {
        // Only Failed and Completed lead to removal; any other refund state is ignored.
        when (it) {
            is Refund.State.Failed -> dispatch(
                RefundsManager.Action.CancelRefundAction.CancelRefund(
                    it.refundInfo.refundId
                )
            )
            is Refund.State.Completed -> dispatch(
                RefundsManager.Action.CancelRefundAction.CancelRefund(
                    it.refundInfo.refundId
                )
            )
            else -> Unit
        }
    }

    /**
     * The observer is registered before Start is dispatched, so state changes caused by starting
     * still reach stateObserver.
     */
    private fun createRefund(action: RefundsManager.Action.ScheduleRefund) =
        refundFactory(action.refundInfo).also {
            // Watched until it fails or completes, when removeRefund stops watching it.
            it.state.observe(stateObserver, eventsLoop)
            it.dispatch(Refund.Action2.Start)
        }

    /**
     * A CancelRefund for an id not among the active refunds, such as a repeated notice for one
     * already moved, returns the state unchanged. Otherwise the observer is detached and the
     * refund moves from active to finished.
     */
    private fun removeRefund(current: RefundsManager.State.HasRefunds, id: UUID): RefundsManager.State {
        val refund = current.activeRefunds.firstOrNull { it.id == id }
        return if (refund != null) {
            refund.state.removeObserver(stateObserver)
            // Earlier finished refunds are kept and this one is appended, so the duplicate check
            // still sees all of them.
            val newFinished = current.finishedRefunds + refund
            RefundsManager.State.HasRefunds(current.activeRefunds - refund, newFinished)
        } else {
            current
        }
    }

    /**
     * Returns the next state without mutating the current one, but a ScheduleRefund that is
     * accepted creates and starts a refund as a side effect.
     */
    fun reduce(current: RefundsManager.State, action: RefundsManager.Action) =
        when (current) {
            is RefundsManager.State.Empty -> reduceEmpty(current, action)
            is RefundsManager.State.HasRefunds -> reduceHasRefunds(current, action)
        }

    private fun reduceHasRefunds(current: RefundsManager.State.HasRefunds, action: RefundsManager.Action) =
        when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                // An id that is already active or finished is ignored, so scheduling the same
                // RefundInfo twice starts only one refund.
                val refundId = action.refundInfo.refundId
                val active = current
                    .activeRefunds
                    .any { it.id == refundId }

                val finished = current
                    .finishedRefunds
                    .any { it.id == refundId }

                if (active || finished)
                    current
                else
                    RefundsManager.State.HasRefunds(current.activeRefunds + createRefund(action), current.finishedRefunds)
            }
            is RefundsManager.Action.CancelRefundAction.CancelRefund -> removeRefund(current, action.refundId)
        }

    /**
     * From Empty, ScheduleRefund starts the first refund with no finished ones, and CancelRefund
     * has nothing to remove.
     */
    private fun reduceEmpty(current: RefundsManager.State.Empty, action: RefundsManager.Action) =
        when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                RefundsManager.State.HasRefunds(listOf(createRefund(action)), emptyList())
            }
            is RefundsManager.Action.CancelRefundAction.CancelRefund -> current
        }

    companion object {

        /**
         * Key under which the reference id is passed in the card payment lookup.
         */
        private const val REF_API = "apiReference"
    }
}
