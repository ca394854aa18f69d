package notification

/**
 * Receives the reader update notices to show.
 */
interface UpdateNotificationHandler {
    fun show(updateNotification: UpdateNotification)
}
