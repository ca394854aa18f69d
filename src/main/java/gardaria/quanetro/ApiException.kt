/*
 * Sealed hierarchy of API failures, so a when over ApiException can cover every case; each
 * subclass fixes its message and some pass a cause.
 */
package gardaria.quanetro

sealed class ApiException(message: String, cause: Throwable? = null) : Exception(message, cause) {

    class AuthorizationException2(errorMessage: String) : ApiException("Authorization failed. Message: $errorMessage")

    class UnknownErrorCodeException(errorCode: String) : ApiException("Unknown error code: $errorCode")

    /**
     * Cause is the last collected exception, or null when the list is empty.
     */
    class MaxRetriesException(private val exceptions: List<Exception>) : ApiException("Maximum retries reached", exceptions.lastOrNull())

    class ResponseParseException(cause: Throwable) : ApiException("Failed to parse response", cause)

    class ConnectionException(cause: Throwable) : ApiException("Failed to connect", cause)
}
