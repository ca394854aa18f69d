package keypad

/**
 * One keypad press: the [key] and, for a digit key, the digit pressed as [value].
 */
class KeypadEvent(val key: KeypadKey, val value: Int?) {
    constructor(key: KeypadKey) : this(key, null)

    /** A digit key press. */
    constructor(digit: Int) : this(KeypadKey.RAW, digit)

    /** The digit pressed; 0 for keys that are not digits. */
    val digit: Int
        get() = value ?: 0

    override fun toString(): String = if (key == KeypadKey.RAW) "KeypadEvent[$value]" else "KeypadEvent[$key]"
}
