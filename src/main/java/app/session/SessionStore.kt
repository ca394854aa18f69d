/*
 * Holds session state in a MutableState created from the initial state, which defaults to Empty.
 */
package app.session

import state.observable.MutableState

class SessionStore(initialState: SessionState.State = SessionState.State.Empty) : SessionState {

    private val state = MutableState.create(initialState)

}
