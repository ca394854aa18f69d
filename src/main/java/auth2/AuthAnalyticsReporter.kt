/*
 * Events reported around login, elevation, token refresh and logout.
 */
package auth2

interface AuthAnalyticsReporter {

    fun reportLogin()

    fun reportElevate()

    fun reportTokenRefresh()

    fun reportLogout()

    companion object
}
