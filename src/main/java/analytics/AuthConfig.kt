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
    val authProvider: ActionRequestSignature? = null
        get() = field ?: NotInitializedAuthProvider()

    internal val tokenStorage = provider
}
