/*
 * A closed set of login outcomes; only LoggedIn carries user info.
 */
package auth2

sealed class LoginState {

    object Pending : LoginState()

    object Failed : LoginState()

    object LoggedOut : LoginState()

    data class LoggedIn(val info: UserInfo2) : LoginState()
}
