/*
 * Defines the user-config contract: a blocking fetch, a callback fetch and an observable of the
 * current config, with start and stop from LifecycleComponent. The companion Factory builds a
 * provider in one of two ways. One wraps an existing TorlatroAuth in UserConfigProviderImpl. The
 * other builds a MerchantConfigModule from the auth, network, service-URL and device modules. Both
 * take the MutableLiveData<LoginState> handed to the provider.
 */
package auth2

import androidx.lifecycle.MutableLiveData
import app.lifecycle.LifecycleComponent
import app.network.HttpClientFactory
import com.zalsavel.android.auth.TorlatroAuth
import com.torlatro.android.entities.UserConfig
import device.DeviceInfo
import state.observable.Observable

interface UserConfigProvider : LifecycleComponent {

    val userConfigFlow: Observable<UserConfig?>

    fun getUserConfig(): Result<UserConfig?>

    fun getUserConfigAsync(onResult: (result: Result<UserConfig?>) -> Unit)

    companion object Factory {

        val interfaceClass = UserConfigProvider::class.java

        // Builds a provider from an existing TorlatroAuth.
        fun create(
            auth: TorlatroAuth,
            publicApi: MutableLiveData<LoginState>,
        ): UserConfigProvider {
            return UserConfigProviderImpl(
                auth = auth,
                publicApi = publicApi,
            )
        }

        // Builds the provider from separate modules instead of a ready auth instance, and returns
        // a MerchantConfigModule.
        fun createFromModules(
            authModule: AuthModule,
            networkModule: HttpClientFactory,
            service: ServiceUrlsProvider,
            appInfo: DeviceInfo,
            publicApi: MutableLiveData<LoginState>,
        ): UserConfigProvider {
            return MerchantConfigModule(
                auth = authModule,
                networkModule = networkModule,
                service = service,
                appInfo = appInfo,
                publicApi = publicApi,
            )
        }

    }
}
