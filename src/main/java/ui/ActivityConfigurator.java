package ui;

import android.app.Activity;

import app.locale.LocaleHelper;
import utils.ContextUtils;

/**
 * Gives an activity that cannot extend DriverAppActivity (the settings screen is a
 * PreferenceActivity) the app's per-activity set-up: the stored language, so a recreate after a
 * language change shows the new strings, and the current context for ContextUtils.
 */
public final class ActivityConfigurator {

    private ActivityConfigurator() {
    }

    public static void apply(Activity activity) {
        LocaleHelper.applyLanguage(activity);
        ContextUtils.init(activity.getBaseContext());
    }
}
