/*
 * Hands a ListenableFuture's outcome to a suspended coroutine: a value resumes it, a cancellation
 * cancels it, and any other error resumes it with a failure.
 */
package future

import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CancellableContinuation
import java.util.concurrent.CancellationException

class FutureResumer(private val continuation: CancellableContinuation<Any?>,
                    private val future: ListenableFuture<Any?>) : Runnable {
    override fun run() {
        try {
            // get() blocks until the future is done, and a task failure arrives wrapped in
            // ExecutionException.
            continuation.resumeWith(Result.success(future.get()))
        } catch (e: Throwable) {
            // Pass on the exception's cause where it has one.
            val cause = e.cause ?: e
            if (e is CancellationException) {
                continuation.cancel(cause)
            } else {
                continuation.resumeWith(Result.failure(cause))
            }
        }
    }
}
