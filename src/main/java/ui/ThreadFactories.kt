package ui

import android.os.HandlerThread

/**
 * Makes the named threads the reader and Bluetooth code runs its blocking work on. Threads are
 * returned unstarted; the caller starts them.
 */
object ThreadFactories {

    /** A thread with a looper, for a Handler: start it, then take its looper. */
    fun newThread(name: String): HandlerThread = HandlerThread(name)

    fun newThread(name: String, block: () -> Unit): Thread = Thread(block, name)

    fun named(name: String, daemon: Boolean = false, block: () -> Unit): Thread =
        Thread(block, name).apply { isDaemon = daemon }
}

typealias ThreadFactory = ThreadFactories
