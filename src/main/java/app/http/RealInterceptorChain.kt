/*
 * Runs interceptors in order: proceed calls the current one with a chain positioned at the next
 * index.
 */
package app.http

internal class RealInterceptorChain(
    private val interceptors: List<Interceptor>,
    private val index: Int = 0,
    override val request: HttpRequest2,
) : Interceptor.Chain {

    override fun proceed(request: HttpRequest2): Response2<String?> {
        // The last interceptor must not call proceed, because indexing past the list throws.
        return interceptors[index].intercept(RealInterceptorChain(interceptors, index + 1, request))
    }
}
