package app.mvi

import state.observable.Observable

/**
 * An interface representing a state store to support the MVI pattern.
 */
interface StateIntentStore<STATE, INTENT> {

    /**
     * Updates the [StateIntentStore] by dispatching an [intent] to produce a new [STATE].
     */
    fun dispatch(intent: INTENT)

    /**
     * The observable [STATE] of this store.
     */
    val state: Observable<STATE>
}
