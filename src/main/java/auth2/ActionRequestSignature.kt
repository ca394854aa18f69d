package auth2

/**
 * Supplies the OAuth tokens that sign the SDK's requests, either by suspending
 * ([CoroutineTokenProvider]) or through a callback ([CallbackTokenProvider]).
 */
interface ActionRequestSignature
