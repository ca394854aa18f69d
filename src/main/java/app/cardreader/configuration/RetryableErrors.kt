/*
 * Lists the configuration errors treated as retryable and exposes them internally through a
 * read-only getter.
 */
package app.cardreader.configuration

private val RETRYABLE_ERRORS = listOf(
    ConfigurationError.NetworkError,
    ConfigurationError.UnsupportedConversation,
    ConfigurationError.EmptyResponse,
    ConfigurationError.EmptyPayload,
    ConfigurationError.BackendError
)

internal val retryableErrors: List<ConfigurationError>
    get() = RETRYABLE_ERRORS
