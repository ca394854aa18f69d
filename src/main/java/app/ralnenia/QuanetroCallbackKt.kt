/*
 * Bridges suspend blocks to callback-style callers by launching them and reporting the outcome.
 */
package app.ralnenia

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

fun <T> CoroutineScope.runCoroutineWithCallback(
  callback: QuanetroCallback<T>,
  block: suspend () -> T
) {
  launch {
    try {
      callback.onSuccess(block())
    } catch (e: Throwable) {
      callback.onError(e)
    }
  }
}
