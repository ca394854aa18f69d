package observable

/**
 * Told each state of a [ListenableState] it listens to, the current one first.
 */
fun interface StateListener<T> {
    fun onChanged(state: T)
}
