/*
 * Completion handler that cancels the future without interrupting it, whatever the cause, null
 * included.
 */
package future

import com.google.common.util.concurrent.ListenableFuture

internal class CancelOnCompletion(private val future: ListenableFuture<Any?>)
    : (Throwable?) -> Unit {
    override fun invoke(e: Throwable?) {
        future.cancel(false)
    }
}
