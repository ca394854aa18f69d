package future

import androidx.work.impl.utils.futures.SettableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Job
import java.util.concurrent.CancellationException

/**
 * Adapts a Job to a ListenableFuture. The result comes only from complete, and the Job supplies
 * only failure or cancellation.
 */
internal class JobFuture<R>(private val job: Job,
                                  private val underlying: SettableFuture<R> = SettableFuture.create()
): ListenableFuture<R> by underlying {

    init {
        // Whenever the job throws, or is cancelled, we will fail our underlying future as well.
        // Note that we do NOT cancel the job if the future is cancelled.

        job.invokeOnCompletion { e ->
            if (e == null) {
                // The job completed normally, so the result must already have been set.
                require(underlying.isDone)
            } else {
                if (e is CancellationException) {
                    // The Job was cancelled, so now the future must be cancelled
                    // too.
                    underlying.cancel(true)
                } else {
                    // We had a non-cancellation exception, so the future must
                    // fail as well, with the exception's cause where it has one.
                    val cause = e.cause ?: e
                    underlying.setException(cause)
                }
            }
        }
    }

    /**
     * Call this before the job completes normally, or the require in the completion handler
     * throws.
     */
    fun complete(result: R) {
        underlying.set(result)
    }
}
