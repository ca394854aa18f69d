/*
 * Verifies the SSO request config that AppAuthRequestConfigProvider builds for two application ids
 * under Robolectric. A helper assembles the provider from real collaborators with a "live" build
 * configuration. Each test then reads the resulting client id, Trusted Web Activity flag, query
 * params and redirect URI.
 */
package com.fenvevo.merchant.reader.identitylib.ui.activities.ssologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.config.model.DeviceInformation;
import com.fenvevo.base.common.network.UriWrapper;
import com.fenvevo.base.common.storage.PreferenceStorageBuilder;
import com.fenvevo.base.common.util.LocaleUtils;
import com.fenvevo.identity.auth.api.sso.model.request.AuthRequestConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppAuthRequestConfigProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Only the application id varies between tests. The device id, the "live" string and every
     * boolean flag stay fixed, so any difference between the configs comes from the application id
     * alone.
     */
    private AppAuthRequestConfigProvider provider(String applicationId) {
        return new AppAuthRequestConfigProvider(
                context,
                DeviceInformation.Companion.create(context, "device-1"),
                new AppConfigProvider(new BuildConfiguration(applicationId, false, false, "live", false, false)),
                new LocaleUtils(),
                new ReaderMfaPreferenceStorage(new PreferenceStorageBuilder(context)),
                new UriWrapper());
    }

    @Test
    public void migrationInTheMerchantAppOpensOutsideTheTrustedWebActivity() {
        // The merchant id is used with a login hint and migration set to true. The hint is
        // expected back as login_hint, and there should be no kiosk_mode param.
        AuthRequestConfig config = provider("com.example.merchant").getAuthRequestConfig("a@b.c", true);

        assertFalse(config.getShowAsTrustedWebActivity());
        assertEquals("android_merchant_app", config.getClientId());
        assertEquals("a@b.c", config.getParams().get("login_hint"));
        assertNull(config.getParams().get("kiosk_mode"));
    }

    @Test
    public void registerAppKeepsTheTrustedWebActivityAndKioskModeEvenWhenMigrating() {
        // Seeds the MFA key id in the "auth" shared preferences before the provider is built, so
        // the config is expected to carry it as key_id. commit writes synchronously, so the value
        // is present at once.
        context.getSharedPreferences("auth", Context.MODE_PRIVATE).edit().putString("mfaKeyId", "k7").commit();

        // No login hint is passed here, and migration is still true.
        AuthRequestConfig config = provider("com.example.register").getAuthRequestConfig(null, true);

        assertTrue(config.getShowAsTrustedWebActivity());
        assertEquals("android_register_app", config.getClientId());
        assertEquals("true", config.getParams().get("kiosk_mode"));
        assertEquals("k7", config.getParams().get("key_id"));
        // The redirect scheme is the running app's package name, not the application id passed to
        // the build configuration.
        assertEquals(context.getPackageName() + "://auth-callback", config.getRedirectUri().toString());
    }
}
