/*
 * Declares the SDK's sign-in surface and keeps one shared instance in its companion. initialize
 * configures the SdkAuthImpl object with a config and stores it; getInstance and isInitialized
 * report whether that has happened.
 */
package analytics

import android.app.Activity
import androidx.lifecycle.LiveData
import auth2.LoginState

interface SdkAuth {

    val authState: LiveData<LoginState>


    fun showLogin(activity: Activity, toolbarColor: Int?)


    fun checkSession(onResult: (result: Result<Boolean>) -> Unit)

    companion object {
        private lateinit var _instance: SdkAuthImpl

        internal fun initialize(config: SdkConfig): SdkAuth {
            // SdkAuthImpl is a single object, so calling initialize again reconfigures that same
            // instance.
            val instance = SdkAuthImpl
            instance.configure(config)
            _instance = instance
            return instance
        }

        // Returns null until initialize has been called
        fun getInstance(): SdkAuth? {
            return if (::_instance.isInitialized) _instance else null
        }

        fun isInitialized(): Boolean {
            return ::_instance.isInitialized
        }
    }
}
