/*
 * Declares three time readings; ClockImpl backs them with SystemClock and System.
 */
package device

interface Clock {
    fun getElapsedRealtime(): Long
    fun getElapsedRealtimeNanos(): Long
    fun getCurrentTimeMillis(): Long
}
