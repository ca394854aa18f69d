package analytics

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.UUID

/**
 * The card-reader SDK's usage session: it begins when the app comes to the foreground and ends
 * a while after the app left it, so a short trip to another app continues the same session.
 */
class SessionTimer internal constructor(
    private val handler: Handler = Handler(Looper.getMainLooper()),
    private val clock: () -> Long = { SystemClock.elapsedRealtime() },
) {
    /**
     * Null while there is no session.
     */
    @Volatile
    var sessionId: String? = null
        private set

    private var startedAt = 0L

    val isActive: Boolean
        get() = sessionId != null

    /**
     * How long the current session has lasted; 0 without one.
     */
    val durationMillis: Long
        get() = if (isActive) clock() - startedAt else 0L

    private val endSession = Runnable { sessionId = null }

    /**
     * Begins a session, or keeps the current one when its end is still pending.
     */
    fun start() {
        handler.removeCallbacks(endSession)
        if (sessionId == null) {
            sessionId = UUID.randomUUID().toString()
            startedAt = clock()
        }
    }

    /**
     * Ends the session after [delayMillis] unless [start] comes first.
     */
    fun stop(delayMillis: Long) {
        handler.removeCallbacks(endSession)
        handler.postDelayed(endSession, delayMillis)
    }

    companion object {
        val instance: SessionTimer by lazy { SessionTimer() }
    }
}
