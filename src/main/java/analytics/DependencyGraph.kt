package analytics

import android.app.Activity
import app.lifecycle.ComponentRegistry
import app.remote.TransactionType
import auth2.Authenticator

/**
 * What the SDK's own screens look up once the SDK is set up: the registry of its components and
 * the sign-in requests, which go through the SDK's authenticator.
 */
internal object DependencyGraph {

    /**
     * The SDK's components, each under its class. Null until the SDK registers them.
     */
    @Volatile
    var registry: ComponentRegistry? = null

    val authenticationRequest: AuthenticationRequest = AuthenticationRequest { SdkAuthImpl.authenticator }

    /**
     * Asks for a sign-in, or for an elevated one for the given scope. The authenticator is taken at
     * call time, so requests made before the SDK is set up fail as the authenticator does.
     */
    class AuthenticationRequest(private val authenticator: () -> Authenticator) {

        fun authenticate(activity: Activity, onResult: (Result<Boolean>) -> Unit) =
            authenticator().login(activity, null, onResult)

        fun authenticate(activity: Activity, scope: TransactionType, onResult: (Result<Boolean>) -> Unit) =
            authenticator().elevate(activity, scope, onResult)
    }
}
