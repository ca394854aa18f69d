/*
 * Runs one QR-code payment as a state machine: actions are queued on an event loop, reduced into a
 * new immutable session state, and the store's change callback then starts the matching side
 * effect. A payment goes from Initial through session creation and a web-socket connection
 * (Connecting, Subscribing, Subscribed, Scanned, Processed) to fetching the result, and ends in
 * Completed or Failed. Network callbacks and socket state changes come back only as actions
 * through dispatch, so the reducer functions hold the transition rules and onMutate holds the I/O.
 * Completed and Failed are terminal and absorb every later action.
 */
package qrc.transaction

import session.SessionInfo
import app.logging3.Logger as Logger2
import app.payments.AmountSelection
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.qrc.model.QrcCoordinates
import qrc.transaction.CancelReason.BackendError
import qrc.transaction.CancelReason.CancelledByMerchant
import qrc.transaction.CancelReason.FeatureNotEnabled
import qrc.transaction.CancelReason.LocationFetchFailed
import qrc.transaction.CancelReason.NetworkError
import qrc.transaction.CancelReason.ProductWithoutDescription
import qrc.transaction.CancelReason.SellerDataError
import qrc.transaction.CancelReason.TechnicalError
import payment.analytics.PaymentStateReporter
import payment.qrc.SessionState as CreateSessionResult
import payment.qrc.PaymentResult
import payment.qrc.QrcPaymentApi
import payment.qrc.QrcSocketMachine
import payment.qrc.QrcSocketMachine.SocketEvent.Completed
import payment.qrc.QrcSocketMachine.SocketEvent.ErrorEvent
import payment.qrc.QrcSocketMachine.SocketEvent.Processed
import payment.qrc.QrcSocketMachine.SocketEvent.Scanned
import payment.qrc.QrcSocketMachine.SocketEvent.Subscribed
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

/**
 * sessionSupplier is called once per created session to give that session its own socket machine;
 * the default stateStoreFactory starts the store at Initial and gives it onMutate as its change
 * callback.
 */
