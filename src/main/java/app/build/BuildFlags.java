package app.build;

/**
 * Flags fixed when the app is built. SMS_ENABLED adds SEND_SMS to the permissions the front page
 * asks for, for builds that text passengers.
 */
public final class BuildFlags {
    public static final boolean SMS_ENABLED = false;

    private BuildFlags() {
    }
}
