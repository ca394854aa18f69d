package spinner

/**
 * Size of a loader's spinner; value is the integer the ol_spinnerSize attribute holds.
 */
enum class SpinnerSize(val value: Int) {
    SIZE_SMALL(0),
    SIZE_MEDIUM(1),
    SIZE_LARGE(2);

    companion object {
        /**
         * An unknown value falls back to SIZE_SMALL.
         */
        fun fromValue(value: Int): SpinnerSize = entries.firstOrNull { it.value == value } ?: SIZE_SMALL
    }
}
