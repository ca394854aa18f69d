package logging

import app.logging3.Logger

/**
 * Logs under one tag through the app's logger.
 */
interface Logging {
    val tag: String

    fun log(message: String, throwable: Throwable? = null) {
        Logger.create(tag).debug(message, throwable)
    }

    companion object {
        /** The SDK's logging, untagged; its parts log under tags of their own (see analyticscore.Loggers). */
        @JvmField
        val instance: Logging = tagged("Sdk")

        fun tagged(tag: String): Logging = object : Logging {
            override val tag: String = tag
        }
    }
}
