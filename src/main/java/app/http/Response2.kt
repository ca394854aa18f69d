/*
 * Holds a response with its request; success means status 200 through 299.
 */
package app.http

class Response2<out T>(val code: Int, val body: T, val message: String?, val headers: Headers, val request: HttpRequest2, val previous: Response2<*>? = null) {
    val isSuccessful get() = code in 200..299
}
