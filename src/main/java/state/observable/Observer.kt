/*
 * Single-method callback that receives each new state value; it can be written as a lambda.
 */
package state.observable

fun interface Observer<T> {
    fun onChanged(state: T)
}
