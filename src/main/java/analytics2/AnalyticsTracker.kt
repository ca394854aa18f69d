package analytics2

/**
 * Takes analytics events in; what happens to them (storing, sending) is the implementation's
 * business, so callers never wait on it.
 */
interface AnalyticsTracker {
    fun track(event: Analytics.Event)
}