internal class QrcTransactionImpl(
    private val transaction: ReferencedCheckoutInfo,
    private val repository: AmountSelection,
    private val sessionApi: QrcPaymentApi,
    private val sessionSupplier: () -> QrcSocketMachine,
    private val locationProvider: LocationInfo,
    private val transitionObserver: PaymentStateReporter,
    private val dispatcher: EventsLoop,
    loggerFactory: Logger2,
    stateStoreFactory: ((QrcSession.SessionState, QrcSession.SessionState) -> Unit) -> MutableState<QrcSession.SessionState> = {
        MutableState.create(QrcSession.SessionState.Initial, it)
    }
) : QrcSession {
    override val paymentInfo: QrcCheckoutInfo get() = transaction

    // Child logger keyed by the transaction id, so log lines from concurrent transactions can be
    // told apart.
    private val logger = loggerFactory["QrcTransaction"].get(transaction.id.toString())
    // The store is built in the initializer, so onMutate is bound to this instance.
    private val stateStore = stateStoreFactory(::onMutate)
    // Every action, whether from the caller, a network callback or the socket observer, goes
    // through the event loop, so reductions run one at a time in posting order rather than on the
    // calling thread.
    override fun dispatch(action: QrcSession.Action) {
        dispatcher.post {
            stateStore.update {
                // The reduction runs inside the store's update, so it always sees the current
                // state and never a stale copy.
                it.reduce(action).also { newState ->
                    logger.debug("State: $it -> $newState Action: $action")
                    // Reducers return the same instance for ignored actions, so the identity check
                    // reports only real transitions to analytics.
                    if (it !== newState) transitionObserver.onStateChanged(it, newState, action)
                }
            }
        }
    }

    // Some states honour Cancel by failing with CancelledByMerchant; Processed and FetchingResult
    // ignore it, so a payment that has got that far cannot be aborted from here.
    override fun cancel() = dispatch(QrcSession.Action.Cancel)

    // Translates socket machine states into session actions; because dispatch posts, a socket
    // change is reduced later on the loop, not inside this callback.
    private val stateObserver = object : Observer<QrcSocketMachine.State> {
        override fun onChanged(value: QrcSocketMachine.State) {
            when (value) {
                is QrcSocketMachine.State.ReadyState -> dispatch(QrcSession.Action.SocketStateChanged.Ready)
                is QrcSocketMachine.State.EventState -> dispatch(
                    QrcSession.Action.SocketStateChanged.Event(
                        value.event
                    )
                )
                is QrcSocketMachine.State.ClosedState -> dispatch(QrcSession.Action.SocketStateChanged.Closed)
                // Initial and Opening carry nothing for the transaction yet.
                else -> Unit
            }
        }
    }

    // Runs the side effects of a state transition: network requests and socket lifecycle.
    private fun onMutate(
        previous: QrcSession.SessionState,
        state: QrcSession.SessionState
    ) {
        // Each block is edge-triggered (previous is not X, new state is X), so a side effect fires
        // once on entering a state and not again while the state stays there.
        if (previous !is QrcSession.SessionState.FetchingUrl && state is QrcSession.SessionState.FetchingUrl) {
            createSession()
        }
        // Moving between HasSocket subtypes (for example Connecting to Subscribing) does not match
        // this check, so the socket is started and observed only once per session.
        if (previous !is QrcSession.SessionState.HasSocket && state is QrcSession.SessionState.HasSocket) {
            state.socket.dispatch(
                QrcSocketMachine.Action.StartAction(
                    state.session.wssUrl
                )
            )
            state.socket.state.observe(stateObserver)
        }
        // The observer is removed before StopAction, so the socket's own closing is not fed back
        // as a Closed action. Example: Scanned to FetchingResult stops the socket here, then the
        // FetchingResult block below sends the acknowledgement.
        if (previous is QrcSession.SessionState.HasSocket && !(state is QrcSession.SessionState.HasSocket)) {
            previous.socket.state.removeObserver(stateObserver)
            previous.socket.dispatch(QrcSocketMachine.Action.StopAction)
        }
        // The subscribe request is sent only after the reducer has seen Ready, because Subscribing
        // is reached only from Connecting on SocketStateChanged.Ready.
        if (previous !is QrcSession.SessionState.HasSocket.Subscribing && state is QrcSession.SessionState.HasSocket.Subscribing) {
            state.socket.dispatch(
                QrcSocketMachine.Action.SendAction(
                    QrcSocketMachine.SocketRequest.Subscribe(state.session.id)
                )
            )
        }
        // The ack string comes from the socket's Completed event, carried in the FetchingResult
        // state.
        if (previous !is QrcSession.SessionState.FetchingResult && state is QrcSession.SessionState.FetchingResult) {
            fetchSession(state.ack)
        }

        // A session that was already created is cancelled on the backend when the transaction fails.
        if (previous is QrcSession.SessionState.HasSocket && state is QrcSession.SessionState.Failed) {
            // Failing straight from FetchingUrl or Initial cancels nothing, since no session id
            // exists yet; a failure from any HasSocket state also runs the socket-stop block
            // above.
            cancelSession(previous.session.id)
        }

        // Reaching Completed from FetchingResult cancels nothing; only a Failed outcome does.
        if (previous is QrcSession.SessionState.FetchingResult && state is QrcSession.SessionState.Failed) {
            cancelSession(previous.session.id)
        }
    }

    // Fire-and-forget: the outcome is only logged and never dispatched, so the session state is
    // unchanged by it.
    private fun cancelSession(id: String) {
        sessionApi.cancelPayment(id) {
            if (it is Success) logger.debug("Session cancellation with result ${it.value}")
            if (it is Failure) logger.error("Session cancellation failed", it.error)
        }
    }

    // Success becomes a Result action and failure becomes Error; FetchingResult maps both to the
    // final state.
    private fun fetchSession(ack: String) {
        sessionApi.acknowledgePayment(ack) {
            if (it is Success) dispatch(
                QrcSession.Action.GetInStoreSessionResultRequest.Result(
                    it.value
                )
            )
            if (it is Failure) {
                logger.error("Session get session result failed", it.error)
                dispatch(QrcSession.Action.GetInStoreSessionResultRequest.Error)
            }
        }
    }

    // Both outcomes come back as CreateSessionRequest actions, which only FetchingUrl handles; any
    // other state ignores them.
    private fun createSession() {
        // With no location, no request is made and the transaction fails with LocationFetchFailed.
        val sessionInfo: SessionInfo? = locationProvider.location
        if (sessionInfo != null) {
            val coordinates = QrcCoordinates(sessionInfo.latitude, sessionInfo.longitude)
            sessionApi.createSession(
                transaction.checkout,
                coordinates,
                transaction.currency
            ) {
                if (it is Success) dispatch(QrcSession.Action.CreateSessionRequest.Result(it.value))
                if (it is Failure) {
                    logger.error("Session creation failed", it.error)
                    dispatch(QrcSession.Action.CreateSessionRequest.Error)
                }
            }
        } else {
            dispatch(QrcSession.Action.CreateSessionRequest.LocationFetchFail)
        }
    }


    // Exposes the store as read-only, so outside code can observe but must change state through
    // dispatch.
    override val state: Observable<QrcSession.SessionState> get() = stateStore

    // Routes to one reducer per state; because the when is exhaustive over the sealed states,
    // adding a state type will not compile until it is routed here.
    private fun QrcSession.SessionState.reduce(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        // Completed and Failed return themselves for every action, which makes them terminal.
        return when (this) {
            is QrcSession.SessionState.Completed -> this
            is QrcSession.SessionState.Failed -> this
            is QrcSession.SessionState.Initial -> reduceIdle(
                action
            )
            is QrcSession.SessionState.FetchingUrl -> reduceCreatingSession(
                action
            )
            is QrcSession.SessionState.HasSocket.Connecting -> reducePendingSession(
                action
            )
            is QrcSession.SessionState.HasSocket.Subscribing -> reduceCompleted(
                action
            )
            is QrcSession.SessionState.HasSocket.Subscribed -> reduceProcessing(
                action
            )
            is QrcSession.SessionState.HasSocket.Scanned -> reduceAwaitingResult(
                action
            )
            is QrcSession.SessionState.HasSocket.Processed -> reduceAwaitingCard(
                action
            )
            is QrcSession.SessionState.FetchingResult -> reduceLoadingSession(
                action
            )
        }
    }

    // Initial answers only Start and Cancel; socket and network actions are ignored because no
    // session exists yet.
    private fun QrcSession.SessionState.Initial.reduceIdle(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        return when (action) {
            is QrcSession.Action.Start -> {
                // Only the NoTip option lets the payment proceed; any other option fails at once
                // with the reason it converts to.
                val option = repository.optionFor(transaction.checkout.amount)
                if (option is AmountSelection.Option.NoTip) QrcSession.SessionState.FetchingUrl else QrcSession.SessionState.Failed(
                    transaction.id,
                    option.toCancelReason()
                )
            }
            is QrcSession.Action.Cancel -> QrcSession.SessionState.Failed(
                transaction.id, CancelledByMerchant
            )
            else -> this
        }
    }

    // Cancel, an Error action and a missing location all fail here; only a Result with an Active
    // session moves on.
    private fun QrcSession.SessionState.FetchingUrl.reduceCreatingSession(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        // Taking Active as an example: the session and a new socket from sessionSupplier go into
        // Connecting, and onMutate then starts that socket with the session's wssUrl.
        return when (action) {
            is QrcSession.Action.Cancel -> QrcSession.SessionState.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcSession.Action.CreateSessionRequest.Error -> QrcSession.SessionState.Failed(
                transaction.id, NetworkError
            )
            is QrcSession.Action.CreateSessionRequest.LocationFetchFail -> QrcSession.SessionState.Failed(
                transaction.id,
                LocationFetchFailed
            )
            is QrcSession.Action.CreateSessionRequest.Result -> when (val result = action.result) {
                is CreateSessionResult.Active -> QrcSession.SessionState.HasSocket.Connecting(
                    result.session,
                    sessionSupplier()
                )
                // The service's answers (see mapSendResponse): 403 the feature is not enabled,
                // 404 and 409 no session to be had, 422 a product without a name or other seller
                // data it rejects, any other 4xx a backend error, anything else a technical error.
                is CreateSessionResult.Idle -> QrcSession.SessionState.Failed(transaction.id, TechnicalError)
                is CreateSessionResult.Expired -> QrcSession.SessionState.Failed(transaction.id, FeatureNotEnabled)
                is CreateSessionResult.Closed -> QrcSession.SessionState.Failed(transaction.id, BackendError)
                is CreateSessionResult.Opening -> QrcSession.SessionState.Failed(transaction.id, BackendError)
                is CreateSessionResult.Resumed -> QrcSession.SessionState.Failed(transaction.id, ProductWithoutDescription)
                is CreateSessionResult.Paused -> QrcSession.SessionState.Failed(transaction.id, SellerDataError)
                is CreateSessionResult.Stopped -> QrcSession.SessionState.Failed(transaction.id, BackendError)
            }
            else -> this
        }
    }

    // Before the socket reports Ready, any event or a close counts as TechnicalError, while after
    // Ready a close counts as NetworkError.
    private fun QrcSession.SessionState.HasSocket.Connecting.reducePendingSession(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        // Ready is the only way forward; the same session and socket are carried into Subscribing.
        return when (action) {
            is QrcSession.Action.Cancel -> QrcSession.SessionState.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcSession.Action.SocketStateChanged.Ready -> QrcSession.SessionState.HasSocket.Subscribing(
                session,
                socket
            )
            is QrcSession.Action.SocketStateChanged.Event -> QrcSession.SessionState.Failed(
                transaction.id, TechnicalError
            )
            is QrcSession.Action.SocketStateChanged.Closed -> QrcSession.SessionState.Failed(
                transaction.id, TechnicalError
            )
            else -> this
        }
    }

    // Only Completed moves on and an ErrorEvent fails; repeated earlier-stage events keep the
    // state, and Cancel is ignored too.
    private fun QrcSession.SessionState.HasSocket.Processed.reduceAwaitingCard(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        // A close after processing fails with NetworkError, and onMutate then stops the socket and
        // cancels the backend session.
        return when (action) {
            is QrcSession.Action.Cancel -> this
            is QrcSession.Action.SocketStateChanged.Event -> {
                when (val event = action.event) {
                    is Subscribed -> this
                    is Scanned -> this
                    is Processed -> this
                    is Completed -> QrcSession.SessionState.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcSession.SessionState.Failed(transaction.id, event.type.toStatus())
                }
            }
            is QrcSession.Action.SocketStateChanged.Closed -> QrcSession.SessionState.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    // Events for the current or an earlier stage keep the state, so progress only moves forward,
    // though a later stage may be skipped to.
    private fun QrcSession.SessionState.HasSocket.Scanned.reduceAwaitingResult(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        return when (action) {
            is QrcSession.Action.Cancel -> QrcSession.SessionState.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcSession.Action.SocketStateChanged.Event -> {
                // Example: from Scanned, Completed("a1") gives FetchingResult("a1", session);
                // onMutate then stops the socket and acknowledges with "a1".
                when (val event = action.event) {
                    is Subscribed -> this
                    is Scanned -> this
                    is Processed -> QrcSession.SessionState.HasSocket.Processed(session, socket)
                    is Completed -> QrcSession.SessionState.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcSession.SessionState.Failed(transaction.id, event.type.toStatus())
                }
            }
            is QrcSession.Action.SocketStateChanged.Closed -> QrcSession.SessionState.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    // Scanned or Processed may come first from here; Subscribed again is a no-op.
    private fun QrcSession.SessionState.HasSocket.Subscribed.reduceProcessing(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        return when (action) {
            is QrcSession.Action.Cancel -> QrcSession.SessionState.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcSession.Action.SocketStateChanged.Event -> {
                // An ErrorEvent's type is turned into the cancel reason by toStatus.
                when (val event = action.event) {
                    is Subscribed -> this
                    is Scanned -> QrcSession.SessionState.HasSocket.Scanned(session, socket)
                    is Processed -> QrcSession.SessionState.HasSocket.Processed(session, socket)
                    is Completed -> QrcSession.SessionState.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcSession.SessionState.Failed(transaction.id, event.type.toStatus())
                }
            }
            is QrcSession.Action.SocketStateChanged.Closed -> QrcSession.SessionState.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    // Every socket event is accepted here, so a missed Subscribed event does not stall the flow;
    // Scanned, Processed or Completed jump straight to their states.
    private fun QrcSession.SessionState.HasSocket.Subscribing.reduceCompleted(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        return when (action) {
            is QrcSession.Action.Cancel -> QrcSession.SessionState.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcSession.Action.SocketStateChanged.Event -> {
                // Subscribed is the only event that leads to the Subscribed state.
                when (val event = action.event) {
                    is Subscribed -> QrcSession.SessionState.HasSocket.Subscribed(session, socket)
                    is Scanned -> QrcSession.SessionState.HasSocket.Scanned(session, socket)
                    is Processed -> QrcSession.SessionState.HasSocket.Processed(session, socket)
                    is Completed -> QrcSession.SessionState.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcSession.SessionState.Failed(
                        transaction.id,
                        event.type.toStatus()
                    )
                }
            }
            is QrcSession.Action.SocketStateChanged.Closed -> QrcSession.SessionState.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    // The socket is already stopped in this state; only the acknowledgement's Result or Error ends
    // it, and Cancel is ignored.
    private fun QrcSession.SessionState.FetchingResult.reduceLoadingSession(
        action: QrcSession.Action
    ): QrcSession.SessionState {
        // Only PaymentResult.Success yields Completed with its payment; each other result fails
        // with the reason shown, and an Error action fails with NetworkError.
        return when (action) {
            is QrcSession.Action.Cancel -> this
            is QrcSession.Action.GetInStoreSessionResultRequest.Result -> when (action.result) {
                is PaymentResult.Success -> QrcSession.SessionState.Completed(transaction.id, action.result.payment)
                is PaymentResult.Cancelled -> QrcSession.SessionState.Failed(transaction.id, TechnicalError)
                is PaymentResult.Timeout -> QrcSession.SessionState.Failed(transaction.id, FeatureNotEnabled)
                is PaymentResult.Pending -> QrcSession.SessionState.Failed(transaction.id, BackendError)
                is PaymentResult.Failed -> QrcSession.SessionState.Failed(transaction.id, SellerDataError)
            }
            is QrcSession.Action.GetInStoreSessionResultRequest.Error -> QrcSession.SessionState.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

}
