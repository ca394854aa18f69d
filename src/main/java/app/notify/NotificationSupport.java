/*
 * Provides an empty init hook that WarningNotifier calls before creating its channel.
 */
package app.notify;

public final class NotificationSupport {
    public static void init() { }
}
