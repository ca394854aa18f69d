/*
 * Builds the OkHttpClient from SSLOkHttpClientFactory.get using real config and feature-flag
 * objects over Robolectric shared preferences, changing only the application id between tests. The
 * release-style id is expected to give one TLS 1.2 connection spec, no retry on connection
 * failure, a 30 s read timeout and the handshake interceptor alone. The dev id is expected to add
 * an HttpLoggingInterceptor as the second interceptor.
 */
package com.fenvevo.base.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import com.fenvevo.base.common.config.AppConfigProvider;
import com.fenvevo.base.common.config.BuildConfiguration;
import com.fenvevo.base.common.config.ConfigProvider;
import com.fenvevo.base.common.featureflag.FeatureFlagPreferenceManager;
import com.fenvevo.base.common.featureflag.FeatureFlagProvider;
import com.fenvevo.base.common.featureflag.FeatureUtils;
import com.fenvevo.base.network.helper.BypassSSLHelper;
import java.util.Collections;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;
import okhttp3.logging.HttpLoggingInterceptor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SSLOkHttpClientFactoryTest {

    /**
     * All other BuildConfiguration arguments stay fixed; the builder customizer does nothing, so
     * every interceptor seen comes from the factory.
     */
    private OkHttpClient client(String applicationId) {
        ConfigProvider config = new AppConfigProvider(
                new BuildConfiguration(applicationId, false, false, "live", false, false));
        // The feature-flag preference manager reads from this "flags" preferences file.
        SharedPreferences prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("flags", Context.MODE_PRIVATE);
        FeatureFlagProvider flags = new FeatureFlagProvider(config);
        FeatureUtils featureUtils = new FeatureUtils(new FeatureFlagPreferenceManager(prefs, flags), flags);
        return SSLOkHttpClientFactory.get(new BypassSSLHelper(config, featureUtils), builder -> { }, config);
    }

    @Test
    public void releaseClientSpeaksOnlyTls12AndDoesNotRetry() {
        OkHttpClient client = client("com.example.merchant");

        ConnectionSpec spec = client.connectionSpecs().get(0);
        assertEquals(1, client.connectionSpecs().size());
        assertEquals(Collections.singletonList(TlsVersion.TLS_1_2), spec.tlsVersions());
        assertFalse(client.retryOnConnectionFailure());
        assertEquals(30_000, client.readTimeoutMillis());
        // interceptors() lists application interceptors only; network interceptors are not
        // counted.
        assertEquals(1, client.interceptors().size());
        assertTrue(client.interceptors().get(0) instanceof SSLHandShakeInterceptor);
    }

    @Test
    public void testingBuildAlsoLogsTraffic() {
        OkHttpClient client = client("com.example.dev0");

        // The logging interceptor is expected after the handshake one, at index 1.
        assertEquals(2, client.interceptors().size());
        assertTrue(client.interceptors().get(1) instanceof HttpLoggingInterceptor);
    }
}
