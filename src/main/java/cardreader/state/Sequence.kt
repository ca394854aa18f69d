/*
 * Counter contract that CyclicShortCounter increments and resets through compare-and-set.
 */
package cardreader.state

internal interface Sequence {
    fun compareAndSet(expectedValue: Int, newValue: Int): Boolean

    fun incrementAndGet(): Int
}
