package utils;

import android.content.Context;

/**
 * Holds the base context of the activity that was created or resumed last.
 */
public final class ContextUtils {
    private static Context context;

    private ContextUtils() {
    }

    public static void init(Context base) {
        context = base;
    }
}
