/*
 * Sets an x-trace-id header, derived once from the uuid at construction, on each request passing
 * through the OkHttp chain.
 */
package payment.qrc

import okhttp3.Interceptor
import okhttp3.Response
import java.util.UUID

/** Adds a trace id header to each request. */
internal class TraceIdInterceptor(uuid: UUID) : Interceptor {
    private val traceId = TraceIds.toTraceId(uuid)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("x-trace-id", traceId)
            .build()
        return chain.proceed(request)
    }
}
