package logging

import app.logging3.Logger

/**
 * Something that logs under its own tag, by default its class's simple name.
 */
interface LogTagged {
    val logTag: String
        get() = javaClass.simpleName
}

/** A LogTagged with a fixed tag, for delegation: `LogTagged by logTagged("Tag")`. */
fun logTagged(tag: String): LogTagged = object : LogTagged {
    override val logTag: String = tag
}

// Logging under the receiver's logTag.

fun LogTagged.log(message: String?, throwable: Throwable? = null) = Logger.create(logTag).debug(message, throwable)

fun LogTagged.logd(message: String?, throwable: Throwable? = null) = Logger.create(logTag).debug(message, throwable)

fun LogTagged.logDebug(message: String?, throwable: Throwable? = null) = Logger.create(logTag).debug(message, throwable)

fun LogTagged.i(message: String?, throwable: Throwable? = null) = Logger.create(logTag).info(message, throwable)

fun LogTagged.logInfo(message: String?, throwable: Throwable? = null) = Logger.create(logTag).info(message, throwable)

fun LogTagged.logWarning(message: String?, throwable: Throwable? = null) = Logger.create(logTag).warn(message, throwable)

fun LogTagged.logError(message: String?, throwable: Throwable? = null) = Logger.create(logTag).error(message, throwable)

fun LogTagged.error2(message: String?, throwable: Throwable? = null) = Logger.create(logTag).error(message, throwable)
