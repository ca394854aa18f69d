package attributes

/**
 * The type of a total-amount component: STATIC shows the amount alone, INTERACTIVE adds a back
 * button. [value] is the one the layout attribute carries.
 */
enum class ActionApproved(val value: Int) {
    STATIC(0),
    INTERACTIVE(1);

    companion object {
        /** An unknown value falls back to STATIC. */
        fun fromValue(value: Int): ActionApproved =
            values().firstOrNull { it.value == value } ?: STATIC
    }
}
