/*
 * configure has to run first. It starts the auth library from an SdkConfig, adds state to
 * SessionStore.listeners, and builds authService and authenticator. showLogin and checkSession use
 * those two lateinit fields, so calling either before configure throws
 * UninitializedPropertyAccessException.
 */
package analytics

import analytics2.Analytics
import analytics2.AnalyticsTracker
import android.app.Activity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import auth2.AuthAnalyticsReporter
import auth2.AuthService
import auth2.Authenticator
import auth2.LoginFlow
import auth2.LoginState
import auth2.SessionStore
import auth2.UserConfigHolder
import auth2.createAuthAnalyticsReporter
import auth2.provider
import com.zalsavel.android.auth.BackendEnvironment
import com.zalsavel.android.auth.TorlatroAuth
import ui.EventsLoop

/**
 * Sets up the auth library from the SDK's config and keeps [authState] up to date through the
 * session store.
 */
internal object SdkAuthImpl : SdkAuth {

    /**
     * This one LiveData serves the whole object, and authState hands out this same instance as
     * read-only.
     */
    internal val state = MutableLiveData<LoginState>()

    override val authState: LiveData<LoginState>
        get() = state

    internal lateinit var authenticator: Authenticator
        private set

    internal lateinit var authService: AuthService
        private set

    fun configure(config: SdkConfig) {
        // The app name falls back to the package name when config.label is null. The backend falls
        // back to production when config.environment is null.
        TorlatroAuth.init(
            TorlatroAuth.Configuration.builder()
                .setContext(config.context.applicationContext)
                .setAppName(config.label ?: config.context.packageName)
                .setClientId(config.authConfig.clientId)
                .setRedirectUrl(config.authConfig.redirectUrl)
                .setBackendEnvironment(config.environment ?: BackendEnvironment.production())
                .build()
        )
        val auth = TorlatroAuth.instance
        // state is added to the listeners before the session is assigned, so it is already in
        // place when that assignment happens.
        SessionStore.listeners.add(state)
        SessionStore.session = UserConfigHolder(auth)
        authService = AuthService.createAuthService(auth, provider)
        // The SDK's own sign-in events are not sent anywhere.
        val tracker: AnalyticsTracker = NoAnalytics
        authenticator = LoginFlow(authService, EventsLoop.Main.get(), AuthAnalyticsReporter.createAuthAnalyticsReporter(tracker))
    }

    override fun showLogin(activity: Activity, toolbarColor: Int?) {
        // Passing null as the result callback means this call reports nothing back to its caller.
        authenticator.login(activity, toolbarColor, null)
    }

    override fun checkSession(onResult: (result: Result<Boolean>) -> Unit) {
        // Answers at once on the calling thread, and the result is always a success carrying
        // isLoggedIn as it stands now.
        onResult(Result.success(authService.isLoggedIn))
    }

    internal object NoAnalytics : AnalyticsTracker {
        override fun track(event: Analytics.Event) = Unit
    }
}
