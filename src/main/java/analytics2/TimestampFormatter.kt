package analytics2

interface TimestampFormatter {

    fun format(timestamp: Long): String

    companion object {
        /**
         * Callers get the interface and never depend on DefaultTimestampFormatter directly.
         */
        fun create(): TimestampFormatter {
            return DefaultTimestampFormatter()
        }
    }
}
