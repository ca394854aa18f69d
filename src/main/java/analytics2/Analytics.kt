package analytics2

interface Analytics {

    /** Anything a tracker accepts. */
    interface Event

    /** A tracker built by this package; it is usable wherever an AnalyticsTracker is asked for. */
    interface Action : AnalyticsTracker
}
