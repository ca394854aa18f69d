/*
 * Builds the user config module from a fake auth flow and proxies that answer null, then starts
 * it. It waits until the public LiveData it was given shows the logged-out state, then stops the
 * module.
 */
package auth2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import app.network.HttpClientFactory;
import device.DeviceInfo;

import java.lang.reflect.Proxy;

import kotlinx.coroutines.flow.FlowKt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

/** The merchant config module's public sign-in state follows the SDK's auth states. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MerchantConfigModuleTest {

    /** A module the logout path never calls. */
    private static <T> T unused(Class<T> type) {
        // Every call on the proxy returns null.
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> null));
    }

    @Test
    public void logoutIsPublishedAsLoggedOut() throws Exception {
        MutableLiveData<LoginState> publicApi = new MutableLiveData<>(LoginState.Pending.INSTANCE);
        // The auth flow emits a single logged-out state and then completes.
        UserConfigProvider module = UserConfigProvider.Factory.createFromModules(
                () -> FlowKt.flowOf(AuthState2.LoggedOut.INSTANCE), unused(HttpClientFactory.class),
                unused(ServiceUrlsProvider.class), unused(DeviceInfo.class), publicApi);
        module.start();
        // Polls at most 100 times at 20 ms, about two seconds, idling the main looper each round
        // so work the module posted to the main thread runs under Robolectric.
        for (int i = 0; i < 100 && publicApi.getValue() != LoginState.LoggedOut.INSTANCE; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        module.stop();
        assertEquals(LoginState.LoggedOut.INSTANCE, publicApi.getValue());
    }
}
