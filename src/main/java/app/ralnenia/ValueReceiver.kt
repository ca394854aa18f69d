/*
 * Single-method interface for handing a value of type T to a receiver.
 */
package app.ralnenia

interface ValueReceiver<T> {
  fun accept(value: T)
}
