package app.coroutines

import kotlin.coroutines.Continuation

/**
 * Resume the continuation safely, i.e. do not throw an exception if the continuation has already
 * completed.
 */
public fun <T> Continuation<T>.resumeSafely(value: T) {
  // A second resume throws IllegalStateException; catching it makes any later resume a no-op.
  try {
    resumeWith(Result.success(value))
  } catch (e: IllegalStateException) {
    // ignore
  }
}
