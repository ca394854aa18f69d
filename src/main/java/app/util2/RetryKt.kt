/*
 * Runs block until it returns, retrying only on Exception, for up to max attempts in total.
 */
package app.util2

import app.logging2.Log2

suspend fun <T> retry(
    max: Int,
    stacktrace: Boolean = true,
    block: suspend () -> T,
): T {
    var attempt = 0

    while (true) {
        runCatching {
            // On success, this return leaves retry itself. With max = 3, failures on attempts 0
            // and 1 are logged and retried, and the third failure is rethrown; a non-Exception
            // throwable is rethrown at once.
            return block()
        }.onFailure {
            if (it is Exception) {
                /**
                 * Continue if we haven't reached the max amount of attempts.
                 */
                if (attempt < max - 1) {
                    if (stacktrace) {
                        Log2.getLogger().log("Retry", "Retry failed on attempt $attempt of $max with ${it.message}")
                        it.printStackTrace()
                    }
                    attempt++
                } else {
                    throw it
                }
            } else {
                throw it
            }
        }
    }
}
