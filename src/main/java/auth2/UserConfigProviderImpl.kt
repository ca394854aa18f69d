/*
 * Converts TorlatroAuth's Success and Failure results to a Kotlin Result for both the blocking and
 * the callback config fetch. The observable config is a UserConfigHolder shared through
 * SessionStore. The first read of userConfigFlow registers this provider's live data as a listener
 * and reuses any existing session. It creates a new holder from this auth only when no session
 * exists. Start and stop delegate to the LifecycleComponent defaults.
 */
package auth2

import androidx.lifecycle.MutableLiveData
import app.lifecycle.LifecycleComponent
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.core.data.result.getError
import com.zalsavel.android.core.data.result.getOrNull
import com.torlatro.android.entities.UserConfig
import state.observable.Observable

class UserConfigProviderImpl(
    private val auth: TorlatroAuth,
    private val publicApi: MutableLiveData<LoginState>,
) : UserConfigProvider {
    /**
     * Runs once per instance. Each instance adds its own live data, but all instances share one
     * holder, so the holder keeps the auth of whichever instance initialized it first.
     */
    private val lazyFlow: UserConfigHolder by lazy {
        SessionStore.listeners.add(publicApi)
        SessionStore.session ?: UserConfigHolder(auth).also { SessionStore.session = it }
    }

    override val userConfigFlow: Observable<UserConfig?>
        @Synchronized get() = lazyFlow

    override fun getUserConfig(): Result<UserConfig?> =
        auth.getUserConfig().let {
            // A failure carries the library's error.
            when (it) {
                is Success -> Result.success(it.value)
                is Failure -> Result.failure(it.error)
            }
        }

    /**
     * Each result is converted the same way as in getUserConfig, and onResult is called exactly
     * once per callback.
     */
    override fun getUserConfigAsync(onResult: (result: Result<UserConfig?>) -> Unit) {
        auth.getUserConfigAsync {
            when (it) {
                is Success -> onResult(Result.success(it.value))
                is Failure -> onResult(Result.failure(it.error))
            }
        }
    }

    override fun start() {
        LifecycleComponent.LifecycleDefaults.start(this)
    }

    override fun stop() {
        LifecycleComponent.LifecycleDefaults.stop(this)
    }
}
