/*
 * Select modes with fixed integer values; fromValue maps unknown values to SINGLE.
 */
package ui.select

enum class SelectType(val value: Int) {
    SINGLE(0), SINGLE_RADIO_BUTTON(1), MULTIPLE(2);

    companion object {
        fun fromValue(value: Int): SelectType {
            return values().firstOrNull { it.value == value } ?: SINGLE
        }
    }
}
