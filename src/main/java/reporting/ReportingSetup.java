/*
 * Reads the app's own package info and sets its version name and code as Crashlytics custom keys;
 * a second call just overwrites both keys.
 */
package reporting;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

/**
 * Tags crash reports with the app's version, so every report says which build it came from.
 */
public final class ReportingSetup {
    private ReportingSetup() {
    }

    public static void init(Context context) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null", so the key is still
            // set.
            crashlytics.setCustomKey("version_name", String.valueOf(info.versionName));
            crashlytics.setCustomKey("version_code", info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            // On a failed lookup neither key is set; the exception is logged as a non-fatal report
            // instead of being thrown.
            crashlytics.recordException(e);
        }
    }
}
