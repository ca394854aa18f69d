package keypad

/**
 * The kind of key pressed on the tipping keypad: a digit (RAW), the double zero, back, add or the
 * decimal separator.
 */
enum class KeypadKey {
    RAW,
    DOUBLE_ZERO,
    BACK,
    ADD,
    DECIMAL,
}
