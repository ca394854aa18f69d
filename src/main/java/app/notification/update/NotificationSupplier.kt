/*
 * A single-method interface that defers building an Android Notification until called.
 */
package app.notification.update

import android.app.Notification

fun interface NotificationSupplier {
    fun build(): Notification
}
