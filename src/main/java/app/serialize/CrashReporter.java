/*
 * Thin static wrappers that send breadcrumb messages and caught exceptions to Firebase Crashlytics
 * through its shared instance.
 */
package app.serialize;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

public class CrashReporter {
    public static void logMessage(String msg) {
        FirebaseCrashlytics.getInstance().log(msg);
    }

    public static void logError(String msg, Throwable e) {
        // The message is logged before the exception is recorded, so it comes first in the log.
        FirebaseCrashlytics.getInstance().log(msg);
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    public static void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }
}
