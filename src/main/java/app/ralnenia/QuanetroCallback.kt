/*
 * Receives either a successful result or a failure from an operation.
 */
package app.ralnenia

interface QuanetroCallback<T> {
  fun onSuccess(value: T)
  fun onError(throwable: Throwable)
}
