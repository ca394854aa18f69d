/*
 * Turns the three update notification types into ready-built Android notifications wrapped as
 * NotificationSupplier. Construction registers the low-importance update channel on Oreo and
 * later. Every notification goes through createNotification, which sets the shared priority, icon,
 * accent colour and tap action before the type-specific block runs, so a block can override those
 * defaults. The tap action opens UpdateNotificationActivity toward a settings screen chosen from
 * ReaderInfo. It is left out when that screen or the app's launch intent cannot be resolved.
 */
package com.torlatro.sdk.feature.cardreader.readers.update

import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Build
import asn1.ResourceIdsE
import asn1.StringResources
import device.AndroidVersion
import device.SystemInfo
import app.notification.update.NotificationSupplier
import app.notification.update.applyAccentColor
import app.notification.update.applySortKey
import app.notification.update.createNotificationBuilder
import app.payment.state.ReaderInfo

internal class UpdateNotificationBuilder(
    private val context: Context,
    private val settings: ReaderInfo,
    private val versionChecker: SystemInfo
) : UpdateNotificationFactory {

    init {
        createNotificationChannel()
    }

    override fun buildNotification(type: UpdateNotificationFactory.UpdateNotificationType): NotificationSupplier {
        val notification = when (type) {
            is UpdateNotificationFactory.UpdateNotificationType.Progress -> progressNotification(type.progress)
            is UpdateNotificationFactory.UpdateNotificationType.Indeterminate -> indeterminateNotification()
            is UpdateNotificationFactory.UpdateNotificationType.Completed -> completedNotification()
        }

        // The notification is built once here, and the supplier returns that same instance on
        // every build call.
        return PrebuiltNotification(notification)
    }

    @TargetApi(Build.VERSION_CODES.O)
    private fun createNotificationChannel() {
        // Notification channels exist only from Oreo on, so older versions post without one.
        if (!versionChecker.isAtLeast(AndroidVersion.Oreo)) return

        val manager = notificationManager()
        // Returns early when a channel with this id is already registered, so building more
        // instances of this class creates nothing new.
        if (manager.getNotificationChannel("zalsaVel-Reader-Update-Channel-Id") != null) return

        NotificationChannel(
            "zalsaVel-Reader-Update-Channel-Id",
            context.getString(StringResources.channelName),
            NotificationManager.IMPORTANCE_LOW
        ).apply { setShowBadge(false) }.also { channel ->
            manager.createNotificationChannel(channel)
        }
    }

    private fun notificationManager() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    @Suppress("DEPRECATION")
    private fun createNotification(block: Notification.Builder.() -> Unit): Notification {
        val builder = createNotificationBuilder(context, versionChecker).apply {
            setPriority(Notification.PRIORITY_LOW)
            setSmallIcon(ResourceIdsE.resourceId)
            applyAccentColor(this, context)
            setContentIntent(createContentIntent())
            block()
        }

        return builder.build()
    }

    private fun createContentIntent(): PendingIntent? {
        val targetIntent = Intent().apply {
            // settings.isAvailable() picks the target: the touch reader info settings screen when
            // true, and the card readers activity otherwise.
            component = ComponentName(
                context.applicationContext,
                if (settings.isAvailable()) {
                    "com.zalsavel.android.sdk.payment.settings.ActivityTouchReaderInfoSettings"
                } else {
                    "com.zalsavel.payments.android.ui.readers.CardReadersActivity"
                }
            )
        }
        // resolveActivity returns null when no installed activity matches the component. In that
        // case the method returns null and the notification gets no tap action.
        val isIntentAvailable = context.packageManager.resolveActivity(targetIntent, 0) != null

        val launchIntent = context.packageManager.getLaunchIntentForPackage(context.packageName)
        if (!isIntentAvailable || launchIntent == null) return null

        val contentIntent = UpdateNotificationActivity.createIntent(context, targetIntent, launchIntent).apply {
            addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        // From Android 12 (S) a PendingIntent must state its mutability, so FLAG_IMMUTABLE is
        // passed there. Earlier versions pass no flags.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) PendingIntent.FLAG_IMMUTABLE else 0

        return PendingIntent.getActivity(context, 0, contentIntent, flag, null)
    }

    private fun progressNotification(progress: Int): Notification {
        return createNotification {
            setContentTitle(context.getString(StringResources.progressTitle))
            setContentText(context.getString(StringResources.progressText, progress))
            // The maximum is 100, so progress is read as a percentage. For example, 40 draws the
            // bar 40% full and also fills the text format with 40.
            setProgress(100, progress, false)
            applySortKey(this, "zalsaVel-Reader-Update-Tag", versionChecker)
            // Ongoing and not auto-cancelled, so the user can neither swipe nor tap the
            // notification away while the update runs.
            setAutoCancel(false)
            setOngoing(true)
        }
    }

    private fun indeterminateNotification(): Notification {
        return createNotification {
            setContentTitle(context.getString(StringResources.progressTitle))
            setContentText(context.getString(StringResources.indeterminateText))
            // With indeterminate set to true, the value 50 is ignored and the bar animates without
            // a position.
            setProgress(100, 50, true)
            applySortKey(this, "zalsaVel-Reader-Update-Tag", versionChecker)
            setAutoCancel(false)
            setOngoing(true)
        }
    }

    private fun completedNotification(): Notification {
        return createNotification {
            setContentTitle(context.getString(StringResources.completedTitle))
            setContentText(context.getString(StringResources.completedText))
            // Once the update is completed, the notification can be dismissed and clears itself
            // when tapped.
            setAutoCancel(true)
            setOngoing(false)
        }
    }

    /**
     * Wraps an already built Notification so the supplier interface can hand it out without
     * rebuilding it.
     */
    private class PrebuiltNotification(private val notification: Notification) : NotificationSupplier {
        override fun build(): Notification {
            return notification
        }
    }
}
