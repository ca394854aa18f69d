package ui.ottolist

/**
 * Defines the vertical alignment of the list view
 */
enum class VerticalAlignment( val value: Int ) {
    TOP( 0 ), CENTER( 1 ), BOTTOM( 2 );

    /**
     * Unmatched ints, such as 3 from a layout, fall back to TOP.
     */
    companion object VerticalAlignmentLookup {
        fun fromValue( value: Int ): VerticalAlignment =
            values().firstOrNull { it.value == value } ?: TOP
    }
}
