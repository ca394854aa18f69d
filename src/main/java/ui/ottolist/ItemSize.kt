package ui.ottolist

/**
 * Defines the size of a list item
 */
enum class ItemSize( val value: Int ) {
    SMALL( 0 ), MEDIUM( 1 ), LARGE( 2 );

    /**
     * Unmatched ints, such as -1 or 5, fall back to MEDIUM.
     */
    companion object ItemSizeLookup {
        fun fromValue( value: Int ): ItemSize =
            values().firstOrNull { it.value == value } ?: MEDIUM
    }
}
