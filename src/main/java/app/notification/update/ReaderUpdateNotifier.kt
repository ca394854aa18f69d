/*
 * Posts update notifications through the system NotificationManager, which is looked up lazily on
 * first use; the supplier's build() runs only when posting.
 */
package app.notification.update

import android.app.NotificationManager
import android.content.Context
import com.torlatro.sdk.feature.cardreader.readers.update.NotificationPoster

internal class ReaderUpdateNotifier(private val context: Context) : NotificationPoster {

    val notificationManager: NotificationManager by lazy {
        context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    }

    override fun showNotification(id: Int, builder: NotificationSupplier) {
        notificationManager.notify(id, builder.build())
    }
}
