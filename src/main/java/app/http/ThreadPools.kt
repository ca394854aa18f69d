/*
 * Holds one lazily created thread pool shared by every caller, and a factory for clients
 * configured through a builder callback.
 */
package app.http

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

/**
 * 线程池
 */
internal object ThreadPools {

    private val lazyExecutor = lazy {
        // Core size is half the processors but at least 2, so 8 cores give 4. A SynchronousQueue
        // holds no tasks, so work arriving with no idle thread starts a new one. Threads above the
        // core size end after 30 idle seconds.
        ThreadPoolExecutor(
            2.coerceAtLeast(Runtime.getRuntime().availableProcessors() / 2),
            Int.MAX_VALUE,
            30L,
            TimeUnit.SECONDS,
            SynchronousQueue(),
        )
    }

    /**
     * 线程池执行器
     */
    val executor: Lazy<ThreadPoolExecutor>
        get() = lazyExecutor

    /**
     * 新建客户端
     */
    fun newClient(block: (HttpClient.ClientBuilder) -> Unit): HttpClient {
        // The block configures the builder before build is called.
        return HttpClientImpl.ClientBuilderImpl().also(block).build()
    }
}
