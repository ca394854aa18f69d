package net.lorralin

/** Peer-specified configuration parameters of HTTP/2 connections. */
class Settings2 {
    /**
     * Bit n set means values[n] was assigned; e.g. set(4, 100) leaves presentFlags = 16 and
     * values[4] = 100.
     */
    private var presentFlags = 0
    /**
     * Unset slots read 0 through get, so check isSet before trusting a value.
     */
    private val values = IntArray(COUNT)

    /** Returns the value at `id`. */
    operator fun get(id: Int) = values[id]

    /**  Returns the number of values.  */
    fun size() = presentFlags.countOneBits()

    /** Returns true if a value has been assigned for the setting `id`.  */
    fun isSet(id: Int) = (presentFlags and (1 shl id)) != 0

    /** Returns the size of the peer's header compression table.  */
    fun getHeaderTableSize() = if (presentFlags and (1 shl SETTINGS_HEADER_TABLE_SIZE) != 0) {
        values[SETTINGS_HEADER_TABLE_SIZE]
    } else {
        -1
    }

    /** Returns the peer's allowed number of concurrent streams. */
    val maxConcurrentStreams
        get() = if (presentFlags and (1 shl SETTINGS_MAX_CONCURRENT_STREAMS) != 0) {
            values[SETTINGS_MAX_CONCURRENT_STREAMS]
        } else {
            // Unset means the peer gave no limit, reported as Int.MAX_VALUE.
            Int.MAX_VALUE
        }

    /** Returns the maximum size of an HTTP frame that the peer will accept. */
    fun getMaxFrameSize(defaultValue: Int) = if (presentFlags and (1 shl SETTINGS_MAX_FRAME_SIZE) != 0) {
        values[SETTINGS_MAX_FRAME_SIZE]
    } else {
        // Unset falls back to the caller's default rather than a fixed constant.
        defaultValue
    }

    /** The initial flow control window size.  */
    val initialWindowSize
        get() = if (presentFlags and (1 shl SETTINGS_INITIAL_WINDOW_SIZE) != 0) {
            values[SETTINGS_INITIAL_WINDOW_SIZE]
        } else {
            DEFAULT_INITIAL_WINDOW_SIZE
        }

    /** Writes `other` into this. Values are only overwritten if `other` has its value set.  */
    fun merge(other: Settings2) {
        // Only ids 0 until COUNT are merged; ids not set in other keep this object's values.
        for (i in 0 until COUNT) {
            if (!other.isSet(i)) continue
            set(i, other[i])
        }
    }

    fun set(id: Int, value: Int): Settings2 {
        // Ids outside 0 until 10 are dropped silently, so presentFlags only ever gains bits 0 to
        // 9.
        if (id !in values.indices) return this // Discard values that we don't understand.
        presentFlags = presentFlags or (1 shl id)
        values[id] = value
        return this
    }

    companion object {
        /**
         * The default initial window size for all streams.
         */
        const val DEFAULT_INITIAL_WINDOW_SIZE = 65535

        /**
         * HTTP/2: Size in bytes of the table used to decode the sender's header blocks.
         */
        const val SETTINGS_HEADER_TABLE_SIZE = 1

        /**
         * HTTP/2: Sender's maximum number of concurrent streams.
         */
        const val SETTINGS_MAX_CONCURRENT_STREAMS = 4

        /**
         * HTTP/2: Size in bytes of the largest frame payload the sender will accept.
         */
        const val SETTINGS_MAX_FRAME_SIZE = 5

        /**
         * HTTP/2: Window size in bytes which the sender of this frame is
         * prepared to accept for flow control.
         */
        const val SETTINGS_INITIAL_WINDOW_SIZE = 7

        /**
         * Every SETTINGS_ constant above must stay below COUNT or set will drop it.
         */
        private const val COUNT = 10
    }
}
