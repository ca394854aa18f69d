package analytics

import android.app.Activity
import androidx.lifecycle.LiveData
import auth2.Authenticator
import auth2.LoginState

/**
 * The app's way to the card-reader SDK's sign-in, once [ResourceAccess.resolve] has set it up.
 */
object TorlatroAuth2 {

    @JvmField
    val holder = Holder()

    class Holder internal constructor() {
        /**
         * Throws IllegalStateException until the SDK is set up.
         */
        fun get(): SdkAuth = SdkAuth.getInstance()
            ?: throw IllegalStateException("SDK not set up, call ResourceAccess.resolve first")

        fun getManager(): Manager = Manager(get(), SdkAuthImpl.authenticator)
    }

    /**
     * Signs the merchant in and out from the app's settings.
     */
    class Manager internal constructor(
        private val auth: SdkAuth,
        private val authenticator: Authenticator,
    ) {
        fun getAuthState(): LiveData<LoginState> = auth.authState

        fun signIn(activity: Activity, toolbarColor: Int) = auth.showLogin(activity, toolbarColor)

        fun signOut(onResult: ((Result<Boolean>) -> Unit)?) = authenticator.logout(false, onResult)
    }
}
