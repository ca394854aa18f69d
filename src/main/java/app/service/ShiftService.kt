/*
 * Keeps a local copy of the terminal's active shift in step with the terminal and offers open,
 * close and empty operations on it. init() fetches the current shift under shiftMutex, completes
 * initJob, then launches a subscriber that applies open and close events pushed by the terminal.
 * Each public operation waits on initJob first. activeShift is read and written only while
 * shiftMutex is held, which setActiveShift checks, and each change is published on shiftFlow.
 */
package app.service

import api.ApiException
import api.TerminalApi
import app.logging2.Box
import app.logging2.Log2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import quanetro.ShiftProgress
import quanetro.TaxiStatus
import quanetro.Timestamped

class ShiftService(private val quanetroAPI: TerminalApi, private val scope: CoroutineScope) :
    BaseService() {

    companion object {}

    /**
     * Failures of closeShift. An ApiException from the terminal is wrapped so callers catch a
     * single type.
     */
    abstract class ShiftException(message: String) : Exception(message) {
        object CannotCloseWithActiveTripException :
            ShiftException("Can't close shift when a trip is active")
        class ApiFailureException(apiException: ApiException) :
            ShiftException("APIException: $apiException")
        object NoActiveShiftException : ShiftException("No active shift")
    }

    abstract class OpenShiftException(message: String) : Exception(message) {
        object ShiftAlreadyOpenException : OpenShiftException("Shift already open")
        class OpenShiftApiFailureException(apiException: ApiException) :
            OpenShiftException("APIException: $apiException")
    }

    abstract class EmptyShiftsException(message: String) : Exception(message) {
        object EmptyShiftsWhileActiveException : EmptyShiftsException("Can't empty shifts while a shift is active")
        object EmptyShiftsUnsupportedException : EmptyShiftsException("Empty shifts is unsupported on this quanetro")
        class EmptyShiftsApiFailureException(apiException: ApiException) :
            EmptyShiftsException("APIException: $apiException")
    }

    /**
     * Becomes true on the first setActiveShift call, even one with null, so it marks that a value
     * has been set, not that a shift is open.
     */
    private var hasActiveShift = false
    private var activeShift: Timestamped? = null
    /**
     * Completed by init() once the initial shift has been fetched, so initJob.join() holds
     * callers back until then.
     */
    private val initJob = Job()
    private val shiftMutex = Mutex()
    /**
     * Starts as an empty Box, so collectors see that placeholder until the first setActiveShift
     * call.
     */
    private val _shiftState: MutableStateFlow<Box<Timestamped?>> = MutableStateFlow(Box())
    val shiftFlow = _shiftState.asStateFlow()

    private suspend fun checkForActiveShift() {
        try {
            val quanetroShift = quanetroAPI.getSummary(false)
            // A null summary is stored as "no active shift", which also publishes the first value
            // on shiftFlow.
            setActiveShift(quanetroShift)
        } catch (e: ApiException) {
            //On failure the active shift is left unset, so no active shift is assumed.
            Log2.logger().error("ShiftService", "Could not check for active shift. Defaulting to no active shift. Exception: $e")
        }
    }

    private suspend fun setActiveShift(shift: Timestamped?) {
        check(shiftMutex.isLocked) { "setActiveShift must be called with shiftMutex" }
        // The first call always publishes, even with null. After that, a repeated equal value is
        // skipped, so shiftFlow emits only on change.
        if (activeShift == shift && hasActiveShift) {
            return
        }
        activeShift = shift
        hasActiveShift = true
        _shiftState.value = Box(shift)
    }

    private suspend fun startSubscribers() {
        val shiftSubChan = quanetroAPI.subscribe(Timestamped::class)
        try {
            for (event in shiftSubChan.flow) {
                // Managed events are skipped, so only changes flagged as not managed reach the
                // shift logic below.
                if (event.managed) continue
                val quanetroShift = event.obj
                shiftMutex.withLock {
                    // With no active shift this is 0, so a close event for any nonzero sequence
                    // number logs the out-of-sync warning.
                    val currentDriverID = activeShift?.sequenceNumber ?: 0
                    //Quanetro closed shift
                    if (quanetroShift.timestamp != null) {
                        if (currentDriverID != quanetroShift.sequenceNumber) {
                            Log2.logger().warn("ShiftService", "Unknown shift closed. Out-of-sync with quanetro, expected driverId ${currentDriverID} but got ${quanetroShift.sequenceNumber}.")
                        }
                        setActiveShift(null)
                        //Quanetro opened shift
                    } else if (currentDriverID != quanetroShift.sequenceNumber) {
                        Log2.logger().debug("ShiftService", "Shift opened from quanetro using driver: ${quanetroShift.sequenceNumber}")
                        setActiveShift(quanetroShift)
                    }
                }
            }
        } finally {
            // Runs on normal end, error or cancellation of the scope, so the subscription is
            // always released.
            shiftSubChan.unsubscribe()
        }
    }

    //Closes the active shift. The active shift is cleared only when closing succeeds.
    suspend fun closeShift(breakTimeMinutes: Int): Timestamped {
        initJob.join()
        shiftMutex.withLock {
            if (activeShift == null) {
                throw ShiftException.NoActiveShiftException
            }
            try {
                val meter = quanetroAPI.getMeter()
                // Any meter status other than ForHire blocks the close. That exception is not an
                // ApiException, so it passes the catch below unwrapped.
                if (meter.status != TaxiStatus.ForHire) {
                    throw ShiftException.CannotCloseWithActiveTripException
                } else {
                    val closedShift = quanetroAPI.startBreak(breakTimeMinutes)
                    // Cleared only after startBreak returns. If startBreak throws, the shift stays
                    // active.
                    setActiveShift(null)
                    return closedShift
                }
            } catch (e: ApiException) {
                throw ShiftException.ApiFailureException(e)
            }
        }
    }

    suspend fun emptyShifts(): Flow<ShiftProgress> {
        // Checked before waiting on initJob, so unsupported terminals fail at once, even before
        // init has run.
        val shiftsUnsupported = quanetroAPI.getShiftState().run {
            !isSupported()
        }
        if (shiftsUnsupported) {
            throw EmptyShiftsException.EmptyShiftsUnsupportedException
        }
        initJob.join()
        val deviceInfo = quanetroAPI.getFirmware()
        // Only an explicit false takes this path. The returned flow reports done at once without
        // locking the mutex.
        if (deviceInfo.supportsEmptyShifts == false) {
            return flow {
                emit(ShiftProgress(isDone = true))
            }

        }
        // Locked by hand rather than with withLock, because the lock must outlive this call until
        // the returned flow finishes.
        shiftMutex.lock()
        if (activeShift != null) {
            shiftMutex.unlock()
            throw EmptyShiftsException.EmptyShiftsWhileActiveException
        }
        //The mutex stays locked until the progress flow completes.
        val emptyShiftProgressFlow = try {
            quanetroAPI.observeStatus()
        } catch (e: ApiException) {
            shiftMutex.unlock()
            throw EmptyShiftsException.EmptyShiftsApiFailureException(e)
        }.onCompletion {
            shiftMutex.unlock()
        }
        return emptyShiftProgressFlow
    }

    suspend fun getActiveShift(): Timestamped? {
        initJob.join()
        // Taking the lock means the read never sees a half-applied change from the subscriber or
        // an open or close call.
        shiftMutex.withLock {
            return activeShift
        }
    }

    suspend fun init() {
        // Fetch initial shift before starting the quanetro api connection in scope launched job.
        shiftMutex.withLock {
            checkForActiveShift()
        }
        Log2.logger().info("ShiftService", "Initial fetch of active shift finished")
        initJob.complete()
        // The subscriber starts only after the initial fetch, so pushed events are applied on top
        // of the fetched state.
        scope.launch {
            startSubscribers()
        }
    }

    suspend fun openShift(carID: Int, driverID: Int): Timestamped {
        initJob.join()
        shiftMutex.withLock {
            if (activeShift != null) throw OpenShiftException.ShiftAlreadyOpenException
            val quanetroShift = try {
                quanetroAPI.assignDriver(carId = carID, driverId = driverID)
            } catch (e: ApiException) {
                throw OpenShiftException.OpenShiftApiFailureException(e)
            }
            // Stored only once assignDriver succeeds. An API failure leaves the state unchanged.
            setActiveShift(quanetroShift)
            return quanetroShift
        }
    }
}
