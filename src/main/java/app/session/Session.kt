/*
 * A Session is a SessionFactory that holds a session id and an analytics tracker.
 */
package app.session

import analytics2.AnalyticsTracker

class Session(private val sessionId: String,
              private val analyticsTracker: AnalyticsTracker) : SessionFactory
