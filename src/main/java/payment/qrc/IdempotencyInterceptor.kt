/*
 * Adds the same x-idempotency-id header, taken from a single UUID held for this interceptor's
 * lifetime, to every request it sees. Any existing value is replaced.
 */
package payment.qrc

import java.util.UUID
import okhttp3.Interceptor
import okhttp3.Response

class IdempotencyInterceptor(
    private val idempotencyId: UUID
) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        return chain.proceed(
            chain.request().newBuilder()
                .header("x-idempotency-id", idempotencyId.toString())
                .build()
        )
    }
}
