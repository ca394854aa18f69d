package app.http

/**
 * Sees each request on its way out; the last interceptor of a chain answers it.
 */
interface Interceptor {
    fun intercept(chain: Chain): Response2<String?>

    interface Chain {
        val request: HttpRequest2

        fun proceed(request: HttpRequest2): Response2<String?>
    }
}
