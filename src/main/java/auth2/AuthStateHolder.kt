/*
 * Mirrors the auth library's state into an observable value, replacing the held value with each
 * state the registered listener receives.
 */
package auth2

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.TorlatroAuth
import state.observable.MutableState

/**
 * Holds INITIALIZING until TorlatroAuth reports its first state.
 */
internal class AuthStateHolder(auth: TorlatroAuth) : MutableState<AuthState> by MutableState.Factory.create(AuthState.INITIALIZING) {
    init {
        auth.registerAuthStateUpdateListener {
            update { _ -> it }
        }
    }
}
