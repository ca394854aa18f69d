package app.notification.update;

import android.app.Notification;
import android.content.Context;

/**
 * Creates notification builders.
 */
public final class NotificationBuilders {
    /**
     * Create notification builder.
     *
     * @param context   Context
     * @param channelId Channel ID
     * @return Notification builder
     */
    public static Notification.Builder createBuilder(final Context context,
                                                     final String channelId) {
        // Uses the channel-aware constructor, which exists from Android API level 26 onward.
        return new Notification.Builder(context, channelId);
    }
}
