/*
 * Applies the language saved in the default shared preferences to the process default Locale and
 * to the given context's resources. The first call stores the system locale, so a later choice of
 * the default-language id restores that locale instead of building a new one.
 */
package app.locale;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;

import java.util.Locale;

public class LocaleHelper {
    private static Locale defaultLocale;

    public static void applyLanguage(final Context context) {
        final String defaultLanguageId = context.getString(R.string.default_language);
        final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String language;
        if (sharedPreferences != null) {
            language = sharedPreferences.getString(context.getString(R.string.pref_main_key_language), context.getString(R.string.default_language));
        } else {
            language = defaultLanguageId;
        }

        final Resources systemResources = Resources.getSystem();
        final Configuration sysConfig = systemResources.getConfiguration();

        // Captured only on the first call, before the locale of sysConfig is changed below, so it
        // holds the system locale from that moment.
        if (defaultLocale == null) {
            defaultLocale = sysConfig.locale;
        }

        // Any other preference value is used as a language code, so "de" becomes new Locale("de").
        final Locale l = language.equals(defaultLanguageId) ? defaultLocale : new Locale(language);
        Locale.setDefault(l);
        sysConfig.locale = l;

        final Resources resources = context.getResources();
        resources.updateConfiguration(sysConfig, resources.getDisplayMetrics());
    }
}
