/*
 * Tagged logger that inherits its writer and enabled flag from a parent unless they are set on
 * itself; get builds children through the supplied factory.
 */
package app.logging3

internal class TaggedLogger(
    private val tag: String,
    private val parentLogger: Logger?,
    private val factory: (String, Logger) -> Logger,
) : Logger {

    /**
     * Uses its own writer first, then the parent's, then defaultWriter; the setter cannot clear
     * its own writer back to inheritance.
     */
    override var writer: Logger.Writer
        get() = customWriter ?: parentLogger?.writer ?: defaultWriter
        set(value) {
            customWriter = value
        }
    /**
     * With no flag of its own and no parent, logging is off.
     */
    override val isEnabled: Boolean
        get() = enabled ?: parentLogger?.isEnabled ?: false

    private var enabled: Boolean? = null
    private var customWriter: Logger.Writer? = null

    override fun setEnabled(value: Boolean) {
        enabled = value
    }

    private fun log(priority: Logger.Priority, message: String?, throwable: Throwable?) {
        // Both message and throwable null writes nothing; a null message with a throwable is
        // written as an empty string.
        if (isEnabled && (throwable != null || message != null)) {
            writer.write(
                priority = priority,
                tag = tag,
                message = message ?: "",
                throwable = throwable
            )
        }
    }

    override fun debug(message: String?, throwable: Throwable?) {
        log(Logger.Priority.DEBUG, message, throwable)
    }

    override fun warn(message: String?, throwable: Throwable?) {
        log(Logger.Priority.WARN, message, throwable)
    }

    override fun error(message: String?, throwable: Throwable?) {
        log(Logger.Priority.ERROR, message, throwable)
    }

    override fun info(message: String?, throwable: Throwable?) {
        log(Logger.Priority.INFO, message, throwable)
    }

    /**
     * For example, tag "Reader" with subTag "Tx" passes "Reader:Tx" and this logger as parent to
     * the factory.
     */
    override fun get(subTag: String): Logger {
        return factory("$tag:$subTag", this)
    }
}
