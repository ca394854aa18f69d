package ui.ottolist

/**
 * The resize mode
 */
enum class ResizeMode( val value: Int ) {
    DEFAULT( 0 ), AVERAGE( 1 ), FLEXIBLE( 2 );

    /**
     * Unmatched ints, such as 7 from a layout, fall back to DEFAULT.
     */
    companion object ResizeModeLookup {
        /**
         * Returns the [ResizeMode] based on the [value] int
         */
        fun fromValue( value: Int ): ResizeMode =
            values().firstOrNull { it.value == value } ?: DEFAULT
    }
}
