package ui.ottolist

/**
 * The view modes for a [OttoListItem]
 *
 * [INTERACTIVE] The view can be interacted with
 * [STATIC] The view is static and non-clickable and non-tappable
 */
enum class ViewMode( val value: Int ) {
    INTERACTIVE( 0 ), STATIC( 1 );

    /**
     * Unmatched ints fall back to STATIC, so an unknown mode is non-interactive.
     */
    companion object ViewModeLookup {
        fun fromValue( value: Int ): ViewMode =
            values().firstOrNull { it.value == value } ?: STATIC
    }
}
