package keypad

/**
 * Receives the presses of a keypad view.
 */
fun interface KeypadListener {
    fun onKeypadEvent(event: KeypadEvent)
}
