/*
 * Sets an X-Payment-Reference header holding the given reference on every request passing through
 * the OkHttp chain.
 */
package payment.qrc

import okhttp3.Interceptor
import okhttp3.Response

internal class PaymentReferenceInterceptor(private val reference: String) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request().newBuilder()
            .header("X-Payment-Reference", reference)
            .build()
        return chain.proceed(request)
    }
}
