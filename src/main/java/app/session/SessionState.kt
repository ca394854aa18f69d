/*
 * State has an Empty case, and createStore returns a new SessionStore whose default initial state
 * is Empty.
 */
package app.session

interface SessionState {

    sealed class State {
        object Empty : State() {
            override fun toString() = "Empty"
        }
    }

    companion object {
        fun createStore(): SessionState {
            return SessionStore()
        }
    }
}
