/*
 * Runs a suspend block repeatedly, passing it a shared Attempt through which it reports success.
 * upTo logs each Exception, increments count after every run, and stops once setResult has been
 * called or count exceeds times.
 */
package app.util2

import app.logging2.Log2

object Retry {
    class Attempt<T>(
        val maxTimes: Int,
    ) {
        var count = 0
        var hasResult = false
            private set
        private var result: T? = null

        @Suppress("UNCHECKED_CAST")
        fun getOrElse(block: () -> Nothing): T {
            if (!hasResult) {
                block()
            }
            return result as T
        }

        fun setResult(obj: T? = null) {
            this.hasResult = true
            this.result = obj
        }
    }

    suspend fun <T> upTo(
        times: Int,
        block: suspend Attempt<T>.() -> Unit,
    ): Attempt<T> {
        val attempt = Attempt<T>(times)

        do {
            try {
                block(attempt)
            } catch (throwable: Exception) {
                Log2.getLogger().log(
                    "Retry",
                    "Got Exception retrying ${attempt.count}/$times\n${throwable.message}\n${throwable.stackTraceToString()}",
                )
            }

            attempt.count += 1
        } while (!attempt.hasResult && attempt.count <= times)

        return attempt
    }
}
