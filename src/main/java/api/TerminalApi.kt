/*
 * Sets out the operations a terminal backend must implement: trips, meter and pricing, shift
 * status, connection and pending count, breaks, payments, driver assignment and messages. It also
 * gives each instance its own event bus. publishEvent and subscribe both go through one private
 * EventSubscriberManagerImpl. So events published on one instance reach only the subscribers of
 * that same instance.
 */
package api

import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow
import app.protocol.DeviceInfo
import quanetro.ActiveTrip
import quanetro.Meter
import quanetro.Money
import quanetro.Receipt
import quanetro.ShiftProgress
import quanetro.Tariff2
import quanetro.Timestamped
import quanetro.Trip
import app.text.TextDocument

abstract class TerminalApi {

    private val eventManager = EventSubscriberManagerImpl()

    class ShiftState(val emptyShifts: Boolean) {
        /** Whether the terminal supports empty shifts. */
        fun isSupported(): Boolean = emptyShifts
    }

    suspend fun publishEvent(event: Event2<Any>) {
        eventManager.onEvent(event)
    }

    /**
     * The subscription stays registered and keeps buffering events until the caller calls
     * unsubscribe on the returned handle.
     */
    fun <T : Any> subscribe(clazz: KClass<T>):
            EventSubscription<T> {
        return eventManager.subscribe(clazz)
    }

    @Throws(ApiException::class)
    abstract suspend fun createTrip(tariff: Tariff2, initialPrice: Money?):
            ActiveTrip

    @Throws(ApiException::class)
    abstract suspend fun getState():
            Meter

    abstract suspend fun getMeter(detailed: Boolean = true, useCache: Boolean = true):
            Meter

    abstract suspend fun getSummary(useCache: Boolean):
            Timestamped?

    abstract fun getShiftState(): ShiftState

    abstract suspend fun observeStatus():
            Flow<ShiftProgress>

    /**
     * getDeviceInfo calls this with useCache left at its default of true.
     */
    abstract suspend fun getFirmware(useCache: Boolean = true):
            DeviceInfo

    /** The terminal's device info, read through the cache. */
    suspend fun getDeviceInfo(): DeviceInfo = getFirmware()

    @Throws(ApiException::class)
    abstract suspend fun calculatePrice(tariff: Tariff2, fixedPrice: Money?):
            Meter

    abstract suspend fun getPendingCount():
            Int

    abstract fun observeConnection():
            Flow<Boolean>

    @Throws(ApiException::class)
    abstract suspend fun startBreak(breakTimeMinutes: Int):
            Timestamped

    @Throws(ApiException::class)
    abstract suspend fun processPayment(payment: Receipt):
            Trip

    abstract suspend fun sendMessage(content: TextDocument)

    @Throws(ApiException::class)
    abstract suspend fun assignDriver(carId: Int, driverId: Int):
            Timestamped
}
