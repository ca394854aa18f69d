/*
 * The companion's create builds a Session from an id and a tracker and returns it typed as the
 * interface.
 */
package app.session

import analytics2.AnalyticsTracker

interface SessionFactory {

    companion object{
        fun create(sessionId: String,
                   analyticsTracker: AnalyticsTracker): SessionFactory {
            return Session(sessionId, analyticsTracker)
        }
    }

}
