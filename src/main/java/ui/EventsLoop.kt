package ui

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.android.asCoroutineDispatcher

/**
 * Runs posted events one at a time, in the order they were posted, on a single thread (the
 * looper of its handler). Delayed events carry a tag, and cancel drops every pending event of
 * that tag.
 */
class EventsLoop private constructor(val name: String, private val handler: Handler) {

    /** Coroutines launched with this dispatcher run on the loop's thread, between its events. */
    val dispatcher: CoroutineDispatcher = handler.asCoroutineDispatcher(name)

    val context: CoroutineContext
        get() = dispatcher

    fun post(action: () -> Unit) {
        handler.post(Runnable(action))
    }

    /**
     * Runs action once after delay. Earlier events of the same tag stay scheduled; callers that
     * want a single pending event cancel the tag first.
     */
    fun schedule(tag: String, delay: Long, unit: TimeUnit, action: () -> Unit) {
        // Handler compares tokens by identity, so every tag maps to its one interned instance.
        handler.postAtTime(Runnable(action), tag.intern(), SystemClock.uptimeMillis() + unit.toMillis(delay))
    }

    fun postDelayed(tag: String, delay: Long, unit: TimeUnit, action: () -> Unit) {
        schedule(tag, delay, unit, action)
    }

    /** Drops the pending events of tag; an event already running is not stopped. */
    fun cancel(tag: String) {
        handler.removeCallbacksAndMessages(tag.intern())
    }

    override fun toString(): String = "EventsLoop($name)"

    /** The loop of the main (UI) thread. */
    object Main {
        fun get(): EventsLoop = main
    }

    companion object {

        /** Each loop by its looper, so current() can find the loop a thread belongs to. */
        private val loops = ConcurrentHashMap<Looper, EventsLoop>()

        private val mainLoop: EventsLoop by lazy { attach("main", Looper.getMainLooper()) }

        private val defaultLoop: EventsLoop by lazy { create("default") }

        val main: EventsLoop
            get() = mainLoop

        /** A new loop on its own thread, named name. */
        fun create(name: String = "events-loop"): EventsLoop {
            val thread = HandlerThread(name)
            thread.start()
            return attach(name, thread.looper)
        }

        /** A new loop of its own, named like the default one but not shared with it. */
        fun createDefault(): EventsLoop = create("default")

        /** The background loop shared by every caller that does not bring its own. */
        fun default(): EventsLoop = defaultLoop

        fun getDefault(): EventsLoop = defaultLoop

        fun defaultLoop(): EventsLoop = defaultLoop

        fun shared(): EventsLoop = defaultLoop

        /** The loop running the calling thread, or the main loop when the thread has none. */
        fun current(): EventsLoop {
            val looper = Looper.myLooper() ?: return main
            if (looper == Looper.getMainLooper()) return main
            return loops[looper] ?: main
        }

        private fun attach(name: String, looper: Looper): EventsLoop {
            val loop = EventsLoop(name, Handler(looper))
            loops[looper] = loop
            return loop
        }
    }
}
