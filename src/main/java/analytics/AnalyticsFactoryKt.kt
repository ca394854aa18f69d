/*
 * Builds an ActionUnrecognized for any CardReaderAction2, passing the analytics tracker through.
 */
package analytics

import analytics2.AnalyticsTracker

fun ActionScheduleTask.CardReaderAction2.create(analytics: AnalyticsTracker): ActionScheduleTask {
	return ActionUnrecognized(analytics)
}
