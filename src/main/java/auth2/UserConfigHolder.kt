/*
 * Keeps the auth library's user config in an observable state and turns config updates and
 * auth-state changes into LoginState values. Those values are posted to every listener in
 * SessionStore, skipping any listener that already holds an equal value.
 */
package auth2

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.auth.TorlatroAuth
import com.torlatro.android.entities.UserConfig
import state.observable.MutableState

class UserConfigHolder(
    private val auth: TorlatroAuth,
) : MutableState<UserConfig?> by MutableState.Factory.create<UserConfig?>(null) {
    /**
     * The last config is kept here so that a later LOGGED_IN state can build LoggedIn from it.
     */
    private var userConfig: UserConfig? = null

    init {
        auth.registerUserConfigUpdateListener {
            setUserConfig(it)
        }

        auth.registerAuthStateUpdateListener {
            onAuthStateChanged(it)
        }
    }

    fun setUserConfig(config: UserConfig?) {
        userConfig = config
        update {
            config
        }
        // A null config reports Pending.
        val loginState =
            if (config == null) LoginState.Pending else LoginState.LoggedIn(config.userInfo.toUserInfo())
        SessionStore.listeners.forEach {
            if (it.value != loginState) {
                it.postValue(loginState)
            }
        }
    }

    fun onAuthStateChanged(state: AuthState) {
        val loginState = when (state) {
            AuthState.INITIALIZING -> LoginState.Pending
            AuthState.LOGGED_OUT,
            AuthState.LOGGING_OUT,
            -> LoginState.LoggedOut

            AuthState.LOGGED_IN -> {
                // If no config has arrived yet, LOGGED_IN posts Failed. So which of the two
                // listeners fires first decides what observers see.
                userConfig?.userInfo?.toUserInfo().let {
                    if (it == null) {
                        LoginState.Failed
                    } else {
                        LoginState.LoggedIn(it)
                    }
                }

            }

            // A login still in progress is reported as Failed, not Pending.
            AuthState.LOGGING_IN -> LoginState.Failed
        }
        SessionStore.listeners.forEach {
            if (it.value != loginState) {
                it.postValue(loginState)
            }
        }
    }
}
