package auth2

import analytics2.Analytics
import analytics2.AnalyticsTracker

/**
 * Tracks each step of the sign-in flow as an event named after it.
 */
internal class AuthAnalyticsReporterImpl(private val analytics: AnalyticsTracker) : AuthAnalyticsReporter {

    override fun reportLogin() = analytics.track(AuthEvent("login"))

    override fun reportElevate() = analytics.track(AuthEvent("elevate"))

    override fun reportTokenRefresh() = analytics.track(AuthEvent("token_refresh"))

    override fun reportLogout() = analytics.track(AuthEvent("logout"))

    internal data class AuthEvent(val name: String) : Analytics.Event
}
