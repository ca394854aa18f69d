/*
 * Holds an HTTP response's status, headers, raw text and parsed body; withBody replaces only the
 * parsed body and keeps the other fields.
 */
package app.network

data class HttpPayload<T>(
    val code: Int,
    val message: String,
    val headers: List<String>,
    val rawBody: String?,
    val body: T
) {

    fun <R> withBody(mappedBody: R): HttpPayload<R> = HttpPayload(code, message, headers, rawBody, mappedBody)

}
