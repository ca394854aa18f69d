package com.zalsavel.android.auth.log

import android.util.Log

/**
 * A class that logs through its [logger] under its [logTag].
 */
interface Loggable {
    val logger: Logger
    val logTag: String

    fun info(message: String) = logger.log(Log.INFO, logTag, message)

    fun warn(message: String, throwable: Throwable? = null) = logger.log(Log.WARN, logTag, message, throwable)

    fun error(message: String, throwable: Throwable? = null) = logger.log(Log.ERROR, logTag, message, throwable)
}

/**
 * Appends the calling thread's stack to [message], for lines whose origin matters.
 */
fun withStackTrace(message: String): String = message + "\n" + Log.getStackTraceString(Throwable())
