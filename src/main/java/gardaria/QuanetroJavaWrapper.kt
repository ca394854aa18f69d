package gardaria

import android.content.Context
import app.service.ShiftService.EmptyShiftsException
import app.ralnenia.QuanetroApi
import app.ralnenia.QuanetroCallback
import app.ralnenia.ValueReceiver
import app.ralnenia.runCoroutineWithCallback as withCallback
import app.ralnenia.withChannelReceiver
import app.text.TextDocument
import gardaria.printer.ConnectionStatus
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import quanetro.ActiveTrip
import quanetro.Meter
import quanetro.Money
import quanetro.Receipt
import quanetro.ShiftProgress
import quanetro.Tariff2 as Tariff
import quanetro.QuanetroInformation
import quanetro.Timestamped
import quanetro.Trip

/**
 * Wrapper for java code to `QuanetroApi`. It provides functionality to start, disconnect and check
 * connection status along with other taxi meter operations such as printing, trips and open/close shift.
 *
 * Asynchronous methods take a [QuanetroCallback] through which the caller gets the result.
 */
class QuanetroJavaWrapper(private val quanetro: QuanetroApi) {
    // A failing call does not cancel the other calls running in this scope
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Listener for taxi meter connection state changes
     */
    interface StateListener {
        /**
         * When there is change in taxi meter's state, this method will be called with appropriate state passed
         */
        fun onStateChanged(state: ConnectionStatus)
    }

    /**
     * Listener for taxi meter information
     */
    interface QuanetroInfoListener {
        /**
         * When there is change in taxi meter's information, this method will be called with appropriate information passed
         */
        fun onInfo(info: QuanetroInformation)
    }

    /**
     * Connect and start operating with taxi meter.
     *
     * @param macAddress taxi meter's mac address to be connected to
     */
    fun start(applicationContext: Context, macAddress: String, callback: QuanetroCallback<Unit>) =
        scope.withCallback(callback) {
            quanetro.connectBluetooth(applicationContext, macAddress)
        }

    /**
     * Disconnect from the taxi meter.
     *
     * @param off passed on to [QuanetroApi.setQuanetroOff]
     */
    fun disconnect(off: Boolean, callback: QuanetroCallback<Unit>) =
        scope.withCallback(callback) {
            quanetro.setQuanetroOff(off)
        }

    /**
     * A boolean to represents connected (true) or not (false)
     */
    val isConnected: Boolean
        get() = quanetro.isRunning()

    /**
     * Perform open shift
     */
    fun openShift(driverId: Int, vehicleId: Int, callback: QuanetroCallback<Timestamped>) =
        scope.withCallback(callback) {
            quanetro.login(driverId, vehicleId)
        }

    /**
     * Empty shifts, reporting each progress update to [collector]
     */
    fun emptyShifts(collector: EmptyShiftCallback) {
        // Runs on the main dispatcher, so every collector method is called on the main thread, and
        // progress updates are handled one at a time in flow order.
        scope.launch {
            try {
                quanetro.loadSummary().collect {
                    // The collector's answer for this update sets the pending flag of the item the
                    // update refers to.
                    val result = collector.onShiftProgress(it)

                    // When the update has no current item, the collector's answer is dropped.
                    it.currentItem?.isPending = result
                }

                // Reached only after the flow completes normally, so onSuccess follows the last
                // progress update and is never called after onError.
                collector.onSuccess()
            } catch (emptyShiftsException: EmptyShiftsException) {
                // Only EmptyShiftsException reaches onError; any progress updates before it have
                // already been delivered to the collector.
                collector.onError(emptyShiftsException)
            }
        }
    }

    /**
     * Perform closing of shift
     */
    fun closeShift(shift: Int, callback: QuanetroCallback<Timestamped>) =
        scope.withCallback(callback) {
            quanetro.startBreak(shift)
        }

    /**
     * Print the given content through the taxi meter
     */
    fun print(content: TextDocument, callback: QuanetroCallback<Unit>) =
        scope.withCallback(callback) {
            quanetro.sendMessage(content)
        }

    /**
     * Perform starting the active trip with setting tariff
     */
    fun startTrip(
        tariff: Tariff,
        initialPrice: Money,
        callback: QuanetroCallback<ActiveTrip>
    ) = scope.withCallback(callback) {
        quanetro.startTrip(tariff, initialPrice)
    }

    /**
     * Perform getting the active trip
     */
    fun getActiveTrip(callback: QuanetroCallback<ActiveTrip?>) = scope.withCallback(callback) {
        quanetro.getCurrentFare()
    }

    /**
     * Perform changing tariff on/of an active trip
     */
    fun changeTariff(
        tariff: Tariff,
        initialPrice: Money?,
        callback: QuanetroCallback<Unit>
    ) = scope.withCallback(callback) {
        // A null initialPrice is passed on to setFixedPrice unchanged.
        quanetro.setFixedPrice(tariff, initialPrice)
    }

    /**
     * Perform stopping the active trip
     */
    fun stopTrip(callback: QuanetroCallback<Unit>) = scope.withCallback(callback) {
        quanetro.getCurrentTrip()
    }

    /**
     * Perform ending of the active trip with the given payment
     */
    fun endTrip(payment: Receipt, callback: QuanetroCallback<Trip>) = scope.withCallback(callback) {
        quanetro.processPayment(payment)
    }

    /**
     * Get current shift updates, passed to [receiver]
     */
    fun getActiveShiftChannelUpdates(receiver: ValueReceiver<Timestamped?>) {
        // Each call starts a separate collection that this class never cancels, so calling it
        // twice delivers every update to both receivers.
        scope.launch {
            quanetro
                .observeReceipts()
                .withChannelReceiver(receiver)
        }
    }

    /**
     * Get active trip updates for the ongoing trip through connected taxi meter, passed to [receiver]
     */
    fun getActiveTripChannelUpdates(receiver: ValueReceiver<ActiveTrip?>) {
        // As with shift updates, every call adds another collection that lasts as long as the flow
        // or the scope.
        scope.launch {
            quanetro
                .observeFareEvents()
                .withChannelReceiver(receiver)
        }
    }

    /**
     * Get the meter from the connected taxi meter
     */
    fun getMeter(
        forceSync: Boolean,
        clear: Boolean,
        callback: QuanetroCallback<Meter>
    ) = scope.withCallback(callback) {
        quanetro.getTripSummary(forceSync, clear)
    }

    /**
     * Get updates on taxi meter connection state
     */
    fun getConnectionStateUpdates(collector: StateListener) {
        // Each call adds a listener that stays subscribed for as long as the status flow runs, and
        // onStateChanged is invoked on the main thread.
        scope.launch {
            quanetro
                .observeStatus()
                .collect {
                    collector.onStateChanged(it)
                }
        }
    }

    /**
     * Get updates on taxi meter's information provide via `QuanetroInformation`
     */
    fun getQuanetroInfoUpdates(collector: QuanetroInfoListener) {
        // Each call adds another subscription, and onInfo is invoked on the main thread for every
        // settings value the flow emits.
        scope.launch {
            quanetro
                .observeSettings()
                .filterNotNull()
                .collect {
                    collector.onInfo(it)
                }
        }
    }

    /**
     * Listener to handle results of the empty shifts operation
     */
    interface EmptyShiftCallback {
        /**
         * If the operation succeeded successfully
         */
        fun onSuccess()

        /**
         * Provide details on error occurred during operation
         */
        fun onError(e: EmptyShiftsException)

        /**
         * Called for each progress update; the result is set as pending on the current item
         */
        fun onShiftProgress(emptyShiftProgress: ShiftProgress): Boolean
    }
}
