/*
 * Three authentication states; only the logged-in state carries data, a nullable user id and
 * organization id.
 */
package auth2

sealed class AuthState2 {
    object LoggedOut : AuthState2()
    object Loading : AuthState2()
    data class LoggedIn(val userId: String?, val organizationId: String?) : AuthState2()
}
