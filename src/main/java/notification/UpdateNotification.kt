package notification

import android.app.Notification

/**
 * A reader update notice to show: the system notification that the update service puts in the
 * foreground.
 */
class UpdateNotification(val notification: Notification)
