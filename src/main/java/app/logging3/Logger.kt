/*
 * Declares a tagged logger and a companion that builds them. Every companion factory ends in
 * create, which wraps a private Root object in a TaggedLogger and passes child as the factory for
 * sub-loggers. Root discards entries of its own and only holds the writer and the enabled flag.
 * The LogTagged helpers at the end build a fresh logger on each call and log at the matching
 * level.
 */
package app.logging3

import logging.LogTagged

/**
 * A logger bound to one tag. Entries go to [writer] (android.util.Log unless set) only while
 * [isEnabled]; loggers made by the companion take both from a root that follows
 * LogSettings.isEnabled. The one-letter and alternate names are the same four levels.
 */
interface Logger {

    var writer: Writer
    val isEnabled: Boolean

    fun setEnabled(value: Boolean)

    /**
     * The four levels each implementation must supply; every alias below forwards to one of them.
     */
    fun debug(message: String?, throwable: Throwable? = null)
    fun info(message: String?, throwable: Throwable? = null)
    fun warn(message: String?, throwable: Throwable? = null)
    fun error(message: String?, throwable: Throwable? = null)

    /** A child logger tagged "tag:subTag". */
    operator fun get(subTag: String): Logger

    /**
     * Same as get, so the child's tag is "tag:subTag".
     */
    fun tag(subTag: String): Logger = get(subTag)

    /**
     * log, v and d all go to debug: no method here logs at VERBOSE, though Priority has it.
     */
    fun log(message: String?, throwable: Throwable? = null) = debug(message, throwable)
    fun v(message: String?, throwable: Throwable? = null) = debug(message, throwable)
    fun d(message: String?, throwable: Throwable? = null) = debug(message, throwable)
    fun i(message: String?, throwable: Throwable? = null) = info(message, throwable)
    fun w(message: String?, throwable: Throwable? = null) = warn(message, throwable)
    fun warning(message: String?, throwable: Throwable? = null) = warn(message, throwable)
    fun e(message: String?, throwable: Throwable? = null) = error(message, throwable)

    /**
     * A fun interface, so a lambda can be assigned as writer.
     */
    fun interface Writer {
        fun write(priority: Priority, tag: String, message: String, throwable: Throwable?)
    }

    /**
     * Six priorities against four level methods: VERBOSE and ASSERT have no method of their own
     * here.
     */
    enum class Priority { VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT }

    companion object {

        /**
         * The factory each TaggedLogger is given: it builds a TaggedLogger under the given parent,
         * passing itself on so deeper children are made the same way.
         */
        private fun child(tag: String, parent: Logger): Logger = TaggedLogger(tag, parent, ::child)

        /** Parent of every logger made here; it only supplies the writer and the enabled flag. */
        private object Root : Logger {
            override var writer: Writer = defaultWriter
            // Null until setEnabled is called; while null, isEnabled reads LogSettings.isEnabled
            // on every access and so follows its changes. After setEnabled(false) it stays false
            // whatever LogSettings says.
            private var enabled: Boolean? = null
            override val isEnabled: Boolean
                get() = enabled ?: LogSettings.isEnabled

            override fun setEnabled(value: Boolean) {
                enabled = value
            }

            // Root logs nothing itself; entries only come out through the TaggedLoggers under it.
            override fun debug(message: String?, throwable: Throwable?) = Unit
            override fun info(message: String?, throwable: Throwable?) = Unit
            override fun warn(message: String?, throwable: Throwable?) = Unit
            override fun error(message: String?, throwable: Throwable?) = Unit
            // A sub-tag on Root gives a top-level logger, the same as create(subTag), tagged
            // "subTag" alone.
            override fun get(subTag: String): Logger = create(subTag)
        }

        /**
         * Nothing is cached: two calls with the same tag give two distinct loggers sharing Root.
         */
        fun create(tag: String): Logger = TaggedLogger(tag, Root, ::child)

        /**
         * All of these are aliases of create.
         */
        operator fun get(tag: String): Logger = create(tag)
        fun of(tag: String): Logger = create(tag)
        fun forTag(tag: String): Logger = create(tag)
        fun tag(tag: String): Logger = create(tag)
        fun getLogger(tag: String): Logger = create(tag)
        fun logger(tag: String): Logger = create(tag)

        // Logging for a [LogTagged] source, under its logTag.
        fun log(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).debug(message, throwable)
        /**
         * Each helper builds a new logger from source.logTag on every call.
         */
        fun debug(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).debug(message, throwable)
        fun d(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).debug(message, throwable)
        fun info(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).info(message, throwable)
        fun i(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).info(message, throwable)
        fun warn(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).warn(message, throwable)
        fun w(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).warn(message, throwable)
        fun error(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).error(message, throwable)
        fun e(source: LogTagged, message: String?, throwable: Throwable? = null) = create(source.logTag).error(message, throwable)
    }
}
