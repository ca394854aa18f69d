/*
 * Creates and adjusts the Notification.Builder for reader update notifications, branching on the
 * platform level reported by SystemInfo. On Oreo and later the builder is bound to one fixed
 * channel id through NotificationBuilders.createBuilder, and below that the plain constructor is
 * used. The color and sort key helpers change the builder in place and return it, so calls can be
 * chained.
 */
package app.notification.update

import android.annotation.SuppressLint
import android.app.Notification
import android.content.Context
import androidx.core.content.ContextCompat
import asn1.ColorIds
import device.ApiLevel
import device.SystemInfo

internal fun createNotificationBuilder(context: Context, systemInfo: SystemInfo) =
    createBuilderForPlatform(context, systemInfo)

internal fun applyAccentColor(builder: Notification.Builder, context: Context): Notification.Builder =
    applyColorResource(builder, context)

internal fun applySortKey(
    builder: Notification.Builder,
    key: String,
    systemInfo: SystemInfo,
): Notification.Builder =
    applySortKeyIfSupported(builder, key, systemInfo)

// Notification channels only exist from Oreo on
@SuppressLint("NewApi")
private fun createBuilderForPlatform(
    context: Context,
    platformInfo: SystemInfo,
): Notification.Builder = if (platformInfo.isAtLeast(ApiLevel.Oreo)) {
    NotificationBuilders.createBuilder(context, "zalsaVel-Reader-Update-Channel-Id")
} else {
    Notification.Builder(context)
}

@SuppressLint("NewApi")
private fun applyColorResource(builder: Notification.Builder, context: Context): Notification.Builder {
    // The color is resolved through ContextCompat from ColorIds.resourceId, with no platform check
    // here.
    builder.setColor(ContextCompat.getColor(context, ColorIds.resourceId))
    return builder
}

@SuppressLint("NewApi")
private fun applySortKeyIfSupported(
    builder: Notification.Builder,
    key: String,
    platformInfo: SystemInfo,
): Notification.Builder {
    // Below KitKatWatch the key is dropped and the builder is returned unchanged.
    if (platformInfo.isAtLeast(ApiLevel.KitKatWatch)) builder.setSortKey(key)
    return builder
}
