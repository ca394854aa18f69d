package app.cardreader.ui

import androidx.fragment.app.Fragment

/**
 * Implemented by fragments that take part in beginTransition; both hooks default to doing nothing.
 */
interface ReaderTransitionHost {
    /**
     * When performing a transition, should a set of shared views be used, ensure to add them by name in this
     * Set.
     */
    val sharedElementNames: Set<String>

    /**
     * Prior to a transition, the origin [ReaderTransitionHost] is called with the class of the
     * [destination].
     */
    fun prepareTransitionTo(destination: Class<out Fragment>) = Unit
    /**
     * After the transaction is committed, the destination [ReaderTransitionHost] is called with
     * the class of the [origin].
     */
    fun onTransitionFrom(origin: Class<out Fragment>) = Unit
}
