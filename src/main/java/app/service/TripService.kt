/*
 * Keeps one in-memory copy of the current taxi trip, built from terminal meter readings, and
 * publishes it through a state flow. init must run first: under activeTripMutex it fetches the
 * meter and applies it, then launches a subscriber on the given scope that feeds pushed meter
 * updates through the same path. The trip, its set flag and the last message ID are read and
 * written with the mutex held. applyActiveTrip drops any update whose message ID is not greater
 * than the last one seen, so late messages cannot overwrite newer state. startTrip, stopTrip,
 * changeTariff and endTrip call the API, then route the result through applyActiveTrip.
 */
package app.service

import api.ApiException
import api.TerminalApi
import app.logging2.Box
import app.logging2.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import quanetro.ActiveTrip
import quanetro.Meter
import quanetro.Money
import quanetro.Receipt
import quanetro.TaxiStatus
import quanetro.Tariff2
import quanetro.Trip

class TripService(
    private val quanetroAPI: TerminalApi,
    private val shiftService: ShiftService,
    private val scope: CoroutineScope,
) : BaseService() {

    // Mutex must be locked for these fields to be accessed
    private var activeTripSet: Boolean = false
    /**
     * Null means no hired or stopped trip. activeTripSet makes the first apply publish even when
     * that first value is null.
     */
    private var activeTrip: ActiveTrip? = null
    private val activeTripMutex = Mutex()
    /**
     * Starts at -1 so that init's fallback ID of 0 is accepted.
     */
    private var lastTripMessageID = -1

    /**
     * Replaced only by applyActiveTrip, so collectors see the empty Box until init applies the
     * first state.
     */
    private val activeTripState = MutableStateFlow<Box<ActiveTrip?>>(Box())
    val activeTripFlow: StateFlow<Box<ActiveTrip?>> = activeTripState.asStateFlow()

    /**
     * Open so that changeTariff and stopTrip can throw it directly with their own messages.
     */
    open class TripException(msg: String) : Exception(msg) {
        class ApiException(e: api.ApiException) : TripException("APIException: $e")
        object NoActiveShiftException : TripException("No active shift")
        object NoActiveTripException : TripException("No active trip")
    }

    sealed class StartTripException(msg: String) : Exception(msg) {
        class StartTripApiException(e: api.ApiException) :
            StartTripException("APIException: $e")

        object StartTripNoShiftException : StartTripException("No active shift")
        object StartTripAlreadyStartedException : StartTripException("Trip already started")
    }

    sealed class EndTripException(msg: String) : Exception(msg) {
        class EndTripApiException(e: api.ApiException) :
            EndTripException("APIException: $e")

        object EndTripNoShiftException : EndTripException("No active shift")
        object EndTripNoTripException : EndTripException("No active trip")
        object EndTripNotStoppedException :
            EndTripException("Trip needs to be stopped in order to end it.")
    }

    /**
     * Returns null unless the meter is hired or stopped. An existing trip keeps its other fields
     * and only swaps in the new meter. A new trip takes the API's pending count as its first
     * argument. Reads activeTrip, so callers hold the mutex.
     */
    private suspend fun createActiveTrip(meter: quanetro.Meter): ActiveTrip? {
        if (!meter.status.isHiredOrStopped()) {
            return null
        }

        val activeTrip = activeTrip
        if (activeTrip != null) {
            return activeTrip.copy(meter = meter)
        }
        val tripCount = quanetroAPI.getPendingCount()
        return ActiveTrip(tripCount, meter)

    }

    /**
     * The isLocked check throws IllegalStateException when no one holds the mutex. Any
     * ApiException is logged and turned into null, so callers treat a failed fetch as no trip.
     */
    private suspend fun fetchActiveTrip(): quanetro.ActiveTrip? {
        if (!activeTripMutex.isLocked) {
            error("fetchActiveTrip must be called with with activeTripMutex")
        }
        val meter = try {
            quanetroAPI.getMeter(true, false)
        } catch (_: ApiException) {
            Log2.error(message = "Could not check current meter status. Defaulting to available.", tag = TAG)
            return null
        }

        return try {
            createActiveTrip(meter)
        } catch (e: ApiException) {
            Log2.error(message = "Error creating active trip. Exception: $e", tag = TAG)
            null
        }
    }

    /**
     * Runs until the flow ends or throws. Each message is handled under the mutex. The ID
     * pre-check skips stale messages before createActiveTrip can call the API. An ApiException on
     * one message is logged and the loop goes on. Any other exception, including cancellation of
     * the scope, ends the loop, and finally unsubscribes.
     */
    private suspend fun startSubscribers() {
        val subscription = quanetroAPI.subscribe(Meter::class)
        try {
            for (apiMessage in subscription.flow) {
                activeTripMutex.withLock {
                    if (apiMessage.messageID > lastTripMessageID) {
                        try {
                            updateActiveTrip(apiMessage.obj)
                        } catch (e: ApiException) {
                            Log2.error(message = "Error updating active trip. Exception: $e", tag = TAG)
                        }
                    }
                }
            }
        } catch (t: Exception) {
            t.printStackTrace()
            Log2.debug(message = "TripService: Subscriber ended: \n $t \n ${t.stackTraceToString()}", tag = TAG)
        } finally {
            subscription.unsubscribe()
        }
    }

    /**
     * Example: with lastTripMessageID at 5, an update with ID 5 is dropped and one with ID 6 is
     * applied. An equal trip still advances the ID but emits nothing.
     */
    private suspend fun applyActiveTrip(activeTrip: quanetro.ActiveTrip?, messageID: Int) {
        if (!activeTripMutex.isLocked) {
            Log2.debug(message = "Mutex isn't locked", tag = TAG)
            error("updateActiveTrip must be called with activeTripMutex")
        }

        if (lastTripMessageID >= messageID) {
            Log2.debug(
                message = "Old messageID, discarding active trip update for messageID $messageID, lastTripMessageID: $lastTripMessageID",
                tag = TAG
            )
            // Discard update since it is outdated.
            return
        }

        lastTripMessageID = messageID

        if (this.activeTrip == activeTrip && activeTripSet) {
            return
        }

        this.activeTrip = activeTrip
        activeTripSet = true


        // Retries compareAndSet until the new Box replaces whatever value was read.
        while (true) {
            val old = activeTripState.value
            if (activeTripState.compareAndSet(old, Box(activeTrip))) {
                break
            }
        }
    }

    /**
     * Uses the meter's own messageID for the stale check.
     */
    private suspend fun updateActiveTrip(meter: Meter) {
        applyActiveTrip(createActiveTrip(meter), meter.messageID)
    }

    /**
     * Validation runs before locking. A fixed-price tariff needs a price, and a rolling tariff
     * must have none. Nothing is sent when both tariff and price already match. The new state
     * comes from the meter returned by calculatePrice.
     */
    suspend fun changeTariff(tariff: Tariff2, fixedPrice: Money?) {
        if (!tariff.isFixedPrice && fixedPrice != null) {
            throw TripException("Rolling tariff can't have a fixed price")
        }
        if (tariff.isFixedPrice && fixedPrice == null) {
            throw TripException("Fixed price tariff must have a fixed price")
        }

        activeTripMutex.withLock {
            val activeTrip = activeTrip
            if (activeTrip == null) {
                throw TripException.NoActiveTripException
            }

            if (activeTrip.meter.tariff == tariff && fixedPrice == activeTrip.meter.farePrice) {
                return
            }

            val meter: Meter = try {
                quanetroAPI.calculatePrice(tariff, fixedPrice)
            } catch (e: ApiException) {
                throw TripException.ApiException(e)
            }
            try {
                updateActiveTrip(meter)
            } catch (e: ApiException) {
                throw TripException.ApiException(e)
            }
        }
    }

    /**
     * The shift check runs outside the lock. Ending requires a Stopped meter. The trip is cleared
     * using the payment's messageID, so if that ID is not newer than the last one, the clear is
     * dropped and the trip stays set.
     */
    suspend fun endTrip(payment: Receipt): Trip {
        shiftService.getActiveShift() ?: throw EndTripException.EndTripNoShiftException
        activeTripMutex.withLock {
            val activeTrip = activeTrip ?: throw EndTripException.EndTripNoTripException
            if (activeTrip.meter.status != TaxiStatus.Stopped) {
                throw EndTripException.EndTripNotStoppedException
            }

            val trip: Trip
            try {
                trip = quanetroAPI.processPayment(payment)
            } catch (e: ApiException) {
                throw EndTripException.EndTripApiException(e)
            }

            applyActiveTrip(null, trip.messageID)
            return trip
        }
    }

    suspend fun getActiveTrip(): ActiveTrip? {
        activeTripMutex.withLock {
            return activeTrip
        }
    }

    /**
     * With no meter available, the trip is applied as null with ID 0.
     */
    suspend fun init() {

        // There may be outstanding active trip status messages, that would have arrived before our initial fetch call. If we process
        // those changes, we risk overwriting latest state with older state. Solution is to have a global variable for the latest
        // state seen, and ignore those that are from the past.

        activeTripMutex.withLock {
            val activeTrip = fetchActiveTrip()
            applyActiveTrip(activeTrip, activeTrip?.meter?.messageID ?: 0)
        }

        Log2.debug(message = "Initial fetch of active trip finished", tag = TAG)

        // Launched after the lock is released. Messages older than the fetched state are still
        // dropped by ID.
        scope.launch {
            startSubscribers()
        }
    }

    /**
     * If createTrip fails, the terminal's current meter is fetched instead. A hired or stopped
     * meter is then returned as a successful start, and only a null result rethrows the original
     * error.
     */
    suspend fun startTrip(tariff: Tariff2, initialPrice: Money?): ActiveTrip {
        shiftService.getActiveShift() ?: throw StartTripException.StartTripNoShiftException

        activeTripMutex.withLock {
            if (activeTrip != null) {
                throw StartTripException.StartTripAlreadyStartedException
            }

            var trip: ActiveTrip
            try {
                trip = quanetroAPI.createTrip(tariff, initialPrice)

            } catch (e: ApiException) {
                Log2.error(message = "Start trip quanetroException $e. Fallback to fetching active trip. \n${e.stackTraceToString()}", tag = TAG)
                trip = this.fetchActiveTrip() ?: throw StartTripException.StartTripApiException(e)
            }

            applyActiveTripWithLatestId(trip)
            return trip
        }
    }

    /**
     * Refuses a meter that is already Stopped. It reads the state through getState and returns
     * that meter even when applyActiveTrip drops it as stale.
     */
    suspend fun stopTrip(): Meter {
        shiftService.getActiveShift() ?: throw TripException.NoActiveShiftException

        activeTripMutex.withLock {
            val trip = activeTrip ?: throw TripException.NoActiveTripException
            if (trip.meter.status == TaxiStatus.Stopped) {
                throw TripException("Meter is already stopped")
            }

            val meter: Meter
            try {
                meter = quanetroAPI.getState()
            } catch (e: ApiException) {
                throw TripException.ApiException(e)
            }

            updateActiveTrip(meter)
            return meter
        }
    }

    /**
     * Used by startTrip, so the trip's meter messageID decides whether it is applied.
     */
    private suspend fun applyActiveTripWithLatestId(activeTrip: quanetro.ActiveTrip) {
        applyActiveTrip(activeTrip, activeTrip.meter.messageID)
    }

    companion object {
        /**
         * Log tag for every message from this class.
         */
        private const val TAG = "TripService"
    }
}
