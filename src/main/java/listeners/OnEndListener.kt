package listeners

/**
 * Told when a view's entry animation has finished.
 */
fun interface OnEndListener {
    fun onEnd()
}
