package analytics

import auth2.ActionRequestSignature
import auth2.provider

internal class AuthConfig {

    /**
     * Must be assigned before first read, or lateinit throws UninitializedPropertyAccessException.
     */
    lateinit var clientId: String
    lateinit var redirectUrl: String

    // Falls back to a placeholder provider while none has been set
    var authProvider: ActionRequestSignature? = null
        get() = field ?: NotInitializedAuthProvider()

    internal val tokenStorage = provider

    companion object {
        /** Whether the SDK has been set up with its sign-in (the app made it from an [AuthConfig]). */
        val isEnabled: Boolean
            get() = Auth2.HOLDER.get() != null
    }
}
