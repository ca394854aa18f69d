/*
 * Declares the three kinds of reader update notification and turns each into a
 * NotificationSupplier. createFactory wires the builder with ReaderInfo for the given context and
 * the shared system info.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.content.Context
import device.Services
import app.notification.update.NotificationSupplier
import app.payment.state.ReaderInfo

internal interface UpdateNotificationFactory {

    fun buildNotification(type: UpdateNotificationType): NotificationSupplier

    sealed class UpdateNotificationType {
        /**
         * progress is drawn as a percentage against a maximum of 100.
         */
        class Progress(val progress: Int) : UpdateNotificationType()
        object Indeterminate : UpdateNotificationType()
        object Completed : UpdateNotificationType()
    }

    companion object {
        fun createFactory(context: Context): UpdateNotificationFactory {
            return UpdateNotificationBuilder(context, ReaderInfo.factory.create(context), Services.systemInfo)
        }
    }
}
