package qrc.transaction

import session.SessionInfo
import app.logging3.Logger as Logger2
import app.payments.AmountSelection
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.torlatro.sdk.core.os.LocationInfo
import com.torlatro.sdk.feature.qrc.model.QrcCoordinates
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.BackendError
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.CancelledByMerchant
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.FeatureNotEnabled
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.LocationFetchFailed
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.NetworkError
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.SellerDataError
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.ServiceUnavailable
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.SessionRejected
import com.torlatro.sdk.feature.qrc.transaction.FailureReason.TechnicalError
import payment.analytics.PaymentStateReporter
import payment.qrc.CreateSessionResult
import payment.qrc.PaymentResult
import payment.qrc.QrcPaymentApi
import payment.qrc.QrcSocketMachine
import payment.qrc.QrcSocketMachine.Event.Completed
import payment.qrc.QrcSocketMachine.Event.ErrorEvent
import payment.qrc.QrcSocketMachine.Event.Processed
import payment.qrc.QrcSocketMachine.Event.Scanned
import payment.qrc.QrcSocketMachine.Event.Subscribed
import state.observable.MutableState
import state.observable.Observable
import state.observable.Observer
import ui.EventsLoop

class QrcTransactionImpl(
    private val transaction: ReferencedCheckoutInfo,
    private val repository: AmountSelection,
    private val sessionApi: QrcPaymentApi,
    private val sessionSupplier: () -> QrcSocketMachine,
    private val locationProvider: LocationInfo,
    private val transitionObserver: PaymentStateReporter,
    private val dispatcher: EventsLoop,
    loggerFactory: Logger2,
    stateStoreFactory: ((QrcTransactionInternal.State, QrcTransactionInternal.State) -> Unit) -> MutableState<QrcTransactionInternal.State> = {
        MutableState.create(QrcTransactionInternal.State.Initial, it)
    }
) : QrcTransactionInternal {
    // The checkout info is the constructor argument itself and is fixed for the life of this
    // transaction.
    override fun getCheckoutInfo(): QrcCheckoutInfo = transaction

    // The logger is tagged with the transaction id, so log lines from concurrent transactions can
    // be told apart.
    private val logger = loggerFactory["QrcTransaction"].get(transaction.id.toString())
    // onMutate receives every (previous, new) pair from the store, so side effects are keyed on
    // entering or leaving a state class. They do not depend on which action caused the change.
    private val stateStore = stateStoreFactory(::onMutate)
    override fun dispatch(action: QrcTransactionInternal.Action) {
        // All reductions run through the event loop, one at a time. Network callbacks and socket
        // observers also call dispatch, so their results are queued rather than applied inside
        // onMutate while the store is still updating.
        dispatcher.post {
            stateStore.update {
                it.reduce(action).also { newState ->
                    logger.debug("State: $it -> $newState Action: $action")
                    // The reducers return the same instance for ignored actions, so this identity
                    // check reports only real transitions. It also keeps repeated or stale events
                    // from reaching the reporter.
                    if (it !== newState) transitionObserver.onStateChanged(it, newState, action)
                }
            }
        }
    }

    override fun cancel() = dispatch(QrcTransactionInternal.Action.Cancel)

    // A single observer instance is kept so that the same object can be passed to removeObserver
    // when the socket is torn down.
    private val stateObserver = object : Observer<QrcSocketMachine.State> {
        override fun onChanged(value: QrcSocketMachine.State) {
            when (value) {
                is QrcSocketMachine.State.ReadyState -> dispatch(QrcTransactionInternal.Action.SocketStateChanged.Ready)
                is QrcSocketMachine.State.EventState -> dispatch(
                    QrcTransactionInternal.Action.SocketStateChanged.Event(
                        value.event
                    )
                )
                is QrcSocketMachine.State.ClosedState -> dispatch(QrcTransactionInternal.Action.SocketStateChanged.Closed)
            }
        }
    }

    // Runs the side effects of a state transition: network requests and socket lifecycle.
    private fun onMutate(
        previous: QrcTransactionInternal.State,
        state: QrcTransactionInternal.State
    ) {
        if (previous !is QrcTransactionInternal.State.FetchingUrl && state is QrcTransactionInternal.State.FetchingUrl) {
            createSession()
        }
        // This fires only on the first entry into any HasSocket subtype. Later moves between
        // Connecting, Subscribing, Subscribed, Scanned and Processed keep the same socket and do
        // not restart it.
        if (previous !is QrcTransactionInternal.State.HasSocket && state is QrcTransactionInternal.State.HasSocket) {
            state.socket.dispatch(
                QrcSocketMachine.Action.StartAction(
                    state.session.url
                )
            )
            state.socket.state.observe(stateObserver)
        }
        if (previous is QrcTransactionInternal.State.HasSocket && !(state is QrcTransactionInternal.State.HasSocket)) {
            // The observer is detached before StopAction is sent. Any state the socket machine
            // emits while stopping is then not dispatched back into a transaction that has already
            // left HasSocket.
            previous.socket.state.removeObserver(stateObserver)
            previous.socket.dispatch(QrcSocketMachine.Action.StopAction)
        }
        // Subscribing is entered only from Connecting on Ready, so the subscribe request for this
        // session id is sent once per socket.
        if (previous !is QrcTransactionInternal.State.HasSocket.Subscribing && state is QrcTransactionInternal.State.HasSocket.Subscribing) {
            state.socket.dispatch(
                QrcSocketMachine.Action.SendAction(
                    QrcSocketMachine.SocketRequest.Subscribe(state.session.id)
                )
            )
        }
        if (previous !is QrcTransactionInternal.State.FetchingResult && state is QrcTransactionInternal.State.FetchingResult) {
            fetchSession(state.ack)
        }

        // A session that was already created is cancelled on the backend when the transaction fails.
        if (previous is QrcTransactionInternal.State.HasSocket && state is QrcTransactionInternal.State.Failed) {
            cancelSession(previous.session.id)
        }

        // FetchingResult also carries a created session, so a failed result fetch cancels it on
        // the backend as well. Cancel is ignored in this state, so only a result or an error
        // reaches this point.
        if (previous is QrcTransactionInternal.State.FetchingResult && state is QrcTransactionInternal.State.Failed) {
            cancelSession(previous.session.id)
        }
    }

    private fun cancelSession(id: String) {
        // The cancellation outcome is only logged. The transaction is already Failed, which is
        // terminal, so nothing here changes state.
        sessionApi.cancelPayment(id) {
            if (it is Success) logger.debug("Session cancellation with result ${it.value}")
            if (it is Failure) logger.error("Session cancellation failed", it.error)
        }
    }

    private fun fetchSession(ack: String) {
        // Both outcomes dispatch an action, so FetchingResult is always left once the callback
        // runs.
        sessionApi.retrievePayment(ack) {
            if (it is Success) dispatch(
                QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Result(
                    it.value
                )
            )
            if (it is Failure) {
                logger.error("Session get session result failed", it.error)
                dispatch(QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Error)
            }
        }
    }

    private fun createSession() {
        // A null location fails the transaction with LocationFetchFailed before any session
        // request is made.
        val sessionInfo: SessionInfo? = locationProvider.getLocation()
        if (sessionInfo != null) {
            val coordinates = QrcCoordinates(sessionInfo.latitude, sessionInfo.longitude)
            sessionApi.createSession(
                transaction.checkout,
                coordinates,
                transaction.currency
            ) {
                // Success carries a CreateSessionResult that may still describe a failure; the
                // FetchingUrl reducer maps each case. Failure here means the request itself failed
                // and maps to NetworkError.
                if (it is Success) dispatch(QrcTransactionInternal.Action.CreateSessionRequest.Result(it.value))
                if (it is Failure) {
                    logger.error("Session creation failed", it.error)
                    dispatch(QrcTransactionInternal.Action.CreateSessionRequest.Error)
                }
            }
        } else {
            dispatch(QrcTransactionInternal.Action.CreateSessionRequest.LocationFetchFail)
        }
    }


    override val state: Observable<QrcTransactionInternal.State> get() = stateStore

    private fun QrcTransactionInternal.State.reduce(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        // Completed and Failed are terminal: every action leaves them unchanged.
        return when (this) {
            is QrcTransactionInternal.State.Completed -> this
            is QrcTransactionInternal.State.Failed -> this
            is QrcTransactionInternal.State.Initial -> reduceIdle(
                action
            )
            is QrcTransactionInternal.State.FetchingUrl -> reduceCreatingSession(
                action
            )
            is QrcTransactionInternal.State.HasSocket.Connecting -> reducePendingSession(
                action
            )
            is QrcTransactionInternal.State.HasSocket.Subscribing -> reduceCompleted(
                action
            )
            is QrcTransactionInternal.State.HasSocket.Subscribed -> reduceProcessing(
                action
            )
            is QrcTransactionInternal.State.HasSocket.Scanned -> reduceAwaitingResult(
                action
            )
            is QrcTransactionInternal.State.HasSocket.Processed -> reduceAwaitingCard(
                action
            )
            is QrcTransactionInternal.State.FetchingResult -> reduceLoadingSession(
                action
            )
        }
    }

    private fun QrcTransactionInternal.State.Initial.reduceIdle(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Start -> {
                // Only a NoTip option starts session creation. Any other option fails at once,
                // with its own cancel reason.
                val option = repository.optionFor(transaction.checkout.amount)
                if (option is AmountSelection.Option.NoTip) QrcTransactionInternal.State.FetchingUrl else QrcTransactionInternal.State.Failed(
                    transaction.id,
                    option.toCancelReason()
                )
            }
            is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(
                transaction.id, CancelledByMerchant
            )
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.FetchingUrl.reduceCreatingSession(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcTransactionInternal.Action.CreateSessionRequest.Error -> QrcTransactionInternal.State.Failed(
                transaction.id, NetworkError
            )
            is QrcTransactionInternal.Action.CreateSessionRequest.LocationFetchFail -> QrcTransactionInternal.State.Failed(
                transaction.id,
                LocationFetchFailed
            )
            is QrcTransactionInternal.Action.CreateSessionRequest.Result -> when (val result = action.result) {
                is CreateSessionResult.Created -> QrcTransactionInternal.State.HasSocket.Connecting(
                    result.session,
                    sessionSupplier()
                )
                is CreateSessionResult.TechnicalError -> QrcTransactionInternal.State.Failed(transaction.id, TechnicalError)
                is CreateSessionResult.Rejected -> QrcTransactionInternal.State.Failed(transaction.id, SessionRejected)
                is CreateSessionResult.InvalidResponse -> QrcTransactionInternal.State.Failed(transaction.id, TechnicalError)
                is CreateSessionResult.FeatureNotEnabled -> QrcTransactionInternal.State.Failed(transaction.id, FeatureNotEnabled)
                CreateSessionResult.Unavailable -> QrcTransactionInternal.State.Failed(transaction.id, ServiceUnavailable)
                is CreateSessionResult.BackendError -> QrcTransactionInternal.State.Failed(transaction.id, BackendError)
                is CreateSessionResult.SellerDataError -> QrcTransactionInternal.State.Failed(transaction.id, SellerDataError)
            }
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.HasSocket.Connecting.reducePendingSession(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcTransactionInternal.Action.SocketStateChanged.Ready -> QrcTransactionInternal.State.HasSocket.Subscribing(
                session,
                socket
            )
            is QrcTransactionInternal.Action.SocketStateChanged.Event -> QrcTransactionInternal.State.Failed(
                transaction.id, TechnicalError
            )
            is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(
                transaction.id, TechnicalError
            )
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.HasSocket.Processed.reduceAwaitingCard(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> this
            is QrcTransactionInternal.Action.SocketStateChanged.Event -> {
                when (val event = action.event) {
                    is Subscribed -> this
                    is Scanned -> this
                    is Processed -> this
                    is Completed -> QrcTransactionInternal.State.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcTransactionInternal.State.Failed(transaction.id, event.type.toStatus())
                }
            }
            is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.HasSocket.Scanned.reduceAwaitingResult(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcTransactionInternal.Action.SocketStateChanged.Event -> {
                when (val event = action.event) {
                    is Subscribed -> this
                    is Scanned -> this
                    is Processed -> QrcTransactionInternal.State.HasSocket.Processed(session, socket)
                    is Completed -> QrcTransactionInternal.State.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcTransactionInternal.State.Failed(transaction.id, event.type.toStatus())
                }
            }
            is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.HasSocket.Subscribed.reduceProcessing(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcTransactionInternal.Action.SocketStateChanged.Event -> {
                when (val event = action.event) {
                    is Subscribed -> this
                    is Scanned -> QrcTransactionInternal.State.HasSocket.Scanned(session, socket)
                    is Processed -> QrcTransactionInternal.State.HasSocket.Processed(session, socket)
                    is Completed -> QrcTransactionInternal.State.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcTransactionInternal.State.Failed(transaction.id, event.type.toStatus())
                }
            }
            is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.HasSocket.Subscribing.reduceCompleted(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> QrcTransactionInternal.State.Failed(
                transaction.id, CancelledByMerchant
            )
            is QrcTransactionInternal.Action.SocketStateChanged.Event -> {
                when (val event = action.event) {
                    is Subscribed -> QrcTransactionInternal.State.HasSocket.Subscribed(session, socket)
                    is Scanned -> QrcTransactionInternal.State.HasSocket.Scanned(session, socket)
                    is Processed -> QrcTransactionInternal.State.HasSocket.Processed(session, socket)
                    is Completed -> QrcTransactionInternal.State.FetchingResult(event.ack, session)
                    is ErrorEvent -> QrcTransactionInternal.State.Failed(
                        transaction.id,
                        event.type.toStatus()
                    )
                }
            }
            is QrcTransactionInternal.Action.SocketStateChanged.Closed -> QrcTransactionInternal.State.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

    private fun QrcTransactionInternal.State.FetchingResult.reduceLoadingSession(
        action: QrcTransactionInternal.Action
    ): QrcTransactionInternal.State {
        return when (action) {
            is QrcTransactionInternal.Action.Cancel -> this
            is QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Result -> when (action.result) {
                is PaymentResult.Success -> QrcTransactionInternal.State.Completed(transaction.id, action.result.payment)
                is PaymentResult.Cancelled -> QrcTransactionInternal.State.Failed(transaction.id, TechnicalError)
                is PaymentResult.Timeout -> QrcTransactionInternal.State.Failed(transaction.id, FeatureNotEnabled)
                is PaymentResult.Pending -> QrcTransactionInternal.State.Failed(transaction.id, BackendError)
                is PaymentResult.Failed -> QrcTransactionInternal.State.Failed(transaction.id, SellerDataError)
            }
            is QrcTransactionInternal.Action.GetInStoreSessionResultRequest.Error -> QrcTransactionInternal.State.Failed(
                transaction.id, NetworkError
            )
            else -> this
        }
    }

}
