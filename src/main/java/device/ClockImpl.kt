/*
 * Elapsed values count from boot, including sleep, and never go backward; getCurrentTimeMillis is
 * wall time and can jump.
 */
package device

import android.os.SystemClock

class ClockImpl : Clock {
    override fun getElapsedRealtime(): Long = SystemClock.elapsedRealtime()
    override fun getElapsedRealtimeNanos(): Long = SystemClock.elapsedRealtimeNanos()
    override fun getCurrentTimeMillis(): Long = System.currentTimeMillis()
}
