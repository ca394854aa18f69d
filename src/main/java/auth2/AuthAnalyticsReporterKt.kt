/*
 * Companion extension that wraps an AnalyticsTracker in AuthAnalyticsReporterImpl.
 */
package auth2

import analytics2.AnalyticsTracker

fun AuthAnalyticsReporter.Companion.createAuthAnalyticsReporter(
    analytics: AnalyticsTracker
): AuthAnalyticsReporter {
    return AuthAnalyticsReporterImpl(analytics)
}
