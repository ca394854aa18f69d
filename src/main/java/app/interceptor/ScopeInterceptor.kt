package app.interceptor

import app.remote.TransactionType
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tags every request with the transaction scope it is made for, so later interceptors (token
 * lookup, analytics) can tell payment calls from refund calls. The tag never goes on the wire.
 */
class ScopeInterceptor(private val scope: TransactionType) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().tag(TransactionType::class.java, scope).build())
}
