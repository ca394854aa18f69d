/*
 * Holds five reader capability flags and converts them to and from a bit mask with one bit per
 * flag, so fromFlags and toFlags round-trip.
 */
package cardreader

class ReaderFeatures(
    val hasMagstripe: Boolean,
    val hasContactless: Boolean,
    val hasGratuitySupport: Boolean,
    val isIntegratedReader: Boolean,
    val hasBarcodeScanner: Boolean
) {
    /**
     * Computed once at construction: true for an integrated reader without gratuity support.
     */
    val hasIntegratedNoGratuity: Boolean =  !hasGratuitySupport && isIntegratedReader

    /** True when the reader reports none of the capabilities, so every flag is off. */
    fun isEmpty(): Boolean = toFlags() == 0L

    /**
     * Contactless plus integrated, for example, gives 2 or 8 = 0x0A.
     */
    fun toFlags(): Long {
        var flags = 0L
        if (hasMagstripe) flags = flags or 1L
        if (hasContactless) flags = flags or 2L
        if (hasGratuitySupport) flags = flags or 4L
        if (isIntegratedReader) flags = flags or 8L
        if (hasBarcodeScanner) flags = flags or 0x10L
        return flags
    }

    companion object {
        /**
         * Bits above 0x10 are dropped, so fromFlags(0xFF).toFlags() returns 0x1F.
         */
        fun fromFlags(flags: Long): ReaderFeatures {
            return ReaderFeatures(
                (flags and 0x01L) != 0L,
                (flags and 0x02L) != 0L,
                (flags and 0x04L) != 0L,
                (flags and 0x08L) != 0L,
                (flags and 0x10L) != 0L,
            )
        }
    }
}
