/*
 * Extends the LogTag companion with a NotificationWorker logger, created once on first access.
 */
package app.notification.update

import app.logging3.Logger as LogTag

private val workerLazy = lazy { LogTag.create("UpdateNotificationWorker") }

val LogTag.Companion.NotificationWorker: LogTag by workerLazy
