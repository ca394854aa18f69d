package auth2

/**
 * The result is nullable, so onResult callers must handle a null OAuthTokens2.
 */
interface CallbackTokenProvider : ActionRequestSignature {

    /**
     * Requests tokens from the provider
     *
     * @param scopes Array of required scopes
     * @param onResult Callback invoked with the result of the request
     */
    fun requestAccessToken(scopes: Array<String>, onResult: (OAuthTokens2?) -> Unit)
}
