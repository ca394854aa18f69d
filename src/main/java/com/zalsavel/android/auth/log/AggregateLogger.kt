package com.zalsavel.android.auth.log

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Passes every line to each logger it holds, in the order they were added.
 */
class AggregateLogger(vararg loggers: Logger) : Logger {
    private val loggers = CopyOnWriteArrayList(loggers.asList())

    fun add(logger: Logger) {
        loggers.add(logger)
    }

    override fun log(priority: Int, tag: String, message: String, throwable: Throwable?) {
        loggers.forEach { it.log(priority, tag, message, throwable) }
    }
}
