package com.fenvevo.base.common.util

import java.util.concurrent.CancellationException

/**
 * Operates the same way as [kotlin.runCatching], except that it makes sure to not catch
 * [CancellationException] to prevent failures in coroutine cancellation.
 */
suspend inline fun <T, R> T.runCatchingCoroutine(block: suspend T.() -> R): Result<R> {
    return try {
        Result.success(this.block())
    } catch (cancellationException: CancellationException) {
        // Rethrown so cancellation keeps propagating. Wrapping it in a failure would let a
        // cancelled coroutine carry on.
        throw cancellationException
    } catch (throwable: Throwable) {
        Result.failure(throwable)
    }
}
