package auth2

/**
 * The return type is non-null, so a failed request cannot return null. It has to end some other
 * way, such as by throwing.
 */
interface CoroutineTokenProvider: ActionRequestSignature {

    /**
     * Requests tokens from the provider
     *
     * @param scopes Array of required scopes
     */
    suspend fun awaitAccessToken(scopes: Array<String>): OAuthTokens2
}
