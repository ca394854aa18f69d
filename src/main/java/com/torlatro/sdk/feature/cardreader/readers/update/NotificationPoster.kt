/*
 * Defines how a notification supplier is posted under an id. createPoster returns a
 * ReaderUpdateNotifier built from the given context.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.content.Context
import app.notification.update.NotificationSupplier
import app.notification.update.ReaderUpdateNotifier

internal interface NotificationPoster {

    fun showNotification(id: Int, builder: NotificationSupplier)

    companion object {
        fun createPoster(context: Context): NotificationPoster = ReaderUpdateNotifier(context)
    }
}
