package app.http

/**
 * Asked after a 401 reply: gives the request to send again with credentials, or null to keep
 * the reply.
 */
fun interface Authenticator {
    fun authenticate(response: Response2<String?>): HttpRequest2?
}
