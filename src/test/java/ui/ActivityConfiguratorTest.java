/*
 * Checks that ActivityConfigurator.apply switches both the JVM default locale and the activity's
 * resource configuration to the language stored in the default shared preferences under the
 * pref_main_key_language key.
 */
package ui;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.preference.PreferenceManager;

import com.cyridor.dispatch.R;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ActivityConfiguratorTest {

    /**
     * Captured when JUnit creates the instance, before the test changes the locale.
     */
    final Locale before = Locale.getDefault();

    @After
    public void restoreLocale() {
        // apply changes the process-wide default locale, so it is reset after each test to keep
        // later tests from running in Finnish.
        Locale.setDefault(before);
    }

    @Test
    public void theSettingsScreenComesUpInTheStoredLanguage() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before apply reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(app.getString(R.string.pref_main_key_language), "fi").commit();
        // setup takes the activity through its lifecycle to the resumed state before the
        // configuration is applied.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        ActivityConfigurator.apply(activity);

        assertEquals("fi", Locale.getDefault().getLanguage());
        assertEquals("fi", activity.getResources().getConfiguration().locale.getLanguage());
    }
}
