/*
 * Wraps a ScheduledExecutorService to run a block once after a delay in milliseconds; the returned
 * ScheduledFuture lets callers cancel the block before it runs.
 */
package com.fenvevo.identity.auth.implementation.helper

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

internal class TaskScheduler(private val executor: ScheduledExecutorService) {
    fun schedule(
        delay: Long,
        block: () -> Unit,
    ): ScheduledFuture<*> =
        executor.schedule(
            {
                block()
            },
            delay,
            TimeUnit.MILLISECONDS,
        )
}
