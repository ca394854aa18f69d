package app.interceptor

import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the given headers to every request, in list order; a name listed twice is sent twice.
 */
class HeadersInterceptor(private val headers: List<Pair<String, String>>) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        headers.forEach { (name, value) -> builder.addHeader(name, value) }
        return chain.proceed(builder.build())
    }
}
