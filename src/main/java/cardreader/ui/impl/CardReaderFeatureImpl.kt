/*
 * Runs the card reader services as a small state machine. Actions from start, stop and the update
 * notification state pass through reduce, and the store, built with mutate, holds the result.
 * mutate starts Bluetooth, the readers manager, location and the update observer when the state
 * enters a Running state, and stops them when it leaves one. Start and Dismiss are posted onto the
 * events loop, while update notifications dispatch at once.
 */
package cardreader.ui.impl

import app.session.SessionState
import app.tracking.ReaderEventTracker
import bluetooth.BluetoothManager2
import cardreader.Translations
import com.torlatro.sdk.feature.cardreader.payment.PaymentFeature
import com.torlatro.sdk.feature.cardreader.payment.refunds.RefundsManager
import com.torlatro.sdk.feature.cardreader.readers.update.UpdateNotificationManager
import com.torlatro.sdk.feature.cardreader.ui.CardReaderFeature as Manager
import device.DeviceInfo
import location.LocationInfoController
import readers.ReadersManager
import readers.pairing.ReaderPairingFactory
import state.observable.MutableState
import state.observable.Observer
import ui.EventsLoop

/**
 * Starts the card reader services while the feature is in a running state and stops them when it leaves it.
 */
class CardReaderFeatureImpl(
    override val translations: Translations,
    val bluetooth: BluetoothManager2,
    val transactionsManager: PaymentFeature,
    private val session: SessionState,
    val pairingManager: ReaderPairingFactory,
    private val refundsManager: RefundsManager,
    private val analyticsReporter: ReaderEventTracker,
    private val readersManager: ReadersManager,
    private val notificationManager: UpdateNotificationManager,
    private val locationInfoController: LocationInfoController,
    private val eventsLoop: EventsLoop,
    private val appInfo: DeviceInfo
) : Manager,
    Observer<UpdateNotificationManager.State>,
    CardReaderFeature {

    /**
     * Idle is the starting, stopped state; Inactive and Active implement Running, so either one
     * keeps the services on.
     */
    sealed class State {
        object Inactive : State(), Running
        object Idle : State()
        /**
         * stopNext is true when a stop was asked for during an update, so the update's end leads
         * to Idle instead of Inactive.
         */
        class Active(val stopNext: Boolean) : State(), Running
    }

    sealed class Action {
        object Dismiss : Action()
        object Start : Action()
        object Stop : Action()
        object Update : Action()
    }

    companion object

    /**
     * Starting in Idle means nothing runs until the first Dismiss, which start() sends.
     */
    private val stateStore = MutableState.create<State>(
        State.Idle,
        ::mutate
    )

    /** Marks the states in which the card reader services are running. */
    interface Running

    /**
     * From Inactive, Start turns the services off by moving to Idle, and a beginning update moves
     * to Active(false).
     */
    private fun reduceInactive(state: State.Inactive, action: Action) = when (action) {
        is Action.Start -> State.Idle
        is Action.Dismiss -> state
        is Action.Stop -> State.Active(false)
        is Action.Update -> state
    }

    private fun reduceIdle(state: State.Idle, action: Action) = when (action) {
        is Action.Start -> state
        is Action.Dismiss -> State.Inactive
        is Action.Stop -> state
        is Action.Update -> state
    }

    /**
     * Example: Inactive, update begins → Active(false); stop() sends Start → Active(true); start()
     * sends Dismiss → Active(false); repeating either action changes nothing.
     */
    private fun reduceActive(state: State.Active, action: Action) = when (action) {
        is Action.Start -> if (state.stopNext) state else State.Active(true)
        is Action.Dismiss -> if (state.stopNext) State.Active(false) else state
        is Action.Stop -> state
        is Action.Update -> when {
            // A pending stop takes effect when the update ends; otherwise the services keep
            // running in Inactive without a restart.
            state.stopNext -> State.Idle
            else -> State.Inactive
        }
    }

    /**
     * Picks the reducer by current state and returns the next state; services change only through
     * mutate.
     */
    fun reduce(state: State, action: Action) = when (state) {
        is State.Inactive -> reduceInactive(state, action)
        is State.Idle -> reduceIdle(state, action)
        is State.Active -> reduceActive(state, action)
    }

    /**
     * Only Running membership is compared, so moving between Inactive and Active starts or stops
     * nothing. Update notifications are observed only while running, so onChanged cannot dispatch
     * while the services are off.
     */
    private fun mutate(old: State, new: State) {
        when {
            old !is Running && new is Running -> {
                bluetooth.start()
                readersManager.dispatch(ReadersManager.ManagerAction.StartAction)
                notificationManager.state.observe(this, eventsLoop)
                locationInfoController.start()
            }
            old is Running && new !is Running -> {
                bluetooth.stop()
                readersManager.dispatch(ReadersManager.ManagerAction.StopAction)
                notificationManager.state.removeObserver(this)
                locationInfoController.stop()
            }
        }
    }

    override val analytics: ReaderEventTracker
        get() = analyticsReporter

    override val refunds: RefundsManager
        get() = refundsManager

    private val readersSource = readersManager.readerRegistry

    private val appName = appInfo.getSdkVersion()
    private val appBuild = appInfo.getSdkVersionCode()

    val readersState = readersManager.state

    /**
     * Replaces the stored state with reduce applied to the current one.
     */
    private fun dispatch(action: Action) {
        stateStore.update { reduce(it, action) }
    }

    /**
     * Notification states other than Active and Idle dispatch nothing.
     */
    override fun onChanged(state: UpdateNotificationManager.State) {
        if (state is UpdateNotificationManager.State.Active) {
            dispatch(Action.Stop)
        } else if (state is UpdateNotificationManager.State.Idle) {
            dispatch(Action.Update)
        }
    }

    fun onDismiss() {
        eventsLoop.post { dispatch(Action.Dismiss) }
    }

    fun onRetry() {
        eventsLoop.post { dispatch(Action.Start) }
    }

    /**
     * Starts the card reader services: Dismiss is the one action that moves Idle into a Running
     * state, and while an update holds the services it cancels a pending stop.
     */
    fun start() = onDismiss()

    /**
     * Stops the card reader services: Start moves Inactive back to Idle, and while an update is
     * running it only marks the stop for when the update ends.
     */
    fun stop() = onRetry()
}
